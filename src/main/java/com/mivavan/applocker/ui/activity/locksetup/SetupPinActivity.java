/*
 * Collects a new PIN over three pages held in a Workspace: enter the PIN, enter it again, then
 * enter a hint. currentStep (1 to 3) records the page the user is on, and the page index is always
 * currentStep - 1. Each PIN page gets its own on-screen keypad from setUpPinInput, and the system
 * keyboard is turned off for those fields. The positive button calls moveNext, which checks the
 * current page before moving on. The back key moves back one page. On the last page the PIN and
 * hint go back to the caller with RESULT_OK.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.workspace.Workspace;

public class SetupPinActivity extends Activity implements OnClickListener {

    /**
     * Extra keys under which the result Intent carries the PIN and hint text; a caller reads the
     * result in onActivityResult with these keys.
     */
    public static final String PIN  = "PIN";
    public static final String HINT = "HINT";

    private Button             mNextButton;
    private Workspace          mWorkSpace;
    private EditText           mPinInputEdit;
    private EditText           mPinConfirmEdit;
    private EditText           mHintEdit;

    /**
     * One-based step number (1 PIN entry, 2 confirmation, 3 hint); moveNext and onBackPressed both
     * rely on the page index being currentStep - 1.
     */
    private int                currentStep;

    /**
     * Starts the activity for a result, so the caller's onActivityResult gets requestCode together
     * with RESULT_OK and the PIN and HINT extras, or a cancel result. The profile goes into the
     * "PROFILE" extra.
     */
    public static void showActivity(Activity who, Profile profile,
            int requestCode) {
        Intent intent = new Intent(who, SetupPinActivity.class);
        intent.putExtra("PROFILE", profile);
        who.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.activity_setup_base);

        mWorkSpace = (Workspace) findViewById(R.id.workspace_setup);
        mNextButton = (Button) findViewById(R.id.btn_setup_positive);

        // Both PIN pages inflate the same layout, so each has its own edit_pin and keypad buttons;
        // ids are looked up inside each page view rather than the activity so the two pages stay
        // apart.
        View step1 = getLayoutInflater().inflate(R.layout.layout_setup_pin,
                null);
        ((TextView) step1.findViewById(R.id.text_setup_title))
                .setText(R.string.enter_pin);
        View step2 = getLayoutInflater().inflate(R.layout.layout_setup_pin,
                null);
        ((TextView) step1.findViewById(R.id.text_setup_title))
                .setText(R.string.enter_pin);
        ((TextView) step2.findViewById(R.id.text_setup_title))
                .setText(R.string.enter_pin_again);

        View step3 = getLayoutInflater().inflate(R.layout.layout_setup_hint,
                null);

        // setUpPinInput finds each page's edit_pin itself and binds it into that page's keypad
        // listener.
        setUpPinInput(step1);
        setUpPinInput(step2);

        mPinInputEdit = (EditText) step1.findViewById(R.id.edit_pin);
        mPinConfirmEdit = (EditText) step2.findViewById(R.id.edit_pin);
        mHintEdit = (EditText) step3.findViewById(R.id.edit_hint);

        // Masks the typed digits on both PIN pages; the hint field stays readable.
        mPinInputEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        mPinConfirmEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        // The order of addView fixes the page indexes 0, 1 and 2, which match currentStep - 1.
        mWorkSpace.addView(step1);
        mWorkSpace.addView(step2);
        mWorkSpace.addView(step3);

        mWorkSpace.lockCurrentScreen();
        // Step 1 matches page index 0, the first page added.
        currentStep = 1;

        findViewById(R.id.btn_setup_positive).setOnClickListener(this);
        findViewById(R.id.btn_setup_negative).setOnClickListener(this);

        refreshButton();
    }

    /**
     * Only step 3 is the last page, so it shows "finish"; steps 1 and 2 show "next".
     */
    private void refreshButton() {
        mNextButton.setText(currentStep == 3 ? R.string.finish : R.string.next);
    }

    @Override
    public void onBackPressed() {
        // From step 2 or 3 it goes back one page, and the text already typed is kept. For example,
        // step 3 becomes step 2 and page index 1. At step 1 the default back behaviour closes the
        // activity without setResult, so the caller gets RESULT_CANCELED.
        if (currentStep > 1) {
            currentStep--;
            mWorkSpace.setCurrentScreen(currentStep - 1);
            refreshButton();
        } else
            super.onBackPressed();
    }

    /**
     * Puts the caret after the last character once setText has replaced the contents.
     */
    private void moveToEndText(EditText edit) {
        edit.setSelection(edit.getText().length());
    }

    /**
     * Each call makes a separate listener bound to that page's pinEdit, so digits pressed on the
     * confirmation page never reach the first PIN field.
     */
    private void setUpPinInput(View step) {
        final EditText pinEdit = (EditText) step.findViewById(R.id.edit_pin);

        // TYPE_NULL keeps the soft keyboard from opening; text comes only from the keypad buttons
        // below.
        pinEdit.setInputType(InputType.TYPE_NULL);

        OnClickListener keypadListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each digit button appends its digit to the current text, e.g. "12" plus button3
                // gives "123". This listener sets no length limit.
                if (v.getId() == R.id.button0) {
                    pinEdit.setText(pinEdit.getText() + "0");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button1) {
                    pinEdit.setText(pinEdit.getText() + "1");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button2) {
                    pinEdit.setText(pinEdit.getText() + "2");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button3) {
                    pinEdit.setText(pinEdit.getText() + "3");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button4) {
                    pinEdit.setText(pinEdit.getText() + "4");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button5) {
                    pinEdit.setText(pinEdit.getText() + "5");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button6) {
                    pinEdit.setText(pinEdit.getText() + "6");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button7) {
                    pinEdit.setText(pinEdit.getText() + "7");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button8) {
                    pinEdit.setText(pinEdit.getText() + "8");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button9) {
                    pinEdit.setText(pinEdit.getText() + "9");
                    moveToEndText(pinEdit);
                } else if (v.getId() == R.id.button_back) {
                    // Removes the last character. When the text is empty nothing happens, so
                    // substring is never called with an end of -1.
                    String currentText = pinEdit.getText().toString();
                    if (!TextUtils.isEmpty(currentText)
                            && currentText.length() > 0) {
                        pinEdit.setText(currentText.substring(0,
                                currentText.length() - 1));
                        moveToEndText(pinEdit);
                    }
                } else if (v.getId() == R.id.button_clear) {
                    pinEdit.setText("");
                }
            }
        };

        step.findViewById(R.id.button_clear).setOnClickListener(keypadListener);
        step.findViewById(R.id.button_back).setOnClickListener(keypadListener);
        step.findViewById(R.id.button0).setOnClickListener(keypadListener);
        step.findViewById(R.id.button1).setOnClickListener(keypadListener);
        step.findViewById(R.id.button2).setOnClickListener(keypadListener);
        step.findViewById(R.id.button3).setOnClickListener(keypadListener);
        step.findViewById(R.id.button4).setOnClickListener(keypadListener);
        step.findViewById(R.id.button5).setOnClickListener(keypadListener);
        step.findViewById(R.id.button6).setOnClickListener(keypadListener);
        step.findViewById(R.id.button7).setOnClickListener(keypadListener);
        step.findViewById(R.id.button8).setOnClickListener(keypadListener);
        step.findViewById(R.id.button9).setOnClickListener(keypadListener);

    }

    /**
     * All three fields are read on every press, but only the ones the current step needs are
     * checked.
     */
    private void moveNext() {

        String pin = mPinInputEdit.getText().toString();
        String pinConfirm = mPinConfirmEdit.getText().toString();
        String hint = mHintEdit.getText().toString();

        switch (currentStep) {
            case 1:
                // Step 1 needs at least one digit before the confirmation page opens.
                if(!TextUtils.isEmpty(pin)){
                    mWorkSpace.setCurrentScreen(1);
                    currentStep = 2;
                    refreshButton();
                    mPinConfirmEdit.requestFocus();
                }
                else
                    Toast.makeText(this, "Invalid input", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                // Exact string comparison: "1234" against "1243" shows the toast and stays on step
                // 2.
                if (pin.equals(pinConfirm)) {
                    mWorkSpace.setCurrentScreen(2);
                    currentStep = 3;
                    refreshButton();
                    mHintEdit.requestFocus();
                } else {
                    Toast.makeText(this, "PIN and confirm PIN do not match",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 3:
                // The hint is not checked, so an empty hint is returned as an empty string.
                Intent result = new Intent();
                result.putExtra(PIN, pin);
                result.putExtra(HINT, hint);
                setResult(RESULT_OK, result);
                finish();
        }
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_setup_positive) {
            moveNext();
        } else if (v.getId() == R.id.btn_setup_negative) {
            // Closing without setResult gives the caller RESULT_CANCELED.
            finish();
        }

    }
}
