/*
 * Shows a single-choice list built from a string array resource with the current entry
 * preselected. The first tap closes the dialog and reports the chosen label and its position.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class QuestionDialog {
	public static interface OnQuestionChangeListener {
		void onChange(String question, int i);
	}
	
	public static void showDialog(Context context, final OnQuestionChangeListener listener, int stringArrayId, int current){
		final String[] labels = context.getResources().getStringArray(stringArrayId);
		ArrayList<Integer> value = new ArrayList<Integer>();
		value.add(0);
		value.add(1);
		value.add(2);
		value.add(3);
		value.add(4);
		value.add(5);
		value.add(6);
		value.add(7);
		value.add(8);
		value.add(9);
		value.add(10);
		
		// The list holds 0 to 10, so indexOf returns current for values from 0 to 10 and -1 for
		// anything else, which leaves no item checked.
		int choice = value.indexOf(current);
		
		new AlertDialog.Builder(context).setSingleChoiceItems(labels, choice, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which indexes labels directly, so a tap on the third row reports labels[2] and
				// 2.
				listener.onChange(labels[which], which);
			}
		}).create().show();
	}
}
