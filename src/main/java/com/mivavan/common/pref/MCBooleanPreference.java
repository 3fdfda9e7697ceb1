/*
 * Binds one key to the app's default SharedPreferences. Reads take a default that is returned when
 * the key is absent, and writes commit before returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A boolean value in the default SharedPreferences, the file the settings screen writes.
 */
public class MCBooleanPreference {
	private final SharedPreferences mPrefs;
	private final String mKey;
	
	public MCBooleanPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}
	
	public MCBooleanPreference(Context context, int keyResId) {
		// Resolves the key string from the resource id once, at construction.
		this(context, context.getString(keyResId));
	}
	
	public boolean getValue(boolean defValue) {
		return mPrefs.getBoolean(mKey, defValue);
	}
	
	public void setValue(boolean value) {
		// commit writes synchronously on the calling thread, and its success flag is dropped.
		mPrefs.edit().putBoolean(mKey, value).commit();
	}
}
