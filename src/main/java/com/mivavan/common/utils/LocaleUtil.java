package com.mivavan.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.common.pref.MCStringPreference;

import java.util.Locale;

/**
 * The display language is a language code stored under PREF_KEY_LANGUAGE (the settings screen's list
 * of display_language_values); an empty or missing value means the system's language.
 */
public class LocaleUtil {
	private static final String PREF_KEY_LANGUAGE = "display_language";
	
	/**
	 * Applies the chosen language to the context's resources; call it before inflating layouts.
	 */
	public static void setLocale(Context context) {
		String language = new MCStringPreference(context, PREF_KEY_LANGUAGE).getValue("");
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = language.length() == 0 ? Resources.getSystem().getConfiguration().locale
				: new Locale(language);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
	
	/**
	 * Wires the language preference of a settings screen: on a new choice the screen is started
	 * again, so that it shows in that language once the preference has stored the choice.
	 */
	public static void locale(final PreferenceActivity activity) {
		activity.findPreference(PREF_KEY_LANGUAGE).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						activity.finish();
						activity.startActivity(activity.getIntent());
						return true;
					}
				});
	}
}
