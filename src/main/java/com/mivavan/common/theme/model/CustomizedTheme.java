package com.mivavan.common.theme.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;

/**
 * A set of drawables and colours read by name from the chosen theme package. With no theme chosen
 * every look-up gives null or 0, which callers take as "not provided".
 */
public abstract class CustomizedTheme {
	private final String mPackageName;
	private final Resources mResources;

	/**
	 * Throws when the chosen theme package is not installed.
	 */
	public CustomizedTheme(ThemeManager tm) throws Exception {
		mPackageName = tm.getChosenThemePackageName();
		mResources = tm.isUsingTheme()
				? tm.getContext().getPackageManager().getResourcesForApplication(mPackageName) : null;
	}

	/**
	 * Reads this theme's resources; 0 means loaded.
	 */
	public abstract int load() throws ThemeException;

	/**
	 * The theme package's drawable of this name, or null when it has none.
	 */
	protected Drawable getDrawable(String name) throws ThemeException {
		int id = getIdentifier(name, "drawable");
		try {
			return id == 0 ? null : mResources.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			throw new ThemeException(e);
		}
	}

	/**
	 * The theme package's colour of this name, or 0 when it has none.
	 */
	protected int getColor(String name) throws ThemeException {
		int id = getIdentifier(name, "color");
		try {
			return id == 0 ? 0 : mResources.getColor(id);
		} catch (Resources.NotFoundException e) {
			throw new ThemeException(e);
		}
	}

	private int getIdentifier(String name, String type) {
		return mResources == null ? 0 : mResources.getIdentifier(name, type, mPackageName);
	}
}
