/*
 * Thin wrappers over AlertDialog.Builder. Info dialogs have a single OK button that only closes
 * them, and the go-pro offer passes this app's string resources on to AdDialog.
 */
package com.mivavan.applocker.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.common.dialog.AdDialog;

import org.dalritro.ad.R;

/**
 * Plain message, confirm and info dialogs, and the go-pro offer.
 */
public class DialogUtil {

	public static void showMessage(Context context, String title, String message) {
		// The dialog is built by createInfoDialog and shown at once, so the caller gets no handle
		// to it.
		createInfoDialog(context, title, message).show();
	}

	/**
	 * Yes and No both call the listener, Yes with DialogInterface.BUTTON_POSITIVE.
	 */
	public static void showConfirm(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, so the listener must check the which argument to tell
		// Yes from No.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener).show();
	}

	/**
	 * Turns both resource ids into strings with the context, then uses the String overload.
	 */
	public static Dialog createInfoDialog(Context context, int title, int message) {
		return createInfoDialog(context, context.getString(title), context.getString(message));
	}

	public static Dialog createInfoDialog(Context context, String title, String message) {
		// OK has a null listener, so it only dismisses. create rather than show leaves the moment
		// of showing to the caller.
		return new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	public static void showGoProDialog(Context context, String proPackage) {
		AdDialog.showGoProDialog(context, R.string.pro_only, R.string.pro_alert, proPackage);
	}
}
