/*
 * Shows a single-choice list in a dialog titled "Options" and reports the value mapped to the
 * tapped row. choices and values are parallel arrays.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SingleChoiceDialog {

	public interface OnChoiceChangedListener {
		public void onChanged(int choice);
	}

	/**
	 * currentChoice is a row index into choices, not one of the values.
	 */
	public static void showDialog(Context context,
			final String[] choices, final int[] values, int currentChoice,
			final OnChoiceChangedListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("Options")
				.setSingleChoiceItems(choices, currentChoice,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// values[whichButton] turns the tapped row into its value, e.g.
								// row 2 reports values[2].
								listener.onChanged(values[whichButton]);
								dialog.dismiss();
							}
						}).create().show();
	}
}
