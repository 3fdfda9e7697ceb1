/*
 * Binds one key to the app's default SharedPreferences. Reads take a default that is returned when
 * the key is absent, and writes commit before returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * An int value in the default SharedPreferences, the file the settings screen writes.
 */
public class MCIntegerPreference {
	private final SharedPreferences mPrefs;
	private final String mKey;
	
	public MCIntegerPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}
	
	public MCIntegerPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}
	
	public int getValue(int defValue) {
		// getInt throws ClassCastException if the key holds a value of another type.
		return mPrefs.getInt(mKey, defValue);
	}
	
	public void setValue(int value) {
		// commit writes synchronously on the calling thread, and its success flag is dropped.
		mPrefs.edit().putInt(mKey, value).commit();
	}
}
