/*
 * Runs a three-screen Workspace wizard that records an unlock pattern, confirms it and takes an
 * optional hint. Two pattern listeners colour each drawing live: Wrong under four cells, and for
 * the confirm drawing, Wrong when it differs from the first pattern. moveNext does the real checks
 * on the string forms from LockPatternUtils.patternToString and advances currentStep, where step n
 * shows screen n - 1. The last step returns the pattern string and the hint with RESULT_OK.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.common.utils.LocaleUtil;

import java.util.List;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.lockpattern.LockPatternUtils;
import vn.bribevik.lib.widget.lockpattern.LockPatternView;
import vn.bribevik.lib.widget.lockpattern.LockPatternView.Cell;
import vn.bribevik.lib.widget.lockpattern.LockPatternView.OnPatternListener;
import vn.bribevik.lib.widget.workspace.Workspace;

public class SetupPatternActivity extends Activity implements OnClickListener {
  /**
   * The key string is "PASSWORD", the same value as SetupPasswordActivity.PASSWORD, so a caller
   * reads either result with one key.
   */
  public static final String PATTERN = "PASSWORD";
  public static final String HINT = "HINT";

  private Workspace mWorkSpace;
  private Button mNextButton;

  private LockPatternView mPatternInput;
  private LockPatternView mPatternConfirm;
  private EditText mHintInputEdit;

  /**
   * 1-based step number kept in line with the Workspace screen index plus one.
   */
  private int currentStep;

  public static void showActivity(Activity caller, Profile profile, int requestCode) {
    Intent it = new Intent(caller, SetupPatternActivity.class);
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

    View layoutPatternInput = getLayoutInflater().inflate(R.layout.layout_setup_pattern, null);
    ((TextView) layoutPatternInput.findViewById(R.id.text_setup_title)).setText(R.string.draw_unlock_pattern);

    View layoutPatternConfirm = getLayoutInflater().inflate(R.layout.layout_setup_pattern, null);
    ((TextView) layoutPatternConfirm.findViewById(R.id.text_setup_title)).setText(R.string.draw_unlock_pattern_again);

    View layoutHintInput = getLayoutInflater().inflate(R.layout.layout_setup_hint, null);
    mPatternInput = (LockPatternView) layoutPatternInput.findViewById(R.id.pattern_lock);
    mPatternConfirm = (LockPatternView) layoutPatternConfirm.findViewById(R.id.pattern_lock);
    mHintInputEdit = (EditText) layoutHintInput.findViewById(R.id.edit_hint);

    mWorkSpace.addView(layoutPatternInput);
    mWorkSpace.addView(layoutPatternConfirm);
    mWorkSpace.addView(layoutHintInput);

    mWorkSpace.lockCurrentScreen();
    currentStep = 1;

    findViewById(R.id.btn_setup_positive).setOnClickListener(this);
    findViewById(R.id.btn_setup_negative).setOnClickListener(this);

    mPatternInput.setOnPatternListener(patternInputListener);
    mPatternConfirm.setOnPatternListener(patternConfirmListener);

    refreshButton();
  }

  /**
   * Gives visual feedback only, marking the first drawing Wrong below four cells and Correct from
   * four up; moveNext makes its own check.
   */
  OnPatternListener patternInputListener = new OnPatternListener() {

    @Override
    public void onPatternStart() {}

    @Override
    public void onPatternDetected(List<Cell> pattern) {}

    @Override
    public void onPatternCleared() {}

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
      if (pattern.size() < 4) {
        mPatternInput.setDisplayMode(vn.bribevik.lib.widget.lockpattern.LockPatternView.DisplayMode.Wrong);
      }
      else
        mPatternInput.setDisplayMode(vn.bribevik.lib.widget.lockpattern.LockPatternView.DisplayMode.Correct);
    }

  };

  OnPatternListener patternConfirmListener = new OnPatternListener() {

    @Override
    public void onPatternStart() {}

    @Override
    public void onPatternDetected(List<Cell> pattern) {}

    @Override
    public void onPatternCleared() {}

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
      // Below four cells, the confirm drawing is marked Wrong before any comparison is made.
      if (pattern.size() < 4) {
        mPatternConfirm.setDisplayMode(vn.bribevik.lib.widget.lockpattern.LockPatternView.DisplayMode.Wrong);
      }
      else {
        // Both patterns are compared by their string forms, so a match means identical cell
        // sequences as encoded by LockPatternUtils.
        String patternInput = LockPatternUtils.patternToString(mPatternInput.getPattern());
        String patternConfirm = LockPatternUtils.patternToString(pattern);
        if (patternInput.equals(patternConfirm))
          mPatternConfirm.setDisplayMode(vn.bribevik.lib.widget.lockpattern.LockPatternView.DisplayMode.Correct);
        else
          mPatternConfirm.setDisplayMode(vn.bribevik.lib.widget.lockpattern.LockPatternView.DisplayMode.Wrong);
      }
    }
  };

  private void refreshButton() {
    mNextButton.setText(currentStep == 3 ? R.string.finish : R.string.next);
  }

  @Override
  public void onBackPressed() {
    // Going back only changes the screen; the patterns already drawn stay in their views.
    if (currentStep > 1) {
      currentStep--;
      mWorkSpace.setCurrentScreen(currentStep - 1);
      refreshButton();
    }
    else
      super.onBackPressed();
  }

  private void moveNext() {
    // Both patterns are converted on every call, so step 2 compares the views' current drawings.
    String password = LockPatternUtils.patternToString(mPatternInput.getPattern());
    String passwordConfirm = LockPatternUtils.patternToString(mPatternConfirm.getPattern());
    String hint = mHintInputEdit.getText().toString();
    switch (currentStep) {
    case 1:
      // The minimum is checked on the length of the pattern string from patternToString.
      if (password.length() >= 4) {
        mWorkSpace.setCurrentScreen(1);
        currentStep = 2;
        refreshButton();
      }
      else
        Toast.makeText(this, "Pattern must include at least 4 dots", Toast.LENGTH_SHORT).show();
      break;

    case 2:
      // A mismatch keeps the user on the confirm screen, and the drawing stays until they redraw
      // it.
      if (password.equals(passwordConfirm)) {
        mWorkSpace.setCurrentScreen(2);
        currentStep = 3;
        refreshButton();
        mHintInputEdit.requestFocus();
      }
      else
        Toast.makeText(this, "Pattern and confirm pattern do not match", Toast.LENGTH_SHORT).show();
      break;

    case 3:
      Intent it = new Intent();
      // The pattern is returned as its patternToString form, not as a list of cells.
      it.putExtra(PATTERN, password);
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
