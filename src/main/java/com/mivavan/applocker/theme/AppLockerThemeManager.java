/*
 * Supplies the lock screen's theme objects through one shared manager that caches each loaded
 * theme under its class in the inherited mThemeList. getChosenTheme checks that cache first. When
 * nothing usable is cached, it builds the matching PinTheme, PasswordTheme, PatternTheme or
 * CommonTheme and calls its load, and it stores the theme only once load succeeds.
 */
package com.mivavan.applocker.theme;

import android.content.Context;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;

import org.dalritro.ad.R;

public class AppLockerThemeManager extends ThemeManager {

	private static AppLockerThemeManager mInstance = null;

	/**
	 * The action and category strings come from the first caller's Context; every later call
	 * returns that same instance and ignores its own Context.
	 */
	public static AppLockerThemeManager getInstance(Context context) {
		synchronized (AppLockerThemeManager.class) {
			if (mInstance == null) {
				String action = context.getString(R.string.action);
				String category = context.getString(R.string.category);
				mInstance = new AppLockerThemeManager(context, action, category);
			}
		}
		return mInstance;
	}

	private AppLockerThemeManager(Context context, String action, String category) {
		super(context, action, category, false, "");
	}

	@Override
	public CustomizedTheme getChosenTheme(Class<? extends CustomizedTheme> clazz) {
		CustomizedTheme theme = mThemeList.get(clazz);
		// While needReload is set, a cached theme is thrown away so that a fresh one is built and
		// loaded on this call.
		if (needReload && theme != null) {
			theme = null;
			mThemeList.remove(clazz);
		}
		if (theme == null) {
            try {
                if (PinTheme.class.equals(clazz))
                    theme = new PinTheme(this);
                else if (PasswordTheme.class.equals(clazz))
                    theme = new PasswordTheme(this);
                else if (PatternTheme.class.equals(clazz))
                    theme = new PatternTheme(this);
                else if (CommonTheme.class.equals(clazz))
                    theme = new CommonTheme(this);
            } catch (Exception e) {
                // A class other than the four handled ones, or a failing constructor, leaves theme
                // null, and the method then returns null.
                theme = null;
            }
			try {
				// Only a load result of 0 puts the theme in the cache; any other result still
				// returns the theme, but the next call rebuilds it.
				if (theme != null && theme.load() == 0)
					mThemeList.put(clazz, theme);
			} catch (ThemeException e) {
				theme = null;
			}
		}
		return theme;
	}

}
