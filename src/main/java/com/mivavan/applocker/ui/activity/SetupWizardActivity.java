/*
 * Runs a first-launch setup wizard: five inflated pages are handed to a ViewFlow with a circle
 * indicator, and the user swipes through them to enter a recovery email, pick and answer one or
 * two secret questions, change the lock method and validity of profile 1, and finish. The profile
 * is loaded once in onCreate and held in mProfile; lock-setup activities return their results
 * through onActivityResult, which copies them into that same object and writes it back through
 * DataHelper. Question choices flow from QuestionDialog into the mUsing/mQ fields, which
 * saveSecretQuestions reads to decide which texts go into AppConfiguration. Finishing or
 * confirming a back press marks the app as configured.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupDialActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupForceCloseActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupImageActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPasswordActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupTextScreenActivity;
import com.mivavan.applocker.ui.dialog.LockMethodDialog;
import com.mivavan.applocker.ui.dialog.QuestionDialog;
import com.mivavan.applocker.ui.dialog.ValidityDialog;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.viewflow.CircleFlowIndicator;
import vn.bribevik.lib.widget.viewflow.ViewFlow;

/**
 * Acts as the click listener for every button and question picker on the wizard pages, telling
 * them apart by view id in onClick.
 */
public class SetupWizardActivity extends Activity implements View.OnClickListener {

    /**
     * Dialog ids for showDialog; they share one id space with BACK_PRESS and FINISH below, so each
     * value must stay distinct.
     */
    private static final int NO_QUES = 2;
    private static final int NO_MAIL = 3;
    private View mStep1;
    private View mStep2;
    private View mStep3;
    private View mStep4;
    private View mStep5;
    private AppConfiguration mConfig;
    private EditText mQuestion1;
    private EditText mQuestion2;
    private TextView mQuesList1;
    private TextView mQuesList2;
    private EditText mAnswer1;
    private EditText mAnswer2;
    private EditText mEmailEdit;
    private CheckBox mUsingSecondQues;
    private Button mSave;
    /**
     * True when the matching question picker is set to the "use your own" entry, meaning the typed
     * question text is read instead of mQ1 or mQ2.
     */
    private boolean mUsing1 = false;
    private boolean mUsing2 = false;
    /**
     * Last preset question chosen in the picker; stays "" if the user never picks a preset, and
     * that empty text is what gets saved.
     */
    private String mQ1 = "";
    private String mQ2 = "";
    /**
     * Index of the current choice, passed back to QuestionDialog so the picker reopens with it
     * selected.
     */
    private int currentQuestion1 = 0;
    private int currentQuestion2 = 0;
    /**
     * Profile with id 1; shared by the lock-method and validity handlers and saved after each
     * change.
     */
    private Profile mProfile;
    private TextView mLockMethodText;
    private TextView mValidityTimeText;
    private DataHelper helper;
    private static final int BACK_PRESS = 1;
    private static final int FINISH = 4;
    /**
     * Set only by saveQuesNAnsToDB; the finish button uses it to tell whether secret questions
     * were stored.
     */
    private boolean isSaved = false;

    /**
     * Request codes for the lock-setup activities; onActivityResult switches on them, so each must
     * be unique among the codes this activity starts.
     */
    private static final int PIN_SETTING = 0x2BD;
    private static final int PASSWORD_SETTING = 0x2BE;
    private static final int PATTERN_SETTING = 0x2BF;
    private static final int FORCE_CLOSE_SETTING = 0x2C0;
    private static final int IMAGE_SETTING = 0x2C2;
    private static final int TEXT_SETTING = 0x2C1;
    private static final int DIAL_SETTING = 0x2C3;
    /**
     * Touch count used when a returned result omits the "CLICK" extra.
     */
    private static final int DEFAULT_CLICK_COUNT = 3;



    /**
     * Sets the locale before inflating so every page picks up the chosen language, then builds all
     * five pages eagerly; the adapter only hands back these stored views, so they must exist
     * before setAdapter is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.activity_setup_wizard);
        mConfig = AppConfiguration.getInstance(this);
        helper = DataHelper.getInstance(this);
        mProfile = helper.getProfile(1);
        // Without profile 1 there is nothing for the lock and validity pages to show, so the
        // wizard closes at once and none of the pages are built.
        if (mProfile == null) {
            finish();
            return;
        }
        setUpStep1();
        setUpStep2();
        setUpStep3();
        setUpStep4();
        setUpStep5();
        // The indicator radius comes from a dimension resource, and the indicator is attached
        // after the adapter is set.
        ViewFlow flow = (ViewFlow) findViewById(R.id.flow_setup_wizard);
        CircleFlowIndicator
                indic = (CircleFlowIndicator) findViewById(R.id.flow_indic_wizard);
        indic.setRadius(getResources().getDimension(R.dimen.indic_radius));
        flow.setAdapter(new WizardAdapter());
        flow.setFlowIndicator(indic);
    }

    private void setUpStep1() {
        mStep1 = getLayoutInflater().inflate(R.layout.layout_wizard_1, null);
    }

    /**
     * The email field is only read when the finish button is pressed.
     */
    private void setUpStep2() {
        mStep2 = getLayoutInflater().inflate(R.layout.layout_wizard_2, null);
        mEmailEdit = (EditText) mStep2.findViewById(R.id.edit_email);
    }

    /**
     * Builds the secret-question page; the second picker and answer start disabled and are turned
     * on only by the checkbox below.
     */
    private void setUpStep3() {
        mStep3 = getLayoutInflater().inflate(R.layout.layout_wizard_3, null);
        mQuesList1 = (TextView) mStep3.findViewById(R.id.textQuestionList1);
        mQuesList1.setOnClickListener(this);

        mQuesList2 = (TextView) mStep3.findViewById(R.id.textQuestionList2);
        mQuesList2.setEnabled(false);
        mQuestion1 = (EditText) mStep3.findViewById(R.id.edtTQuestion1);
        mQuestion2 = (EditText) mStep3.findViewById(R.id.edtTQuestion2);
        mAnswer1 = (EditText) mStep3.findViewById(R.id.edtTAnswer1);
        mAnswer2 = (EditText) mStep3.findViewById(R.id.edtTAnswer2);
        mAnswer2.setEnabled(false);

        mUsingSecondQues = (CheckBox) mStep3.findViewById(R.id.checkBox1);
        // Attaching and detaching the click listener, as well as toggling enabled, keeps the
        // second picker from opening while the second question is off.
        mUsingSecondQues.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mQuesList2.setOnClickListener(SetupWizardActivity.this);
                    mQuesList2.setEnabled(true);
                    mAnswer2.setEnabled(true);
                } else {
                    mQuesList2.setEnabled(false);
                    mAnswer2.setEnabled(false);
                    mQuesList2.setOnClickListener(null);
                }
            }
        });

        mSave = (Button) mStep3.findViewById(R.id.btSaveQuestions);
        mSave.setOnClickListener(this);
    }

    /**
     * Shows the profile's current lock method and validity; both labels are refreshed later by
     * onActivityResult and the validity dialog.
     */
    private void setUpStep4() {
        mStep4 = getLayoutInflater().inflate(R.layout.layout_wizard_4, null);
        mLockMethodText = (TextView) mStep4.findViewById(R.id.txt_lock_method);
        mLockMethodText.setText(LockParser.parseToString(this,
                mProfile.getLockMethod()));
        mValidityTimeText = (TextView) mStep4.findViewById(R.id.txt_validity);
        mValidityTimeText.setText(LockParser.getValidityString(this,
                mProfile.getValidityPeriod()));
        mStep4.findViewById(R.id.btn_change_lock).setOnClickListener(this);
        mStep4.findViewById(R.id.btn_change_validity).setOnClickListener(this);
    }

    /**
     * The finish button is the only control on the last page.
     */
    private void setUpStep5() {
        mStep5 = getLayoutInflater().inflate(R.layout.layout_wizard_5, null);
        mStep5.findViewById(R.id.Button_finish).setOnClickListener(this);
    }

    /**
     * Back never closes the wizard directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showDialog(BACK_PRESS);
    }

    /**
     * Builds the dialog for one id; the Activity caches each created dialog, so this runs once per
     * id. An unknown id still gets an empty AlertDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case BACK_PRESS:
                builder.setMessage(getString(R.string.setup_alert_dialog_content))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Option_Yes),
                                new DialogInterface.OnClickListener() {
                                    // Leaving via back still marks setup as done and starts the
                                    // locker if it is active, even when questions or email were
                                    // skipped.
                                    public void onClick(DialogInterface dialog, int id) {
                                        AppConfiguration.getInstance(getApplicationContext()).setConfigured(true);
                                        if (mConfig.isLockerActive())
                                            LockerApplication.activeLocker(getApplicationContext());
                                        finish();
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.Option_No),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                break;
            // NO_QUES, NO_MAIL and FINISH each show one message and close the wizard on OK; setup
            // was already saved by the finish handler.
            case NO_QUES:
                builder.setMessage(getString(R.string.no_ques))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                        );
                break;
            case NO_MAIL:
                builder.setMessage(getString(R.string.no_email))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                        );
                break;
            case FINISH:
                builder.setMessage(getString(R.string.not_saved))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                        );
                break;
            default:
                break;
        }

        // Builds the dialog for whichever case ran, including the message-less default.
        return builder.create();
    }

    /**
     * Copies a lock-setup result into mProfile, makes that the lock method and relabels the page;
     * cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Each case reads the extras its setup activity returns; missing int extras fall
                // back to the defaults given here, for example a force-close result without
                // "CLICK" sets the touch amount to 3.
                case PIN_SETTING:
                    mProfile.setDefaultPIN(data.getStringExtra("PIN"));
                    mProfile.setPinHint(data.getStringExtra("HINT"));
                    mProfile.setLockMethod(LockMethod.PIN);
                    mLockMethodText.setText(LockParser.getMethodString(this, 1));
                    break;
                case PASSWORD_SETTING:
                    mProfile.setDefaultPass(data.getStringExtra("PASSWORD"));
                    mProfile.setPassHint(data.getStringExtra("HINT"));
                    mProfile.setLockMethod(LockMethod.PASSWORD);
                    mLockMethodText.setText(LockParser.getMethodString(this, 2));
                    break;
                case PATTERN_SETTING:
                    // The pattern is read from the "PASSWORD" extra and stored as the default
                    // pattern.
                    mProfile.setDefaultPattern(data.getStringExtra("PASSWORD"));
                    mProfile.setPatternHint(data.getStringExtra("HINT"));
                    mProfile.setLockMethod(LockMethod.PATTERN);
                    mLockMethodText.setText(LockParser.getMethodString(this, 3));
                    break;
                case FORCE_CLOSE_SETTING:
                    mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
                    mProfile.setTime(data.getIntExtra("TIME", 0));
                    mProfile.setLockMethod(LockMethod.FORCE_CLOSE);
                    mLockMethodText.setText(LockParser.getMethodString(this, 4));
                    break;
                case TEXT_SETTING:
                    mProfile.setText(data.getStringExtra("TEXT"));
                    // Defaults for a missing extra: text color light_green, animation 1, size 16,
                    // font 0, background 1, time 0.
                    mProfile.setTextColor(data.getIntExtra("TEXT_COLOR",
                            getResources().getColor(R.color.light_green)));
                    mProfile.setTextExtraInfo(data.getIntExtra("ANIMATE", 1));
                    mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
                    mProfile.setTextSize(data.getIntExtra("SIZE", 16));
                    mProfile.setTextFont(data.getIntExtra("FONT", 0));
                    mProfile.setBackground(data.getIntExtra("BACKGROUND", 1));
                    mProfile.setTime(data.getIntExtra("TIME", 0));
                    mProfile.setLockMethod(LockMethod.TEXT_SCREEN);
                    mLockMethodText.setText(LockParser.getMethodString(this, 6));
                    break;
                case IMAGE_SETTING:
                    mProfile.setImagePath(data.getStringExtra("IMAGE_PATH"));
                    mProfile.setImagePackage(data.getStringExtra("IMAGE_PKG"));
                    // A missing "IMAGE_TYPE" extra stores -1.
                    mProfile.setImageExtraInfo(data.getIntExtra("IMAGE_TYPE", -1));
                    mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
                    mProfile.setTime(data.getIntExtra("TIME", 0));
                    mProfile.setLockMethod(LockMethod.IMAGE_SCREEN);
                    mLockMethodText.setText(LockParser.getMethodString(this, 7));
                    break;
                case DIAL_SETTING:
                    mProfile.setDialNumber(data.getStringExtra("DIAL"));
                    mProfile.setLockMethod(LockMethod.DIAL);
                    mLockMethodText.setText(LockParser.getMethodString(this, 5));
                    break;
            }
            // Runs for any RESULT_OK result, also for request codes no case matched, writing
            // mProfile as it stands.
            DataHelper.getInstance(this).updateProfile(mProfile);
        }

    }

    /**
     * Dispatches clicks from all pages by view id; only one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_lock) {
            // The chosen method is not applied here; each case opens its setup activity for a
            // result, and mProfile changes only when that result comes back OK.
            LockMethodDialog.OnLockMethodChangeListener listener = new LockMethodDialog.OnLockMethodChangeListener() {

                @Override
                public void onChange(LockMethod method) {
                    switch (method) {
                        case PIN:
                            SetupPinActivity.showActivity(SetupWizardActivity.this,
                                    mProfile, PIN_SETTING);
                            break;
                        case PASSWORD:
                            SetupPasswordActivity.showActivity(SetupWizardActivity.this,
                                    mProfile, PASSWORD_SETTING);
                            break;
                        case PATTERN:
                            SetupPatternActivity.showActivity(SetupWizardActivity.this,
                                    mProfile, PATTERN_SETTING);
                            break;
                        case DIAL:
                            // Dial, force close, image and text screens check isInvalidLicense
                            // first; when it returns true the go-pro dialog opens instead of the
                            // setup screen.
                            if (MainProfileListActivity.isInvalidLicense(SetupWizardActivity.this)) {
                                DialogUtil.showGoProDialog(SetupWizardActivity.this,
                                        getString(R.string.pro_package));
                            } else
                                SetupDialActivity.showActivity(SetupWizardActivity.this,
                                        mProfile, DIAL_SETTING);
                            break;
                        case FORCE_CLOSE:
                            if (MainProfileListActivity.isInvalidLicense(SetupWizardActivity.this)) {
                                DialogUtil.showGoProDialog(SetupWizardActivity.this,
                                        getString(R.string.pro_package));
                            } else {
                                SetupForceCloseActivity.showActivity(SetupWizardActivity.this,
                                        mProfile, FORCE_CLOSE_SETTING);
                            }
                            break;
                        case IMAGE_SCREEN:
                            if (MainProfileListActivity.isInvalidLicense(SetupWizardActivity.this)) {
                                DialogUtil.showGoProDialog(SetupWizardActivity.this,
                                        getString(R.string.pro_package));
                            } else
                                SetupImageActivity.showActivity(SetupWizardActivity.this,
                                        mProfile, IMAGE_SETTING);
                            break;
                        case TEXT_SCREEN:
                            if (MainProfileListActivity.isInvalidLicense(SetupWizardActivity.this)) {
                                DialogUtil.showGoProDialog(SetupWizardActivity.this,
                                        getString(R.string.pro_package));
                            } else
                                SetupTextScreenActivity.showActivity(SetupWizardActivity.this,
                                        mProfile, TEXT_SETTING);
                            break;
                        default:
                            break;
                    }
                }
            };
            new LockMethodDialog(this, listener).show();
        } else if (v.getId() == R.id.btn_change_validity) {
            // Unlike lock methods, a validity change is applied, shown and saved right inside the
            // dialog callback.
            ValidityDialog.OnValidityChangeListener listener = new ValidityDialog.OnValidityChangeListener() {

                @Override
                public void onChange(int validity) {
                    mProfile.setValidityPeriod(validity);
                    mValidityTimeText.setText(LockParser.getValidityString(
                            SetupWizardActivity.this, validity));
                    DataHelper.getInstance(SetupWizardActivity.this).updateProfile(mProfile);
                }
            };
            // Passes the current period so the dialog can start from it.
            ValidityDialog.showDialog(this, listener, mProfile.getValidityPeriod());
        } else if (v.getId() == R.id.Button_finish) {
            // Saves the profile, stores the email (which may be empty) and marks setup as
            // configured before any check, so these writes happen whichever branch below runs.
            DataHelper.getInstance(this).updateProfile(mProfile);
            mConfig.setRecoveryEmail(mEmailEdit.getText().toString());
            AppConfiguration.getInstance(getApplicationContext()).setConfigured(true);
            if (mConfig.isLockerActive())
                LockerApplication.activeLocker(getApplicationContext());
            // Four cases from questions saved and email filled: both closes at once; a missing one
            // shows NO_QUES, NO_MAIL, or FINISH when both are missing, and each of those dialogs
            // closes the wizard on OK.
            if (isSaved && !TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                finish();
            } else if (!isSaved && !TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                showDialog(NO_QUES);
                // The finish button is hidden while the closing dialog is up, so it cannot be
                // pressed a second time.
                findViewById(R.id.Button_finish).setVisibility(View.INVISIBLE);
            } else if (isSaved && TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                showDialog(NO_MAIL);
                findViewById(R.id.Button_finish).setVisibility(View.INVISIBLE);
            } else {
                showDialog(FINISH);
                findViewById(R.id.Button_finish).setVisibility(View.INVISIBLE);
            }

        } else if (v.getId() == R.id.btSaveQuestions) {
            // Validation and saving happen in saveSecretQuestions; nothing here checks the result.
            saveSecretQuestions();
        } else if (v.getId() == R.id.textQuestionList1) {
            // Each picker uses its own string array and listener, so the two questions come from
            // separate lists.
            QuestionDialog.showDialog(this, mListener1, R.array.default_questions_a, currentQuestion1);
        } else if (v.getId() == R.id.textQuestionList2) {
            QuestionDialog.showDialog(this, mListener2, R.array.default_questions_b, currentQuestion2);
        }
    }

    /**
     * Stores the first picker's choice; picking the entry whose text equals use_your_own reveals
     * the typed-question layout, and any other entry is kept in mQ1 and hides it.
     */
    private QuestionDialog.OnQuestionChangeListener mListener1 = new QuestionDialog.OnQuestionChangeListener() {

        @Override
        public void onChange(String str, int choice) {
            mQuesList1.setText(str);
            currentQuestion1 = choice;
            LinearLayout layout = (LinearLayout) mStep3.findViewById(R.id.layoutQuestion1);
            if (str.equals(getString(R.string.use_your_own))) {
                mUsing1 = true;
                layout.setVisibility(View.VISIBLE);
            } else {
                mUsing1 = false;
                mQ1 = str;
                layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same as mListener1 for the second question, writing mUsing2, mQ2 and currentQuestion2.
     */
    private QuestionDialog.OnQuestionChangeListener mListener2 = new QuestionDialog.OnQuestionChangeListener() {

        @Override
        public void onChange(String str, int choice) {
            mQuesList2.setText(str);
            currentQuestion2 = choice;
            LinearLayout layout = (LinearLayout) mStep3.findViewById(R.id.layoutQuestion2);
            if (str.equals(getString(R.string.use_your_own))) {
                mUsing2 = true;
                layout.setVisibility(View.VISIBLE);
            } else {
                mUsing2 = false;
                mQ2 = str;
                layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Validates the question page and saves through saveQuesNAnsToDB; every failed check shows a
     * toast and saves nothing, leaving isSaved as it was.
     */
    private void saveSecretQuestions() {
        // With two questions both answers must be non-empty and differ; the compare is exact, so
        // "Cat" and "cat" count as different.
        if (mUsingSecondQues.isChecked()) {
            String answer1 = mAnswer1.getText().toString();
            String answer2 = mAnswer2.getText().toString();
            if (!TextUtils.isEmpty(answer1) && !TextUtils.isEmpty(answer2)) {
                if (mAnswer1.getText().toString().equals(mAnswer2.getText().toString()))
                    ToastUtil.showToast(this, R.string.same_answer_exception, Toast.LENGTH_SHORT);
                else {
                    // The four mUsing combinations decide where each question text comes from: the
                    // typed field when "use your own" is active, otherwise the stored preset. A
                    // typed question that is empty is rejected.
                    if (mUsing2 && mUsing1) {
                        String question1 = mQuestion1.getText().toString();
                        String question2 = mQuestion2.getText().toString();
                        if (TextUtils.isEmpty(question1) || TextUtils.isEmpty(question2)) {
                            ToastUtil.showToast(this, R.string.empty_question, Toast.LENGTH_SHORT);
                        } else {
                            saveQuesNAnsToDB(question1, answer1, question2, answer2);
                        }
                    } else if (mUsing1 && !mUsing2) {
                        String question1 = mQuestion1.getText().toString();
                        if (TextUtils.isEmpty(question1)) {
                            ToastUtil.showToast(this, R.string.empty_question1,
                                    Toast.LENGTH_SHORT);
                        } else {
                            // Question order matters: saveQuesNAnsToDB reads params as question1,
                            // answer1, question2, answer2.
                            saveQuesNAnsToDB(question1, answer1, mQ2, answer2);
                        }
                    } else if (!mUsing1 && mUsing2) {
                        String question2 = mQuestion2.getText().toString();
                        if (TextUtils.isEmpty(question2)) {
                            ToastUtil.showToast(this, R.string.empty_question2,
                                    Toast.LENGTH_SHORT);
                        } else {
                            saveQuesNAnsToDB(mQ1, answer1, question2, answer2);
                        }
                    } else if (!mUsing1 && !mUsing2) {
                        // Both presets are used as stored; if a picker was never touched its
                        // question is the initial "".
                        saveQuesNAnsToDB(mQ1, answer1, mQ2, answer2);
                    }
                }

            } else {
                ToastUtil.showToast(this, R.string.invalid_input_2, Toast.LENGTH_SHORT);
            }
        } else {
            String answer1 = mAnswer1.getText().toString();
            if (!TextUtils.isEmpty(answer1)) {
                if (mUsing1) {
                    String question1 = mQuestion1.getText().toString();
                    if (TextUtils.isEmpty(question1)) {
                        ToastUtil.showToast(this, R.string.empty_question1,
                                Toast.LENGTH_SHORT);
                    } else {
                        saveQuesNAnsToDB(question1, answer1);
                    }
                } else {
                    // Only two values are passed here; saveQuesNAnsToDB reads the third and fourth
                    // only when the checkbox is checked, which is the case only on the four-value
                    // paths above.
                    saveQuesNAnsToDB(mQ1, answer1);
                }
            } else {
                ToastUtil.showToast(this, R.string.invalid_input_2, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Writes the questions and answers to AppConfiguration, marks questions as defined, and sets
     * isSaved for the finish button. Saving again overwrites earlier values.
     */
    private void saveQuesNAnsToDB(String... params) {
        AppConfiguration config = AppConfiguration.getInstance(this);
        config.setQuestion1(params[0]);
        config.setAnswer1(params[1]);
        // When the second question is off, question2 and answer2 keep whatever was stored before;
        // only the flag below records that they are not in use.
        if (mUsingSecondQues.isChecked()) {
            config.setQuestion2(params[2]);
            config.setAnswer2(params[3]);
        }
        config.setUsingSecondQuestion(mUsingSecondQues.isChecked());
        AppConfiguration.getInstance(this).setQuesDefined(true);
        isSaved = true;
        ToastUtil.showToast(this, R.string.succeed, Toast.LENGTH_SHORT);
    }

    /**
     * Hands the prebuilt page views to the ViewFlow in fixed order; the convertView argument is
     * ignored because each position always maps to the same view.
     */
    private class WizardAdapter extends BaseAdapter {

        /**
         * Five pages, one per setUpStep method; this count and the switch in getView must change
         * together.
         */
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        /**
         * Position 0 is the first page and 4 the last; any other position gets null.
         */
        @Override
        public View getView(int pos, View v, ViewGroup p) {
            switch (pos) {
                case 0:
                    return mStep1;
                case 1:
                    return mStep2;
                case 2:
                    return mStep3;
                case 3:
                    return mStep4;
                case 4:
                    return mStep5;
                default:
                    return null;
            }
        }

    }
}
