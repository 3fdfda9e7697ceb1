/*
 * Sets up one or two security questions with answers over two Workspace pages and saves them into
 * AppConfiguration. mCurrentStep is 0 on the first page and 1 on the second. A question is picked
 * from a list through QuestionDialog. The listeners either store the chosen text in mQ1/mQ2 or,
 * for the "use your own" entry, show a field for a custom question and set mUsing1/mUsing2. The
 * second question is active only while the checkbox is ticked. Finishing writes the answers, the
 * questions, the checkbox state and the defined flag to the configuration, then returns RESULT_OK.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.ui.dialog.QuestionDialog;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.workspace.Workspace;

public class SetupQuestionActivity extends Activity implements OnClickListener {

    /**
     * Both pages inflate the same layout, so their fields share ids and must be looked up inside
     * each page view.
     */
    private View                       mStep1, mStep2;
    private EditText                   mQuestion1, mQuestion2, mAnswer1,
            mAnswer2;
    private TextView                   mQuesList1, mQuesList2;
    private Button                     mCancelButton, mNextButton;
    private Workspace                  mWorkSpace;
    /**
     * 0 for the first question page and 1 for the second; it is also the page index passed to
     * setCurrentScreen.
     */
    private int                        mCurrentStep   = 0;
    private CheckBox                   mCheckBox;
    private AppConfiguration           mConfig;

    /**
     * True when the user picked the "use your own" entry; the typed question from
     * mQuestion1/mQuestion2 is then saved instead of mQ1/mQ2.
     */
    private boolean                    mUsing1        = false,
            mUsing2       = false;
    /**
     * Text of the chosen preset question. It is seeded in onCreate from the list's initial text
     * and changed only when a preset is chosen, so it keeps its last preset while a custom
     * question is in use.
     */
    private String                     mQ1            = "", mQ2 = "";
    /**
     * Index of the last choice in each dialog, passed back to QuestionDialog.showDialog as the
     * current choice.
     */
    private int                        currentQuestion1 = 0, currentQuestion2 = 0;

    /**
     * Compares the picked text with the "use your own" string. Picking that entry sets mUsing1 and
     * shows layoutQuestion. Picking a preset clears mUsing1, stores the text in mQ1 and hides the
     * custom field.
     */
    private QuestionDialog.OnQuestionChangeListener mListener1 = new QuestionDialog.OnQuestionChangeListener() {

        @Override
        public void onChange(String question, int choice) {
            mQuesList1.setText(question);
            currentQuestion1 = choice;
            LinearLayout layout = (LinearLayout) mStep1
                    .findViewById(R.id.layoutQuestion);
            if (question.equals(getString(R.string.use_your_own))) {
                mUsing1 = true;
                layout.setVisibility(View.VISIBLE);
            } else {
                mUsing1 = false;
                mQ1 = question;
                layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same handling as mListener2 for the second page, updating mUsing2, mQ2 and that page's
     * layoutQuestion.
     */
    private QuestionDialog.OnQuestionChangeListener mListener2 = new QuestionDialog.OnQuestionChangeListener() {

        @Override
        public void onChange(String question, int choice) {
            mQuesList2.setText(question);
            currentQuestion2 = choice;
            LinearLayout layout = (LinearLayout) mStep2
                    .findViewById(R.id.layoutQuestion);
            if (question.equals(getString(R.string.use_your_own))) {
                mUsing2 = true;
                layout.setVisibility(View.VISIBLE);
            } else {
                mUsing2 = false;
                mQ2 = question;
                layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * No extras are passed; the caller gets RESULT_OK on finish or a cancel result.
     */
    public static void showActivity(Activity who, int code) {
        Intent intent = new Intent(who, SetupQuestionActivity.class);
        who.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.activity_setup_base);
        mConfig = AppConfiguration.getInstance(this);
        mWorkSpace = (Workspace) findViewById(R.id.workspace_setup);

        mNextButton = (Button) findViewById(R.id.btn_setup_positive);
        mNextButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.btn_setup_negative);
        mCancelButton.setOnClickListener(this);

        mStep1 = getLayoutInflater().inflate(R.layout.layout_setup_question,
                null);
        mQuesList1 = (TextView) mStep1.findViewById(R.id.textQuestionList);
        mQuesList1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QuestionDialog.showDialog(SetupQuestionActivity.this,
                        mListener1, R.array.default_questions_a,
                        currentQuestion1);
            }
        });
        // Seeds mQ1 with the list's initial text so a preset can be saved even when the dialog is
        // never opened.
        mQ1 = mQuesList1.getText().toString();

        mStep2 = getLayoutInflater().inflate(R.layout.layout_setup_question,
                null);
        ((TextView) mStep2.findViewById(R.id.txtVQuestion))
                .setText(R.string.question_b);
        ((TextView) mStep2.findViewById(R.id.txtVQuestion1))
                .setText(R.string.question_b);
        mQuesList2 = (TextView) mStep2.findViewById(R.id.textQuestionList);
        // The second page starts on the ques2 preset with the list disabled until the checkbox is
        // ticked.
        mQuesList2.setText(R.string.ques2);
        mQuesList2.setEnabled(false);
        mCheckBox = (CheckBox) mStep2.findViewById(R.id.chkBUsing);
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Ticking attaches the dialog opener and enables the list and the second
                        // answer. Unticking removes the opener and disables both, while mUsing2
                        // and mQ2 keep their earlier values.
                        if (isChecked) {
                            mQuesList2.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    QuestionDialog.showDialog(
                                            SetupQuestionActivity.this,
                                            mListener2,
                                            R.array.default_questions_b,
                                            currentQuestion2);
                                }
                            });
                            mQuesList2.setEnabled(true);

                            mAnswer2.setEnabled(true);
                        } else {
                            mQuesList2.setOnClickListener(null);
                            mQuesList2.setEnabled(false);
                            mAnswer2.setEnabled(false);
                        }
                    }
                });
        // Seeds mQ2 with the ques2 text set just above, for the same reason as mQ1.
        mQ2 = mQuesList2.getText().toString();

        mQuestion1 = (EditText) mStep1.findViewById(R.id.edtTQuestion);
        mQuestion2 = (EditText) mStep2.findViewById(R.id.edtTQuestion);
        mAnswer1 = (EditText) mStep1.findViewById(R.id.edtTAnswer);
        mAnswer2 = (EditText) mStep2.findViewById(R.id.edtTAnswer);
        // The second answer stays disabled until the checkbox handler enables it.
        mAnswer2.setEnabled(false);

        mWorkSpace.addView(mStep1);
        mWorkSpace.addView(mStep2);

        mWorkSpace.lockCurrentScreen();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The negative button cancels on page 0 and goes back to page 0 on page 1.
        if (id == R.id.btn_setup_negative) {

            // Cancel or Back ?
            if (mCurrentStep == 0) {
                // Cancel
                setResult(RESULT_CANCELED);
                finish();
            }
            // Back
            else if (1 == mCurrentStep) {
                mCurrentStep--;
                mWorkSpace.setCurrentScreen(mCurrentStep);
                resetView();
            }
        } else if (id == R.id.btn_setup_positive) {

            // Next or Finish ?
            if (mCurrentStep == 0) {
                // Next
                if (mUsing1) {
                    // A custom first question needs both the question and the answer, through case
                    // 0 of checkAvailableInput. A preset needs only a non-empty answer.
                    if (checkAvailableInput()) {
                        mCurrentStep++;
                        mWorkSpace.setCurrentScreen(mCurrentStep);
                        resetView();
                    }
                } else {
                    if (TextUtils.isEmpty(mAnswer1.getText().toString())) {
                        ToastUtil.showToast(SetupQuestionActivity.this,
                                R.string.empty_answer, Toast.LENGTH_SHORT);
                    } else {
                        mCurrentStep++;
                        mWorkSpace.setCurrentScreen(mCurrentStep);
                        resetView();
                    }
                }
                mAnswer2.requestFocus();
            } else if (1 == mCurrentStep) {

                // Finish
                if (mCheckBox.isChecked()) {
                    // Second question enabled
                    if (mUsing2) {
                        // A custom second question goes through case 1 of checkAvailableInput: the
                        // question and answer must be present, and the answer must differ from
                        // answer 1.
                        if (checkAvailableInput()) {
                            // store it
                            mConfig.setAnswer1(mAnswer1.getText().toString());
                            mConfig.setAnswer2(mAnswer2.getText().toString());
                            mConfig.setQuestion2(mQuestion2.getText()
                                    .toString());
                            if (mUsing1)
                                mConfig.setQuestion1(mQuestion1.getText()
                                        .toString());
                            else
                                mConfig.setQuestion1(mQ1);
                            mConfig.setUsingSecondQuestion(mCheckBox
                                    .isChecked());

                            mConfig.setQuesDefined(true);

                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // Empty
                        if (TextUtils.isEmpty(mAnswer2.getText().toString())) {
                            ToastUtil.showToast(SetupQuestionActivity.this,
                                    R.string.empty_answer, Toast.LENGTH_SHORT);
                        }
                        // Different answers
                        else if (!mAnswer1.getText().toString()
                                .equals(mAnswer2.getText().toString())) {
                            // store it
                            mConfig.setAnswer1(mAnswer1.getText().toString());
                            mConfig.setAnswer2(mAnswer2.getText().toString());
                            mConfig.setQuestion2(mQ2);
                            if (mUsing1)
                                mConfig.setQuestion1(mQuestion1.getText()
                                        .toString());
                            else
                                mConfig.setQuestion1(mQ1);
                            setResult(RESULT_OK);
                            mConfig.setUsingSecondQuestion(mCheckBox
                                    .isChecked());

                            mConfig.setQuesDefined(true);

                            finish();
                        } else {
                            ToastUtil
                                    .showToast(this,
                                            R.string.same_answer_exception,
                                            Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // No need 2nd question
                    mConfig.setAnswer1(mAnswer1.getText().toString());
                    if (mUsing1)
                        mConfig.setQuestion1(mQuestion1.getText().toString());
                    else
                        mConfig.setQuestion1(mQ1);
                    mConfig.setUsingSecondQuestion(mCheckBox.isChecked());

                    mConfig.setQuesDefined(true);

                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The back key on page 1 returns to page 0. On page 0 it finishes without setResult, so
        // the caller gets RESULT_CANCELED.
        if (1 == mCurrentStep) {
            mCurrentStep--;
            mWorkSpace.setCurrentScreen(0);
            resetView();
        } else if (mCurrentStep == 0) {
            finish();
        }
    }

    /**
     * Page 0 shows next/cancel and page 1 shows finish/back, matching the branches of onClick.
     */
    private void resetView() {
        if (mCurrentStep == 0) {
            mNextButton.setText(R.string.next);
            mCancelButton.setText(R.string.cancel);
        } else if (1 == mCurrentStep) {
            mNextButton.setText(R.string.finish);
            mCancelButton.setText(R.string.back);
        }
    }

    /**
     * Validates the page given by mCurrentStep and shows a toast on failure; any step other than 0
     * or 1 returns false.
     */
    private boolean checkAvailableInput() {
        switch (mCurrentStep) {
            case 0:
                String question1 = mQuestion1.getText().toString();
                String answer1 = mAnswer1.getText().toString();

                if (TextUtils.isEmpty(question1) || TextUtils.isEmpty(answer1)) {
                    ToastUtil.showToast(this, R.string.invalid_input,
                            Toast.LENGTH_SHORT);
                    return false;
                }
                return true;
            case 1:

                String question2 = mQuestion2.getText().toString();
                // Answer 1 is read again here to compare with answer 2; the comparison is exact
                // and case-sensitive.
                answer1 = mAnswer1.getText().toString();
                String answer2 = mAnswer2.getText().toString();

                if (TextUtils.isEmpty(question2) || TextUtils.isEmpty(answer2)) {
                    ToastUtil.showToast(this, R.string.invalid_input,
                            Toast.LENGTH_SHORT);
                    return false;
                } else if (answer1.equals(answer2)) {
                    ToastUtil.showToast(this, R.string.same_answer_exception,
                            Toast.LENGTH_SHORT);
                    return false;
                }
                return true;
            default:
                return false;
        }
    }
}
