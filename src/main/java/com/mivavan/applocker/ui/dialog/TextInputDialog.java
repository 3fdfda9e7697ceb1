/*
 * Shows a titled dialog with a text field prefilled with content. OK passes non-empty text to the
 * listener, and Cancel closes the dialog without a callback.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.dalritro.ad.R;

public class TextInputDialog extends Dialog implements View.OnClickListener {
	private EditText mInputEdit;
	private OnTextInputListener mListener;
	public TextInputDialog(Context context, String title, String content, OnTextInputListener listener) {
		super(context);
		setTitle(title);
		setContentView(R.layout.dialog_text_input);
		mInputEdit = (EditText) findViewById(R.id.edit_input);
		mInputEdit.setText(content);
		// Places the cursor after the prefilled text so typing appends to it.
		mInputEdit.setSelection(mInputEdit.length());
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mListener = listener;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String input = mInputEdit.getText().toString();
			// Empty input is ignored and the dialog stays open. The dialog is dismissed before the
			// listener runs.
			if (!TextUtils.isEmpty(input)) {
				dismiss();
				mListener.onInput(input);
			}
		} else if (v.getId() == R.id.btn_cancel){
			dismiss();
		}
		
	}
	
	public interface OnTextInputListener {
		public void onInput(String input);
	}

}
