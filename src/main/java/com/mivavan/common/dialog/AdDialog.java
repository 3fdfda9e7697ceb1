/*
 * Two dialogs about other packages. Each passes a package name to Intents.startMarketAppActivity
 * from its positive button, and its cancel button only closes it. launchOrShowApp first asks
 * PackageManager for a launch intent, and it builds the dialog only when there is none.
 */
package com.mivavan.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class AdDialog {
	/**
	 * Says the feature needs the pro key; "go pro" opens the key's market page.
	 */
	public static void showGoProDialog(final Context context, int titleRes, int msgRes, final String proPackage) {
		// The positive button passes proPackage on. The negative button has a null listener, so it
		// only dismisses.
		new AlertDialog.Builder(context)
		.setTitle(titleRes)
		.setMessage(msgRes)
		.setPositiveButton(R.string.go_pro, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intents.startMarketAppActivity(context, proPackage);
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}
	
	/**
	 * Launches the package if it is installed, otherwise shows its name, description and icon with a
	 * button to its market page.
	 */
	public static void launchOrShowApp(final Activity activity, int nameRes, int descRes, int iconRes, int packageRes) {
		// The package name is stored as a string resource; it is read once and captured by the
		// download button below.
		final String packageName = activity.getString(packageRes);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity; in both cases the dialog is shown.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			activity.startActivity(launch);
			return;
		}
		// The view is inflated without a parent because the AlertDialog hosts it through setView.
		View view = activity.getLayoutInflater().inflate(R.layout.local_ad_container, null);
		((ImageView) view.findViewById(R.id.local_ad_app_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.local_ad_app_name)).setText(nameRes);
		((TextView) view.findViewById(R.id.local_ad_app_desc)).setText(descRes);
		new AlertDialog.Builder(activity)
		.setView(view)
		.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intents.startMarketAppActivity(activity, packageName);
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}
}
