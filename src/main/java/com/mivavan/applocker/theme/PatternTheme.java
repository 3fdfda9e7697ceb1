/*
 * Loads what a pattern lock screen draws: the text colour, portrait and landscape backgrounds,
 * three button backgrounds from one entry, two button images and five bitmaps for the pattern
 * grid. load reads each by name through the inherited getDrawable and getColor. The setters
 * replace whole arrays, and the getters return the stored arrays directly.
 */
package com.mivavan.applocker.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;

public class PatternTheme extends CustomizedTheme {

	private static final String BACKGROUND_LANDSCAPE = "background_landscape";
	private static final String BACKGROUND_PORTRAIT = "background_portrait";
	public static final String TEXT_COLOR = "text_color";
	private static final String BUTTON_BACKGROUND = "button_background";

	public static final String OUTER_NORMAL = "pattern_outer_normal";
	public static final String OUTER_RIGHT = "pattern_outer_right";
	public static final String OUTER_WRONG = "pattern_outer_wrong";
	public static final String BUTTON_NORMAL = "pattern_button_normal";
	public static final String BUTTON_TOUCHED = "pattern_button_touched";

	public static final String BUTTON_CANCEL = "button_cancel";
	public static final String BUTTON_ENTER = "button_enter";
	public static final String BUTTON_RECOVERY = "button_code_recovery";
	public static final String BUTTON_RECOVERY_LONG = "button_code_recovery_long";

	private int mColor;
	private Drawable[] mButtonBackground;
	private Drawable[] mBackgrounds;
	/**
	 * Slot order set by load: 0 BUTTON_NORMAL, 1 BUTTON_TOUCHED, 2 OUTER_NORMAL, 3 OUTER_RIGHT, 4
	 * OUTER_WRONG; callers read the images by these positions.
	 */
	private Bitmap[] mPatternComponents;
	/**
	 * load gives this array two slots: index 0 from BUTTON_CANCEL and index 1 from
	 * BUTTON_RECOVERY_LONG.
	 */
	private Drawable[] mButtons;

	public static final int RECOVERY = 1;
	public static final int RECOVERY_LONG = 2;
	public static final int CANCEL = 0;
	public static final int INDEX = 3;

	public PatternTheme(ThemeManager tm) throws Exception {
		super(tm);
	}

	public Drawable[] getBackground() {
		return mBackgrounds;
	}

	public void setBackgrounds(Drawable[] background) {
		mBackgrounds = background;
	}

	public Drawable[] getButtonBackground() {
		return mButtonBackground;
	}

	public void setButtonBackground(Drawable[] buttonBackground) {
		mButtonBackground = buttonBackground;
	}

	public Drawable getPortraitBackground() {
		return mBackgrounds[0];
	}

	public Drawable getLandscapeBackground() {
		return mBackgrounds[1];
	}

	public void setButtons(Drawable[] buttons) {
		mButtons = buttons;
	}

	public Drawable[] getButtons() {
		return mButtons;
	}

	public void setPatternComponents(Bitmap[] bitmaps) {
		mPatternComponents = bitmaps;
	}

	public Bitmap[] getPatternComponents() {
		return mPatternComponents;
	}
	
	public void setTextColor(int mColor) {
		this.mColor = mColor;
	}
	
	public int getTextColor(){
		return mColor;
	}

	@Override
	public int load() throws ThemeException {
		// The colour is read first, so if getColor throws ThemeException, none of the arrays below
		// are replaced.
		mColor = getColor(TEXT_COLOR);

		mBackgrounds = new Drawable[2];
		mBackgrounds[0] = getDrawable(BACKGROUND_PORTRAIT);
		mBackgrounds[1] = getDrawable(BACKGROUND_LANDSCAPE);

		// Three slots, each filled from the single button_background entry; the loop bound follows
		// the array length.
		mButtonBackground = new Drawable[3];
		for (int i = 0; i < mButtonBackground.length; i++)
			mButtonBackground[i] = getDrawable(BUTTON_BACKGROUND);

		mButtons = new Drawable[2];
		mButtons[0] = getDrawable(BUTTON_CANCEL);
		mButtons[1] = getDrawable(BUTTON_RECOVERY_LONG);

		mPatternComponents = new Bitmap[5];
		// Each pattern entry must come back as a BitmapDrawable, because the cast is how its
		// Bitmap is extracted; any other Drawable type throws ClassCastException here rather than
		// ThemeException.
		mPatternComponents[0] = ((BitmapDrawable) getDrawable(BUTTON_NORMAL)).getBitmap();
		mPatternComponents[1] = ((BitmapDrawable) getDrawable(BUTTON_TOUCHED)).getBitmap();
		mPatternComponents[2] = ((BitmapDrawable) getDrawable(OUTER_NORMAL)).getBitmap();
		mPatternComponents[3] = ((BitmapDrawable) getDrawable(OUTER_RIGHT)).getBitmap();
		mPatternComponents[4] = ((BitmapDrawable) getDrawable(OUTER_WRONG)).getBitmap();

		// A return of 0 is what lets AppLockerThemeManager cache this theme.
		return 0;
	}

}
