/*
 * Edits the lock-screen text in an EditText and returns it under TEXT on OK. The caller's current
 * text arrives under the same key, and the template string is shown instead when it is empty.
 * Three buttons each add a keyword string resource to the end of the text, and another empties the
 * field. OK with an empty field shows a toast and keeps the screen open.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavan.applocker.utils.ToastUtil;

import org.dalritro.ad.R;

public class TextScreenInputActivity extends Activity implements View.OnClickListener{
	
	public static final String TEXT = "text";
	
	private EditText mInputText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setup_text_screen);
		
		mInputText = (EditText) findViewById(R.id.edit_text_screen);
		// get old data
		String text = getIntent().getStringExtra(TEXT);
		if (TextUtils.isEmpty(text)) {
			mInputText.setText(getString(R.string.text_template));
		} else {
			mInputText.setText(text);
		}
		// Puts the cursor at the end, so typing continues after the existing text.
		mInputText.setSelection(mInputText.getText().toString().length());
		
		findViewById(R.id.btAppName).setOnClickListener(this);
		findViewById(R.id.btPackage).setOnClickListener(this);
		findViewById(R.id.btDate).setOnClickListener(this);
		
		findViewById(R.id.btOK).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
		findViewById(R.id.btCleanText).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btOK) {
			// TextUtils.isEmpty only checks for zero length, so text made only of spaces is
			// accepted.
			if (TextUtils.isEmpty(mInputText.getText().toString())) {
				ToastUtil.showToast(this, R.string.invalid_input, Toast.LENGTH_SHORT);
			} else {
			Intent data = new Intent();
			data.putExtra(TEXT, mInputText.getText().toString());
			setResult(RESULT_OK, data);
			finish();
			}
		} else if (id == R.id.btCancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btCleanText) {
			mInputText.setText("");
		} else if (id == R.id.btAppName) {
			// The keyword is always added at the end, not at the cursor, and setSelection then
			// moves the cursor back to the end after setText.
			mInputText.setText(mInputText.getText().toString() + getString(R.string.app_name_keyword));
			mInputText.setSelection(mInputText.getText().toString().length());
		} else if (id == R.id.btPackage) {
			mInputText.setText(mInputText.getText().toString() + getString(R.string.package_keyword));
			mInputText.setSelection(mInputText.getText().toString().length());
		} else if (id == R.id.btDate) {
			mInputText.setText(mInputText.getText().toString() + getString(R.string.date_keyword));
			mInputText.setSelection(mInputText.getText().toString().length());
		}
	}

}
