/*
 * Adapts the shared toggle-message dialog so it can show any string or string resource under the
 * R.string.message title. It also adds a ready-made alert for multi-profile apps.
 */
package com.mivavan.applocker.ui.dialog;

import android.content.Context;

import com.mivavan.applocker.AppConfiguration;

import org.dalritro.ad.R;

public class TogglableMessageDialog extends com.mivavan.common.dialog.TogglableMessageDialog {
	
	public static void showMultiProfileAppAlert (final Context context) {
		OnToggleListener listener = new OnToggleListener() {
			@Override
			public void onChange(boolean enable) {
				// A toggle reported as true stores false for the multi-profile alert setting;
				// false changes nothing.
				if (enable)
					AppConfiguration.getInstance(context).setMultiProfileAppAlert(false);
				
			}
		};
		new TogglableMessageDialog(context, listener).show(context.getString(R.string.multi_profile_app_alert));
	}
	
	public TogglableMessageDialog(Context context, OnToggleListener listener) {
		super(context, R.string.message, listener);
	}
	
	/**
	 * mTextView comes from the base class and must be filled before super.show() displays the
	 * dialog.
	 */
	public void show(String msg) {
		mTextView.setText(msg);
		super.show();
	}
	
	public void show(int resId) {
		show(getContext().getString(resId));
	}

}
