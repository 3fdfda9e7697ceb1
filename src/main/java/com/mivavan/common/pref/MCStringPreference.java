/*
 * Binds one key to the app's default SharedPreferences. Reads take a default that is returned when
 * the key is absent, and writes commit before returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A String value in the default SharedPreferences, the file the settings screen writes.
 */
public class MCStringPreference {
	private final SharedPreferences mPrefs;
	private final String mKey;
	
	public MCStringPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}
	
	public MCStringPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}
	
	public String getValue(String defValue) {
		// defValue, which may be null, comes back only when the key is absent.
		return mPrefs.getString(mKey, defValue);
	}
	
	public void setValue(String value) {
		// Putting null removes the key, so a later getValue returns its default.
		mPrefs.edit().putString(mKey, value).commit();
	}
}
