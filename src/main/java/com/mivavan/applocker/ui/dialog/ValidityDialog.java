/*
 * Lets the user pick how long an unlock stays valid. Row labels are matched by position to the
 * validity codes, and the chosen code goes to the listener.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class ValidityDialog {
	public interface OnValidityChangeListener {
		public void onChange(int validity);
	}
	public static void showDialog(Context context,
									final OnValidityChangeListener listener,
									Integer currentChoice) {

		String[] labels = new String[] {
				context.getString(R.string.validity_screen_off),
				context.getString(R.string.app_go_background),
				context.getString(R.string.validity_1min),
				context.getString(R.string.validity_2min),
				context.getString(R.string.validity_5min),
				context.getString(R.string.validity_10min),
				context.getString(R.string.validity_20min)};

        // -1: until screen off, 0: until app goes to background, others: minutes
        final ArrayList<Integer> validity = new ArrayList<Integer>();
        validity.add(-1);
        validity.add(0);
        validity.add(1);
        validity.add(2);
        validity.add(5);
        validity.add(10);
        validity.add(20);
		// indexOf compares by equals, so a currentChoice of 5 selects row 4. A value not in the
		// list, or null, gives -1, so no row is preselected.
		int choice = validity.indexOf(currentChoice);
		// Cancel only closes the dialog; the listener is never called.
		new AlertDialog.Builder(context)
		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(labels, choice, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The tapped row maps to its code, e.g. row 3 reports 2 minutes.
				listener.onChange(validity.get(which));
			}
		}).setTitle(R.string.validity_period).create().show();
		
	}
}
