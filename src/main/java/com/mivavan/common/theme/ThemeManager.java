package com.mivavan.common.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.common.theme.model.ThemeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the theme packages installed on the device and keeps the user's choice. A theme package
 * has an activity answering the given intent action and category; its meta-data "version" (int)
 * and "pro_only" (boolean) fill the ThemeInfo. This app's own package stands for its default look:
 * choosing it means using no theme.
 */
public abstract class ThemeManager {
	private static final String PREFS = "theme_manager";
	private static final String KEY_PACKAGE = "chosen_package";

	private final Context mContext;
	private final String mAction;
	private final String mCategory;

	/** Themes built so far, by class; subclasses fill it in getChosenTheme. */
	protected Map<Class<? extends CustomizedTheme>, CustomizedTheme> mThemeList = new HashMap<Class<? extends CustomizedTheme>, CustomizedTheme>();
	/** Set once the choice changes, so themes built from the former choice are built again. */
	protected boolean needReload = false;

	/**
	 * AppLockerThemeManager passes false and "" for the last two; nothing here reads them.
	 */
	public ThemeManager(Context context, String action, String category, boolean unused, String unusedToo) {
		mContext = context.getApplicationContext();
		mAction = action;
		mCategory = category;
	}

	public abstract CustomizedTheme getChosenTheme(Class<? extends CustomizedTheme> clazz);

	public Context getContext() {
		return mContext;
	}

	/**
	 * The chosen theme package, "" when the app's own look is in use.
	 */
	public String getChosenThemePackageName() {
		return prefs().getString(KEY_PACKAGE, "");
	}

	public boolean isUsingTheme() {
		return getChosenThemePackageName().length() > 0;
	}

	/**
	 * Stores the choice; the app's own package clears it. Returns whether it was stored.
	 */
	public boolean setChosenTheme(ThemeInfo theme) {
		String pkg = mContext.getPackageName().equals(theme.packageName) ? "" : theme.packageName;
		needReload = true;
		return prefs().edit().putString(KEY_PACKAGE, pkg).commit();
	}

	/**
	 * This app's own default theme first, then the installed theme packages.
	 */
	public List<ThemeInfo> findThemes() {
		PackageManager pm = mContext.getPackageManager();
		List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		ThemeInfo own = new ThemeInfo();
		own.version = 1;
		own.packageName = mContext.getPackageName();
		own.fileName = mContext.getApplicationInfo().sourceDir;
		themes.add(own);

		Intent intent = new Intent(mAction);
		intent.addCategory(mCategory);
		for (ResolveInfo ri : pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
			if (own.packageName.equals(ri.activityInfo.packageName))
				continue;
			Bundle meta = ri.activityInfo.metaData;
			ThemeInfo theme = new ThemeInfo();
			theme.version = meta == null ? 1 : meta.getInt("version", 1);
			theme.proOnly = meta != null && meta.getBoolean("pro_only", false);
			theme.packageName = ri.activityInfo.packageName;
			theme.fileName = ri.activityInfo.applicationInfo == null ? null : ri.activityInfo.applicationInfo.sourceDir;
			themes.add(theme);
		}
		return themes;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
