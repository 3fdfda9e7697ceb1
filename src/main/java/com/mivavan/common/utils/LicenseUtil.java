package com.mivavan.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivavan.common.R;
import com.mivavan.common.pref.MCIntegerPreference;

/**
 * The licence status is kept in the default preferences. This class never stores VALID itself: the
 * caller does so when the key app answers a check with action_accept_license.
 */
public class LicenseUtil {
	public static final int LICENSE_STATUS_NO = 0;
	public static final int LICENSE_STATUS_VALID = 1;
	
	public interface LicenseStatusCallBack {
		void onLicenseRejected();
		
		void onLicenseAccepted();
	}
	
	public static void setLicenseStatus(Context context, int keyResId, int status) {
		new MCIntegerPreference(context, keyResId).setValue(status);
	}
	
	/**
	 * True unless VALID is stored; a status never set counts as invalid.
	 */
	public static boolean isInvalidLicenseStatus(Context context, int keyResId) {
		return new MCIntegerPreference(context, keyResId).getValue(LICENSE_STATUS_NO) != LICENSE_STATUS_VALID;
	}
	
	/**
	 * Registers on the given context a receiver for the key app's answers and returns it, so the
	 * caller can unregister it.
	 */
	public static BroadcastReceiver register(Context context, final LicenseStatusCallBack callBack) {
		final String accept = context.getString(R.string.action_accept_license);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (accept.equals(intent.getAction())) {
					callBack.onLicenseAccepted();
				} else {
					callBack.onLicenseRejected();
				}
			}
		};
		IntentFilter filter = new IntentFilter(accept);
		filter.addAction(context.getString(R.string.action_reject_license));
		context.registerReceiver(receiver, filter);
		return receiver;
	}
	
	/**
	 * Asks the key app (pro_package) to check the licence; it answers with action_accept_license or
	 * action_reject_license.
	 */
	public static void sendLicenseCheckingRequest(Context context) {
		Intent i = new Intent(context.getString(R.string.action_check_license));
		i.setPackage(context.getString(R.string.pro_package));
		context.sendBroadcast(i);
	}
}
