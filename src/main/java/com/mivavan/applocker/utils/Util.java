/*
 * Reports whether the device declares the telephony system feature, using the given context's
 * PackageManager.
 */
package com.mivavan.applocker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }
}
