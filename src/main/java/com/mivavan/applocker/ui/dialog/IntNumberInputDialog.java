/*
 * A titled dialog with a text field prefilled with a default integer and an optional summary line.
 * OK hands the raw text to the listener and Cancel only closes, so parsing the text is left to the
 * listener.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.dalritro.ad.R;

public class IntNumberInputDialog extends Dialog implements View.OnClickListener {

	private EditText mInputEdit;
	private OnNumberInputListener mListener;

	public static interface OnNumberInputListener{
		void onInput(String text);
	}
	
	public IntNumberInputDialog(Context context, String title,String sumary, int defaultValue, OnNumberInputListener listener) {
		super(context);
		setTitle(title);
		setContentView(R.layout.dialog_number_input);
		
		mInputEdit = (EditText) findViewById(R.id.edit_input);
		mInputEdit.setText("" + defaultValue);
		// The caret is put at the end of the text, so a default of 25 shows "25" with the cursor
		// after the 5.
		mInputEdit.setSelection(mInputEdit.length());
		
		if (!TextUtils.isEmpty(sumary)){
			TextView suText = (TextView) findViewById(R.id.sumary);
			suText.setText(sumary);
		} else {
			// With no summary text, the summary view is removed from the layout instead of being
			// left blank.
			findViewById(R.id.sumary).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok){
			String input = mInputEdit.getText().toString();
			// An empty field keeps the dialog open and the listener is not called.
			if (!TextUtils.isEmpty(input)){
				dismiss();
				mListener.onInput(input);
			}
		} else if (v.getId() == R.id.btn_cancel){
			dismiss();
		}
	}
}
