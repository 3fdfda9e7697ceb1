/*
 * Shows a short platform toast for a string resource.
 */
package com.mivavan.common.dialog;

import android.content.Context;

public class Toast {
	public static void showToast(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
	}
}
