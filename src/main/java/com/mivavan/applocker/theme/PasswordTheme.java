/*
 * Gathers the text colour, backgrounds, text field background and button images for a password
 * entry screen, reading each by name through the inherited getDrawable and getColor when load
 * runs. The setters replace whole values. The getters hand back the stored arrays themselves, so
 * writing into a returned array changes the theme.
 */
package com.mivavan.applocker.theme;

import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;

public class PasswordTheme extends CustomizedTheme {

	private static final String BACKGROUND_LANDSCAPE = "background_landscape";
	private static final String BACKGROUND_PORTRAIT = "background_portrait";
	public static final String TEXT_COLOR = "text_color";
	private static final String EDITTEXT_BACKGROUND = "text_background";
	private static final String BUTTON_BACKGROUND = "button_background";

	public static final String BUTTON_CANCEL = "button_cancel";
	public static final String BUTTON_ENTER = "button_enter";
	public static final String BUTTON_RECOVERY = "button_code_recovery";
	public static final String BUTTON_RECOVERY_LONG = "button_code_recovery_long";

	private Drawable[] mBackgrounds;
	private int mColor;
	private Drawable mTextBackground;
	/**
	 * Has three slots, and load fills every one of them from the same button_background entry.
	 */
	private Drawable[] mButtonBackground;
	/**
	 * Indexed by CANCEL, ENTER, RECOVERY and RECOVERY_LONG (0 to 3), so these constants must stay
	 * within the four slots that load allocates.
	 */
	private Drawable[] mButtons;

	public static final int CANCEL = 0;
	public static final int ENTER = 1;
	public static final int RECOVERY = 2;
	public static final int RECOVERY_LONG = 3;
	public static final int INDEX = 2;

	public PasswordTheme(ThemeManager tm) throws Exception {
		super(tm);
	}

	public void setBackground(Drawable[] background) {
		mBackgrounds = background;
	}

	public Drawable[] getBackground() {
		return mBackgrounds;
	}

	public void setTextBackground(Drawable textBackground) {
		mTextBackground = textBackground;
	}
	public Drawable getTextBackground() {
		return mTextBackground;
	}

	public void setButtonBackground(Drawable[] mButtonBackground) {
		this.mButtonBackground = mButtonBackground;
	}

	public Drawable[] getButtonBackground() {
		return mButtonBackground;
	}

	/**
	 * Needs load or setBackground to have supplied at least two entries, with portrait at index 0
	 * and landscape at index 1.
	 */
	public Drawable getPortraitBackground() {
		return mBackgrounds[0];
	}

	public Drawable getLandscapeBackground() {
		return mBackgrounds[1];
	}

	public void setButtons(Drawable[] buttons) {
		mButtons = buttons;
	}
	
	public Drawable[] getButtons(){
		return mButtons;
	}

	public void setTextColor(int mColor) {
		this.mColor = mColor;
	}
	
	public int getTextColor(){
		return mColor;
	}

	@Override
	public int load() throws ThemeException {
		mColor = getColor(TEXT_COLOR);

		mBackgrounds = new Drawable[2];
		mBackgrounds[0] = getDrawable(BACKGROUND_PORTRAIT);
		mBackgrounds[1] = getDrawable(BACKGROUND_LANDSCAPE);

		mButtonBackground = new Drawable[3];
		// The loop takes its count from the array length, so resizing the allocation above is the
		// only change needed to get more copies.
		for (int i = 0; i < mButtonBackground.length; i++)
			mButtonBackground[i] = getDrawable(BUTTON_BACKGROUND);

		mButtons = new Drawable[4];
		mButtons[CANCEL] = getDrawable(BUTTON_CANCEL);
		mButtons[ENTER] = getDrawable(BUTTON_ENTER);
		mButtons[RECOVERY] = getDrawable(BUTTON_RECOVERY);
		mButtons[RECOVERY_LONG] = getDrawable(BUTTON_RECOVERY_LONG);

		mTextBackground = getDrawable(EDITTEXT_BACKGROUND);

		// Reaching this line means nothing threw, and the 0 returned is the value
		// AppLockerThemeManager needs before it caches the theme.
		return 0;
	}

}
