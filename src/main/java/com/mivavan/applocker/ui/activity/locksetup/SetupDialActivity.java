/*
 * Collects the number that must be dialed to unlock and returns it to the caller. showActivity
 * starts it for a result, passing an optional Profile whose dial number pre-fills the field.
 * Finish checks the text and returns it under the DIAL extra with RESULT_OK, while Cancel just
 * finishes.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.workspace.Workspace;

public class SetupDialActivity extends Activity implements View.OnClickListener {
    public static final String DIAL = "DIAL";

    private Workspace mWorkSpace;
    private EditText mDialNumberInput;

    /**
     * The caller gets the entered number in onActivityResult, keyed by DIAL and matched by the
     * requestCode given here.
     */
    public static void showActivity(Activity caller, Profile inputProfile, int requestCode) {
        Intent intent = new Intent(caller, SetupDialActivity.class);
        intent.putExtra("PROFILE", inputProfile);
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        setContentView(R.layout.activity_setup_base);
        mWorkSpace = (Workspace) findViewById(R.id.workspace_setup);

        // A single step is added to the workspace and the positive button is labelled Finish, so
        // one tap on it ends setup.
        View numberInputStep = getLayoutInflater().inflate(R.layout.layout_setup_number, null);
        ((TextView) numberInputStep.findViewById(R.id.text_setup_title))
                .setText(R.string.dial_number_to_unlock);
        ((TextView) numberInputStep.findViewById(R.id.text_setup_summary))
                .setText(R.string.dial_number_to_unlock_summary);
        mDialNumberInput = (EditText) numberInputStep.findViewById(R.id.edit_number);
        mWorkSpace.addView(numberInputStep);
        mWorkSpace.lockCurrentScreen();

        findViewById(R.id.btn_setup_negative).setOnClickListener(this);
        Button positive = (Button) findViewById(R.id.btn_setup_positive);
        positive.setOnClickListener(this);
        positive.setText(R.string.finish);

        Profile inputProfile = getIntent().getParcelableExtra("PROFILE");

        if (inputProfile != null) {
            mDialNumberInput.setText(inputProfile.getDialNumber());
            // Puts the cursor after the pre-filled number so typing appends to it.
            mDialNumberInput.setSelection(mDialNumberInput.length());
        }
    }

    private void moveNext() {
        String value = mDialNumberInput.getText().toString();
        // Accepts only a non-empty string of digits: "1234" is returned, while "" or "12a" shows a
        // toast and keeps the screen open.
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            Toast.makeText(SetupDialActivity.this, "Invalid input", Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            data.putExtra(DIAL, value);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setup_positive) {
            moveNext();
        } else if (v.getId() == R.id.btn_setup_negative) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
    }
}
