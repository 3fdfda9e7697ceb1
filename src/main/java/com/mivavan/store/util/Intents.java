/*
 * Opens system screens for a given package, catching and printing every failure so callers never
 * get an exception. The store link is built by filling a string resource pattern with the package
 * name. The app details screen first tries the settings action and, only if that throws, falls
 * back to an explicit settings component.
 */
package com.mivavan.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivavan.store.R;

public class Intents {
	public static void startMarketAppActivity(Context context, String packageName) {
		try {
			Intent i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.common_market_app_pattern,
							packageName)));
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void showPackageDetail(Activity activity, String packageName) {
		// This is set only after startActivity returns, so any throw from the first attempt leads
		// to the fallback.
		boolean startSucess = false;
		try {
			Intent i = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS");
			i.setData(Uri.parse("package:" + packageName));
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(i);
			startSucess = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Fall back to the legacy settings screen
		if (!startSucess) {
			try {
				Intent i = new Intent();
				i.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				// The explicit component takes the package name as a "pkg" extra instead of a
				// package: data URI.
				i.putExtra("pkg", packageName);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				activity.startActivity(i);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
}
