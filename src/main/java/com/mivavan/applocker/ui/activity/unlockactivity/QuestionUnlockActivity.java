/*
 * Lets a user who has forgotten their lock get back in by answering the stored security questions,
 * then choose and set up a new lock method. onCreate inflates one page per step, fills in the
 * questions from AppConfiguration and adds the pages to a Workspace. Each press of the positive
 * button checks the answer on the current page and removes that page, so the next page becomes
 * visible. The last page offers lock methods, and each one starts a setup activity for a result.
 * onActivityResult writes the returned values into the locker's App record, saves it, refreshes
 * AppCache and closes the screen.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupDialActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupForceCloseActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupImageActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPasswordActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupTextScreenActivity;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.workspace.Workspace;

public class QuestionUnlockActivity extends UnlockActivity implements
        View.OnClickListener {

    private Workspace mWorkSpace;

    /**
     * The three pages are the first question, the optional second question and the lock-method
     * picker; mStep2 stays null when the second question is turned off.
     */
    private View mStep1, mStep2, mStep3;

    private Button mNextButton;

    /**
     * mQuestion2 and mAnswer2 are assigned only when the second question is in use.
     */
    private EditText mQuestion1, mAnswer1, mQuestion2, mAnswer2;
    /**
     * Input data
     */
    private String[] mQnA = new String[4];

    /**
     * Indexes into mQnA, with questions in even slots and answers in odd slots; with one question
     * only slots 0 and 1 are filled and slots 2 and 3 stay null. Q1 also gives mCurrentStep its
     * starting value.
     */
    private final static int Q1 = 0;
    private final static int A1 = 1;
    private final static int Q2 = 2;
    private final static int A2 = 3;

    /**
     * Step in sequence
     */
    private int mCurrentStep = Q1;

    /**
     * Gates the positive click on the last page: only when it is true does that click unlock and
     * finish; otherwise a reset_lock_request toast is shown.
     */
    private boolean mFinish = false;

    /**
     * The default true is overwritten from AppConfiguration in onCreate before setUpViews and
     * getData read it.
     */
    private boolean mUsingSecondQuestion = true;

    /**
     * Request codes for the lock setup screens; onActivityResult switches on them to know which
     * extras to read.
     */
    private final static int PIN_SETTING = 701;

    private final static int PASSWORD_SETTING = 702;

    private final static int PATTERN_SETTING = 703;

    private final static int FORCE_CLOSE_SETTING = 704;

    private final static int TEXT_SETTING = 705;

    private final static int IMAGE_SETTING = 706;

    private final static int DIAL_SETTING = 707;

    /**
     * Starts the screen with no extras; the locker's lock record is read from mConfig in onCreate.
     */
    public static void showActivity(Activity caller) {
        Intent intent = new Intent(caller, QuestionUnlockActivity.class);
        caller.startActivity(intent);
    }

    /**
     * The locker's own lock record, changed in place by onActivityResult and then saved back.
     */
    App mLockerLockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.activity_question_unlock);

        mLockerLockInfo = mConfig.getLockerLockInfo();
        mUsingSecondQuestion = AppConfiguration.getInstance(this).isUsingSecondQuestion();
        mWorkSpace = (Workspace) findViewById(R.id.workspace_question_unlock);

        mNextButton = (Button) findViewById(R.id.btn_positive);
        mNextButton.setOnClickListener(this);

        // Must run before the lookups below, because they search inside mStep1, mStep2 and mStep3.
        setUpViews();
        // Step 1 UI Setup

        mQuestion1 = (EditText) mStep1.findViewById(R.id.edtTQuestion);
        mAnswer1 = (EditText) mStep1.findViewById(R.id.edtTAnswer);
        mStep1.findViewById(R.id.layoutSpinner).setVisibility(View.GONE);
        mStep1.findViewById(R.id.layoutQuestion).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_negative).setOnClickListener(this);
        // Runs after mUsingSecondQuestion has been read, because that flag decides whether the
        // second question and answer are loaded.
        getData();
        mQuestion1.setText(mQnA[Q1]);
        // The question is shown read-only; only the answer field can be edited.
        mQuestion1.setEnabled(false);
        // Pages are added in step order, so the Workspace's child order matches the step sequence.
        mWorkSpace.addView(mStep1);

        if (mUsingSecondQuestion) {
            // Step 2 ui setup
            ((TextView) mStep2.findViewById(R.id.txtVQuestion))
                    .setText(R.string.question_b);
            mQuestion2 = (EditText) mStep2.findViewById(R.id.edtTQuestion);
            mAnswer2 = (EditText) mStep2.findViewById(R.id.edtTAnswer);
            mStep2.findViewById(R.id.layoutSpinner).setVisibility(View.GONE);
            mStep2.findViewById(R.id.layoutQuestion).setVisibility(
                    View.VISIBLE);
            mQuestion2.setText(mQnA[Q2]);
            mQuestion2.setEnabled(false);
            mWorkSpace.addView(mStep2);
        }
        // Step 3 UI Setup
        mWorkSpace.addView(mStep3);

        mWorkSpace.lockCurrentScreen();

        mStep3.findViewById(R.id.btn_method_dial).setOnClickListener(this);
        mStep3.findViewById(R.id.btn_method_force_close).setOnClickListener(
                this);
        mStep3.findViewById(R.id.btn_method_image).setOnClickListener(this);
        mStep3.findViewById(R.id.btn_method_password).setOnClickListener(this);
        mStep3.findViewById(R.id.btn_method_pattern).setOnClickListener(this);
        mStep3.findViewById(R.id.btn_method_pin).setOnClickListener(this);
        mStep3.findViewById(R.id.btn_method_text).setOnClickListener(this);

        // mCurrentStep is still 0 here, so the first question page is shown first.
        mWorkSpace.setCurrentScreen(mCurrentStep);

        mAnswer1.requestFocus();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Cancel leaves through activateLauncher without checking any answer.
        if (id == R.id.btn_negative) {
            activateLauncher();

        } else if (id == R.id.btn_positive) {
            // With two questions, a valid answer moves the step from 0 to 1 and the next valid
            // answer moves it from 1 to 2. With one question, a single valid answer moves it
            // straight from 0 to 2. Removing the answered page leaves the next page as the first
            // child.
            if (mCurrentStep == Q1) {
                if (checkValidity()) {
                    mCurrentStep++;
                    // Do we need the second question?
                    if (mConfig.isUsingSecondQuestion()) {
                        mAnswer2.requestFocus();

                    } else {
                        // The second question is skipped, so the method page comes next and the
                        // button already reads finish.
                        mCurrentStep++;
                        mNextButton.setText(R.string.finish);
                    }
                    mWorkSpace.removeView(mStep1);

                } else {
                    ToastUtil.showToast(QuestionUnlockActivity.this,
                            R.string.unmatch_string, Toast.LENGTH_SHORT);

                }
            } else if (mCurrentStep == 1) {
                if (checkValidity()) {
                    mCurrentStep++;
                    mWorkSpace.removeView(mStep2);
                    mNextButton.setText(R.string.finish);
                } else {
                    ToastUtil.showToast(QuestionUnlockActivity.this,
                            R.string.unmatch_string, Toast.LENGTH_SHORT);

                }
            } else if (mCurrentStep == 2) {

                if (mFinish) {
                    unlock(mLockerLockInfo);
                    finish();

                } else {
                    ToastUtil.showToast(QuestionUnlockActivity.this,
                            R.string.reset_lock_request, Toast.LENGTH_SHORT);

                }
            }
        } else if (id == R.id.btn_method_pin) {
            // Each setup screen is started with no App and its request code; its result comes back
            // in onActivityResult.
            SetupPinActivity.showActivity(this, null, PIN_SETTING);

        } else if (id == R.id.btn_method_password) {
            SetupPasswordActivity.showActivity(this, null, PASSWORD_SETTING);

        } else if (id == R.id.btn_method_pattern) {
            SetupPatternActivity.showActivity(this, null, PATTERN_SETTING);

        } else if (id == R.id.btn_method_text) {
            // Text, image, dial and force-close methods need a valid license; without one a go-pro
            // dialog is shown and no setup screen starts.
            if (MainProfileListActivity.isInvalidLicense(this)) {
                DialogUtil.showGoProDialog(this, getString(R.string.pro_package));
            } else {
                SetupTextScreenActivity.showActivity(this, null, TEXT_SETTING);
            }
        } else if (id == R.id.btn_method_image) {
            if (MainProfileListActivity.isInvalidLicense(this)) {
                DialogUtil.showGoProDialog(this, getString(R.string.pro_package));
            } else {
                SetupImageActivity.showActivity(this, null, IMAGE_SETTING);
            }
        } else if (id == R.id.btn_method_dial) {
            if (MainProfileListActivity.isInvalidLicense(this)) {
                DialogUtil.showGoProDialog(this, getString(R.string.pro_package));
            } else {
                SetupDialActivity.showActivity(this, null, DIAL_SETTING);
            }
        } else if (id == R.id.btn_method_force_close) {
            if (MainProfileListActivity.isInvalidLicense(this)) {
                DialogUtil.showGoProDialog(this, getString(R.string.pro_package));
            } else {
                SetupForceCloseActivity.showActivity(this, null,
                        FORCE_CLOSE_SETTING);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled setup leaves the stored lock unchanged and keeps this screen open so another
        // method can be picked.
        if (resultCode != RESULT_OK)
            return;

        // Each case sets LockMethod and copies the extras that method needs. A request code that
        // matches no case still reaches the save and finish below.
        switch (requestCode) {
            case DIAL_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.DIAL);
                mLockerLockInfo.DialNumber = data
                        .getStringExtra("DIAL");
                break;
            }

            case FORCE_CLOSE_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.FORCE_CLOSE);
                // If the CLICK extra is missing, the tap count defaults to 3.
                mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
                        "CLICK", 3));
                break;
            }
            case IMAGE_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.IMAGE_SCREEN);
                mLockerLockInfo.ImagePath = data
                        .getStringExtra("IMAGE_PATH");
                // If the IMAGE_TYPE extra is missing, it defaults to -1.
                mLockerLockInfo.ImageExtraInfo = data.getIntExtra(
                        "IMAGE_TYPE", -1);
                mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
                        "CLICK", 3));
                break;
            }
            case PASSWORD_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.PASSWORD);
                mLockerLockInfo.LockContent = data
                        .getStringExtra("PASSWORD");
                mLockerLockInfo.LockHint = data.getStringExtra("HINT");
                break;
            }
            case PATTERN_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.PATTERN);
                // The pattern screen returns its value under the "PASSWORD" key.
                mLockerLockInfo.LockContent = data
                        .getStringExtra("PASSWORD");
                mLockerLockInfo.LockHint = data.getStringExtra("HINT");
                break;
            }
            case PIN_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.PIN);
                mLockerLockInfo.LockContent = data.getStringExtra("PIN");
                mLockerLockInfo.LockHint = data.getStringExtra("HINT");
                break;
            }

            case TEXT_SETTING: {
                mLockerLockInfo.LockMethod = LockParser
                        .parseToInt(LockMethod.TEXT_SCREEN);
                mLockerLockInfo.Text = data.getStringExtra("TEXT");
                // ANIMATE defaults to 1, which TextUnlockActivity treats as revealing the text
                // line by line.
                mLockerLockInfo.TextExtraInfo = data.getIntExtra(
                        "ANIMATE", 1);
                mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
                        "CLICK", 3));
                break;
            }
        }
        // Saves the record, then refreshes the locker in AppCache, then closes the screen.
        mConfig.saveLockerLockInfo(mLockerLockInfo);
        AppCache.getInstance(this).updateLocker();
        finish();
    }

    /**
     * Loads the stored questions and answers into mQnA; the second pair is loaded only when it is
     * in use.
     */
    private void getData() {
        AppConfiguration config = AppConfiguration.getInstance(this);
        mQnA[Q1] = config.getQuestion1();
        mQnA[A1] = config.getAnswer1();
        if (mUsingSecondQuestion) {
            mQnA[Q2] = config.getQuestion2();
            mQnA[A2] = config.getAnswer2();
        }
    }

    /**
     * Views are inflated with a null parent because onCreate adds them to the Workspace; mStep2 is
     * inflated only when the second question is enabled.
     */
    private void setUpViews() {
        LayoutInflater inf = getLayoutInflater();
        mStep1 = inf.inflate(R.layout.layout_setup_question, null);
        if (mUsingSecondQuestion) {
            mStep2 = inf.inflate(R.layout.layout_setup_question, null);
        }
        mStep3 = inf.inflate(R.layout.setup_lock_method, null);
    }

    /**
     * Compares the trimmed input to the stored answer with String.equals, so case and inner spaces
     * must match exactly. For example, input "  Rex " matches a stored "Rex", but "rex" does not.
     * A null stored answer, or any step other than 0 or 1, returns false.
     */
    private boolean checkValidity() {
        boolean result = false;
        String input = "";
        switch (mCurrentStep) {
            case 0:
                input = mAnswer1.getText().toString().trim();
                result = input.equals(mQnA[A1]);
                break;
            case 1:
                input = mAnswer2.getText().toString().trim();
                result = input.equals(mQnA[A2]);
                break;
        }
        return result;
    }

}
