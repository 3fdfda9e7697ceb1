/*
 * Runs a three-screen wizard inside a Workspace: enter a password, enter it again, then give an
 * optional hint. currentStep runs from 1 to 3, and the screen shown is always index currentStep -
 * 1. The positive button calls moveNext, which checks the current step before advancing. The back
 * key steps back one screen, and the final step returns PASSWORD and HINT with RESULT_OK. The
 * Profile extra put by showActivity is not read here.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SetupPasswordActivity extends Activity implements OnClickListener {
  public static final String PASSWORD = "PASSWORD";
  public static final String HINT = "HINT";

  private Workspace mWorkSpace;
  private Button mNextButton;

  private EditText mPasswordInputEdit;
  private EditText mPasswordConfirmEdit;
  private EditText mHintEdit;

  /**
   * 1-based step number; refreshButton and onBackPressed depend on it matching the Workspace
   * screen index plus one.
   */
  private int currentStep;

  public static void showActivity(Activity caller, Profile profile, int requestCode) {
    Intent it = new Intent(caller, SetupPasswordActivity.class);
    it.putExtra("PROFILE", profile);
    caller.startActivityForResult(it, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocaleUtil.setLocale(this);

    setContentView(R.layout.activity_setup_base);
    mWorkSpace = (Workspace) findViewById(R.id.workspace_setup);
    mNextButton = (Button) findViewById(R.id.btn_setup_positive);

    View layoutPasswordInput = getLayoutInflater().inflate(R.layout.layout_setup_password, null);
    ((TextView) layoutPasswordInput.findViewById(R.id.text_setup_title)).setText(R.string.enter_password);

    View layoutPasswordConfirm = getLayoutInflater().inflate(R.layout.layout_setup_password, null);
    ((TextView) layoutPasswordConfirm.findViewById(R.id.text_setup_title)).setText(R.string.enter_password_again);

    View layoutHintInput = getLayoutInflater().inflate(R.layout.layout_setup_hint, null);
    mPasswordInputEdit = (EditText) layoutPasswordInput.findViewById(R.id.edit_password);
    mPasswordConfirmEdit = (EditText) layoutPasswordConfirm.findViewById(R.id.edit_password);
    mHintEdit = (EditText) layoutHintInput.findViewById(R.id.edit_hint);

    mWorkSpace.addView(layoutPasswordInput);
    mWorkSpace.addView(layoutPasswordConfirm);
    mWorkSpace.addView(layoutHintInput);

    mWorkSpace.lockCurrentScreen();
    currentStep = 1;

    findViewById(R.id.btn_setup_positive).setOnClickListener(this);
    findViewById(R.id.btn_setup_negative).setOnClickListener(this);

    mWorkSpace.setCurrentScreen(0);

    refreshButton();
  }

  private void refreshButton() {
    // The last step labels the button "finish", and earlier steps label it "next".
    mNextButton.setText(currentStep == 3 ? R.string.finish : R.string.next);
  }

  @Override
  public void onBackPressed() {
    // Going back only moves the screen; text already typed stays in the fields.
    if (currentStep > 1) {
      currentStep--;
      mWorkSpace.setCurrentScreen(currentStep - 1);
      refreshButton();
    }
    else
      super.onBackPressed();
  }

  private void moveNext() {
    // All three fields are read on every call, so step 2 compares against the first field's
    // current text, even if it was edited after going back.
    String password = mPasswordInputEdit.getText().toString();
    String passwordConfirm = mPasswordConfirmEdit.getText().toString();
    String hint = mHintEdit.getText().toString();
    switch (currentStep) {
    case 1:
      // Only an empty first entry is rejected; there is no length or content rule.
      if (!TextUtils.isEmpty(password)) {
        mWorkSpace.setCurrentScreen(1);
        currentStep = 2;
        refreshButton();
        mPasswordConfirmEdit.requestFocus();
      }
      else
        Toast.makeText(this, "Invalid input", Toast.LENGTH_SHORT).show();
      break;
    case 2:
      // Step 1 already requires a non-empty password, so an empty confirmation never matches.
      if (password.equals(passwordConfirm)) {
        mWorkSpace.setCurrentScreen(2);
        currentStep = 3;
        refreshButton();
        mHintEdit.requestFocus();
      }
      else
        Toast.makeText(this, "Passwords and confim password do not match", Toast.LENGTH_LONG).show();
      break;
    // The hint may be empty; the password and hint are returned exactly as typed.
    case 3:
      Intent it = new Intent();
      it.putExtra(PASSWORD, password);
      it.putExtra(HINT, hint);
      setResult(RESULT_OK, it);
      finish();
      break;

    default:
      break;
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_setup_positive) {
      moveNext();
    }
    else if (v.getId() == R.id.btn_setup_negative) {
      // Finishing without setResult gives the caller RESULT_CANCELED.
      finish();
    }
  }
}
