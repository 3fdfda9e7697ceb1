/*
 * Holds what a PIN keypad screen draws: the text colour, portrait and landscape backgrounds, a
 * text field background, and per-key button images with their backgrounds. load reads each of
 * these by name through the inherited getDrawable and getColor into fixed slots. Each digit goes
 * at its own value, and the action keys go at the CLEAR through RECOVERY constants. The text field
 * style, size and colour can only be set through their setters and stay 0 until then.
 */
package com.mivavan.applocker.theme;

import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;

public class PinTheme extends CustomizedTheme{
	

	private static final String BACKGROUND_LANDSCAPE = "background_landscape";
	private static final String BACKGROUND_PORTRAIT = "background_portrait";
	public static final String TEXT_COLOR = "text_color";
	private static final String EDITTEXT_BACKGROUND = "text_background";
	
	private static final String BUTTON_BACKGROUND = "button_background";
	
	public static final String BUTTON_0 = "button_0";
	public static final String BUTTON_1 = "button_1";
	public static final String BUTTON_2 = "button_2";
	public static final String BUTTON_3 = "button_3";
	public static final String BUTTON_4 = "button_4";
	public static final String BUTTON_5 = "button_5";
	public static final String BUTTON_6 = "button_6";
	public static final String BUTTON_7 = "button_7";
	public static final String BUTTON_8 = "button_8";
	public static final String BUTTON_9 = "button_9";
	public static final String BUTTON_CLEAR = "button_clear";
	public static final String BUTTON_DELETE = "button_delete";
	public static final String BUTTON_CANCEL = "button_cancel";
	public static final String BUTTON_ENTER = "button_enter";
	public static final String BUTTON_RECOVERY = "button_code_recovery";

    public static final String BUTTON_RECOVERY_LONG = "button_code_recovery_long";
    /**
     * Twelve is the count of digits 0 to 9 plus CLEAR and DELETE, which fill indexes 0 through 11;
     * CANCEL, ENTER and RECOVERY lie beyond it at 12 to 14.
     */
    public static final int BUTTON_AMOUNT = 12;

	private int mColor;
	private Drawable[] mBackgrounds;
	private Drawable mTextBackground;
	
	private int mTextFieldStyle = 0;
	private int mTextFieldSize = 0;
	private int mTextFieldColor = 0;
	
	/**
	 * Stays null until load or setButtons runs; load gives it 15 slots, one for each index from 0
	 * up to RECOVERY.
	 */
	private Drawable[] mButtons = null;
	private Drawable[] mButtonsBackground;
	
	
	
	public static final int INDEX = 1;
	/**
	 * These indexes address both mButtons and mButtonsBackground, so each one must stay below the
	 * 15 slots that load allocates.
	 */
	public static final int CANCEL = 12;
	public static final int ENTER = 13;
	public static final int RECOVERY = 14;
	public static final int CLEAR = 10;
	public static final int DELETE = 11;
	
	public PinTheme(ThemeManager tm) throws Exception {
		super(tm);
	}

	
	public void setTextFieldStyle(int style){
		mTextFieldStyle = style;
	}
	public int getTextFieldStyle() {
		return mTextFieldStyle;
	}
	
	public void setTextFieldSize(int size){
		mTextFieldSize = size;
	}
	public int getTextFieldSize(){
		return mTextFieldSize;
	}
	
	public void setTextFieldColor(int color){
		mTextFieldColor = color;
	}
	public int getTextFieldColor(){
		return mTextFieldColor;
	}
	
	public void setButtons(Drawable[] buttons){
		mButtons = buttons;
	}
	public Drawable[] getButtons(){
		return mButtons;
	}

	public void setButtonsBackground(Drawable[] backgrounds){
		mButtonsBackground = backgrounds;
	}
	public Drawable[] getButtonsBackground(){
		return mButtonsBackground;
	}
	
	public void setTextBackground(Drawable bg){
		mTextBackground= bg;
	}

	public Drawable getTextBackground() {
		return mTextBackground;
	}


	public void setBackground(Drawable[] mBackground) {
		mBackgrounds = mBackground;
	}
	
	public Drawable[] getBackground(){
		return mBackgrounds;
	}

	/**
	 * Both orientation getters read the two-slot array from load, and they throw
	 * NullPointerException if called before load or setBackground.
	 */
	public Drawable getPortraitBackground() {
		return mBackgrounds[0];
	}
	
	public Drawable getLandscapeBackground(){
		return mBackgrounds[1];		
	}
	
	public void setTextColor(int mColor) {
		this.mColor = mColor;
	}
	
	public int getTextColor() {
		return mColor;
	}

	@Override
	public int load() throws ThemeException {
		mBackgrounds = new Drawable[2];
		mBackgrounds[0] = getDrawable(BACKGROUND_PORTRAIT);
		mBackgrounds[1] = getDrawable(BACKGROUND_LANDSCAPE);
		
		// Fifteen backgrounds, one for each button slot, all read from the same button_background
		// entry.
		mButtonsBackground = new Drawable[15];
		for (int i = 0; i < mButtonsBackground.length; i++)
			mButtonsBackground[i] = getDrawable(BUTTON_BACKGROUND);
		
		mColor = getColor(TEXT_COLOR);
		
		mButtons = new Drawable[15];
		// Each digit image sits at the index equal to its digit, for example button_7 at
		// mButtons[7], so a key's image can be found from its number.
		mButtons[0] = getDrawable(BUTTON_0);
		mButtons[1] = getDrawable(BUTTON_1);
		mButtons[2] = getDrawable(BUTTON_2);
		mButtons[3] = getDrawable(BUTTON_3);
		mButtons[4] = getDrawable(BUTTON_4);
		mButtons[5] = getDrawable(BUTTON_5);
		mButtons[6] = getDrawable(BUTTON_6);
		mButtons[7] = getDrawable(BUTTON_7);
		mButtons[8] = getDrawable(BUTTON_8);
		mButtons[9] = getDrawable(BUTTON_9);
		mButtons[CLEAR] = getDrawable(BUTTON_CLEAR);
		mButtons[DELETE] = getDrawable(BUTTON_DELETE);

		// The action keys use the named constants; for example, button_enter lands at ENTER, which
		// is index 13.
		mButtons[CANCEL] = getDrawable(BUTTON_CANCEL);
		mButtons[ENTER] = getDrawable(BUTTON_ENTER);
		mButtons[RECOVERY] = getDrawable(BUTTON_RECOVERY);
		
		mTextBackground = getDrawable(EDITTEXT_BACKGROUND);
		// Returning 0 here is what AppLockerThemeManager checks before it caches this theme.
		return 0;
	}

}
