/*
 * Shows a short toast from a string resource or a literal string, placed at the given Gravity
 * value with no x or y offset.
 */
package com.mivavan.applocker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int stringId, int gravity) {
        Toast t = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        t.setGravity(gravity, 0, 0);
        t.show();
    }

    public static void showToast(Context context, String string, int gravity) {
        Toast t = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        t.setGravity(gravity, 0, 0);
        t.show();
    }
}
