/*
 * Asks yes or no as a single-choice list and reports 1 for Yes or 0 for No.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.dalritro.ad.R;

public class YesNoDialog {
	public static interface OnOptionChangeListener {
		public void OnChange(int choice);
	}

	public static void showDialog(Context context,
			final OnOptionChangeListener listener, int currentChoice) {

		String[] labels = new String[] { context.getString(R.string.yes),
				context.getString(R.string.no) };
		final int[] value = new int[] { 1, 0 };
		// Turns the stored flag into a row index: any nonzero value preselects Yes (row 0), and 0
		// preselects No (row 1).
		currentChoice = currentChoice != 0 ? 0 : 1;
		new AlertDialog.Builder(context)
				.setTitle("Options")
				.setSingleChoiceItems(labels, currentChoice,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								listener.OnChange(value[whichButton]);
								dialog.dismiss();
							}
						}).create().show();
	}
}
