/*
 * A title-less, full-width dialog with one button per lock method plus a cancel button. A tap maps
 * the button id to a LockMethod, closes the dialog and reports that method. The dial method is
 * accepted only when the device has telephony.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.utils.Util;
import com.mivavan.common.dialog.Toast;

import org.dalritro.ad.R;

public class LockMethodDialog extends Dialog implements View.OnClickListener {
	private OnLockMethodChangeListener mListener;

	public static interface OnLockMethodChangeListener {
		void onChange(LockMethod method);
	}

	public LockMethodDialog(Context context, OnLockMethodChangeListener listener) {
		super(context);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_lock_method);
		// Width is set after the content, so the dialog spans the screen width and is only as tall
		// as its buttons.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		findViewById(R.id.btn_method_pin).setOnClickListener(this);
		findViewById(R.id.btn_method_password).setOnClickListener(this);
		findViewById(R.id.btn_method_pattern).setOnClickListener(this);
		findViewById(R.id.btn_method_dial).setOnClickListener(this);
		findViewById(R.id.btn_method_force_close).setOnClickListener(this);
		findViewById(R.id.btn_method_text).setOnClickListener(this);
		findViewById(R.id.btn_method_image).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Every path that leaves this null returns early, so the listener never receives null.
		LockMethod selectedMethod = null;
		if (v.getId() == R.id.btn_method_pin) {
			selectedMethod = LockMethod.PIN;
		} else if (v.getId() == R.id.btn_method_password) {
			selectedMethod = LockMethod.PASSWORD;
		} else if (v.getId() == R.id.btn_method_pattern) {
			selectedMethod = LockMethod.PATTERN;
		} else if (v.getId() == R.id.btn_method_force_close) {
			selectedMethod = LockMethod.FORCE_CLOSE;
		} else if (v.getId() == R.id.btn_method_dial) {
			if (Util.hasTelephonyFeature(getContext())) {
				selectedMethod = LockMethod.DIAL;
			} else {
				// no telephony: warn and keep the dialog open
				Toast.showToast(getContext(), R.string.no_telephony_warning);
				return;
			}

		} else if (v.getId() == R.id.btn_method_text) {
			selectedMethod = LockMethod.TEXT_SCREEN;
		} else if (v.getId() == R.id.btn_method_image) {
			selectedMethod = LockMethod.IMAGE_SCREEN;
		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
			return;
		} else {
			// Clicks from any other view are ignored and the dialog stays open.
			return;
		}

		// The dialog is closed before the listener runs.
		dismiss();
		mListener.onChange(selectedMethod);
	}
}
