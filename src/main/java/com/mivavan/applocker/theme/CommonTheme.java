/*
 * Holds the two lock-screen background drawables, which load reads by name from the theme's
 * portrait and landscape entries.
 */
package com.mivavan.applocker.theme;

import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;

public class CommonTheme extends CustomizedTheme {

	private static final String BACKGROUND_LANDSCAPE = "background_landscape";
	private static final String BACKGROUND_PORTRAIT = "background_portrait";

	/**
	 * Index 0 is portrait and index 1 is landscape, as load fills them; the field stays null until
	 * load or setBackGround runs, so both orientation getters throw NullPointerException before
	 * then.
	 */
	private Drawable[] mBackGround;

	public CommonTheme(ThemeManager tm) throws Exception {
		super(tm);
	}

	public void setBackGround(Drawable[] backGround) {
		mBackGround = backGround;
	}

	public Drawable[] getBackGrounds() {
		return mBackGround;
	}

	public Drawable getPortraitBackground() {
		return mBackGround[0];
	}

	public Drawable getLandscapeBackground() {
		return mBackGround[1];
	}
	

	@Override
	public int load() throws ThemeException {
		mBackGround = new Drawable[2];
		mBackGround[0] = getDrawable(BACKGROUND_PORTRAIT);
		mBackGround[1] = getDrawable(BACKGROUND_LANDSCAPE);
		return 0;
	}

}
