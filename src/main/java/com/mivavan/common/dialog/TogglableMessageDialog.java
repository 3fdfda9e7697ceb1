/*
 * Shows a titled message with a checkbox and an OK button; pressing OK closes the dialog and
 * passes the box's state to mListener. The public constructor wraps the caller's listener in one
 * that first stores true under prefKey when the box is ticked, then forwards the state. The
 * protected constructor inflates the layout and wires OK, so a subclass can fill mTextView its own
 * way.
 */
package com.mivavan.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.pref.MCBooleanPreference;

/**
 * A message with a "don't show again" box. Ticking it and pressing OK stores true under prefKey;
 * the listener, if any, hears the box's state.
 */
public class TogglableMessageDialog extends Dialog {
	
	private CheckBox mCheckbox;
	protected TextView mTextView;
	private OnToggleListener mListener;
	
	public TogglableMessageDialog(final Context context, int titleRes, int messageRes, final String prefKey,
			final OnToggleListener listener) {
		this(context, titleRes, new OnToggleListener() {
			@Override
			public void onChange(boolean enable) {
				if (enable)
					new MCBooleanPreference(context, prefKey).setValue(true);
				if (listener != null)
					listener.onChange(enable);
			}
		});
		// This line must come after this(...), because mTextView is only found once the delegated
		// constructor has inflated the layout.
		mTextView.setText(messageRes);
	}
	
	protected TogglableMessageDialog(Context context, int titleRes, OnToggleListener listener) {
		super(context);
		setContentView(R.layout.dialog_msg_onoff);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setTitle(titleRes);
		mListener = listener;
		mTextView = (TextView) findViewById(R.id.text_msg);
		mCheckbox = (CheckBox) findViewById(R.id.check_toggle_msg);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The box is read when OK is pressed; closing the dialog any other way, such as
				// with the back key, calls no listener.
				mListener.onChange(mCheckbox.isChecked());
			}
		});
	}
	
	public interface OnToggleListener {
		public void onChange (boolean enable);
	}

}
