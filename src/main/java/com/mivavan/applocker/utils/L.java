package com.mivavan.applocker.utils;

import android.util.Log;

/**
 * Writes to the Android log under one tag; the message is a format string with its arguments.
 */
public class L {
	private static final String TAG = "AppLocker";

	public static void d(String format, Object... args) {
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args));
	}
}
