package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;

import org.dalritro.ad.R;

public class TogglableMessageDialog extends Dialog {
	
	/**
	 * Ticking the checkbox and pressing OK turns the multi-profile alert off in the configuration.
	 * Leaving it unticked changes nothing.
	 */
	public static void showMultiProfileAppAlert (final Context context) {
		OnToggleListener listener = new OnToggleListener() {
			@Override
			public void onChange(boolean enable) {
				if (enable)
					AppConfiguration.getInstance(context).setMultiProfileAppAlert(false);
				
			}
		};
		new TogglableMessageDialog(context, listener).show(context.getString(R.string.multi_profile_app_alert));
	}
	
	private CheckBox mCheckbox;
	private TextView mTextView;
	private OnToggleListener mListener;
	public TogglableMessageDialog(Context context, OnToggleListener listener) {
		super(context);
		setContentView(R.layout.dialog_msg_onoff);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setTitle(R.string.message);
		mListener = listener;
		mTextView = (TextView) findViewById(R.id.text_msg);
		mCheckbox = (CheckBox) findViewById(R.id.check_toggle_msg);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener fires only from OK. Closing the dialog any other way reports
				// nothing.
				dismiss();
				mListener.onChange(mCheckbox.isChecked());
			}
		});
	}
	
	/**
	 * The message is set before showing, so callers use this instead of plain show().
	 */
	public void show(String msg) {
		mTextView.setText(msg);
		super.show();
	}
	
	public void show(int resId) {
		show(getContext().getString(resId));
	}
	
	public interface OnToggleListener {
		public void onChange (boolean enable);
	}

}
