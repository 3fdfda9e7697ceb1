/*
 * Pattern lock screen. When themes are on it styles itself from the chosen PatternTheme, and it
 * shows the locked app. Each drawn pattern is turned into a string by LockPatternUtils and
 * compared with LockContent. A match unlocks and closes. A miss counts a try, shows the pattern as
 * wrong and clears it one second later, unless the user has begun another. mShouldBeClear ties the
 * listener callbacks to that delayed clear.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.theme.PatternTheme;
import com.mivavan.common.utils.LocaleUtil;

import java.util.List;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.lockpattern.LockPatternUtils;
import vn.bribevik.lib.widget.lockpattern.LockPatternView;

public class PatternUnlockActivity extends UnlockActivity {

	private LockPatternView mLockPatternView;
	/**
	 * Set on a wrong pattern and reset when a pattern starts or gains a cell. The delayed clear
	 * therefore only wipes a pattern the user has not touched since.
	 */
	protected boolean mShouldBeClear = false;
	AppLockerThemeManager mThemeManager;
	/**
	 * Failed pattern tries for this instance, passed to checkLaunchLauncher on each miss.
	 */
	protected int mTryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mThemeManager = AppLockerThemeManager.getInstance(getApplicationContext());
		boolean isUsingTheme = mThemeManager.isUsingTheme();
		PatternTheme theme = null;
		if (isUsingTheme) {
			theme = (PatternTheme) mThemeManager
					.getChosenTheme(PatternTheme.class);
			// The wallpaper theme is set before super.onCreate and setContentView so the window
			// picks it up. Only with themes on is a PatternTheme loaded.
			if (AppConfiguration.getInstance(this).isShowWallpaper()) {
				setTheme(android.R.style.Theme_Wallpaper);
			}
		}else{
			if (AppConfiguration.getInstance(this).isShowWallpaper()) {
				setTheme(android.R.style.Theme_Wallpaper);
			}
		}
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_pattern_unlock);
		mApp = getIntent().getParcelableExtra("_app");

		// show app info
		if (mApp != null) {
			TextView appInfoView = (TextView) findViewById(R.id.locked_app_info);
			appInfoView.setText(mApp.getName());
			appInfoView.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(mApp.getIcon()), null, null, null);
		}
		((TextView) findViewById(R.id.pattern_text_hint)).setText(mApp.LockHint);
		mLockPatternView = (LockPatternView) findViewById(R.id.text_view1);

		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		// Stealth mode follows the configured invisible-pattern setting.
		mLockPatternView.setInStealthMode(mConfig.isPatternInvisible());
		mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			public void onPatternStart() {
				mShouldBeClear = false;
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// The string form of the drawn cells is what gets compared with LockContent.
				String t = LockPatternUtils.patternToString(pattern);
				if (t.equals(mApp.LockContent)) {
					unlock(mApp);
					finish();
				} else {
					mTryCount++;
					checkLaunchLauncher(mTryCount, mApp);
					mShouldBeClear = true;
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// The Handler binds to the current thread's looper, so the clear runs on the
					// same thread 1000 ms later.
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable() {

						public void run() {
							// For example, after a wrong pattern, if the user starts drawing
							// within the second, onPatternStart sets the flag false and the new
							// pattern is kept.
							if (mShouldBeClear) {
								mLockPatternView.clearPattern();
							}
						}
					}, 1000);
				}
			}

			public void onPatternCleared() {

			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
				mShouldBeClear = false;
			}
		});

		// Styling is applied only when themes are on and a PatternTheme was returned.
		if (isUsingTheme && theme != null) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			Drawable d;
			// Orientation is judged by comparing the display's width and height, as on the
			// password screen.
			if (width < height) {
				d = theme.getPortraitBackground();
			} else {
				d = theme.getLandscapeBackground();
			}
			// With wallpaper shown, the theme background is skipped so the wallpaper stays
			// visible.
			if (d != null && !mConfig.isShowWallpaper()) {
				((LinearLayout) findViewById(R.id.layout_pattern))
						.setBackgroundDrawable(d);
			}
			ImageButton button_cancel = (ImageButton) findViewById(R.id.button_cancel);
			ImageButton button_code_recovery = (ImageButton) findViewById(R.id.button_code_recovery);
			Drawable[] buttons = theme.getButtonBackground();
			// This screen has two themed buttons, read in the order cancel, then recovery. A null
			// array or empty first entry keeps the layout's look.
			if (buttons != null && buttons[0] != null) {
				button_cancel.setBackgroundDrawable(buttons[0]);
				button_code_recovery.setBackgroundDrawable(buttons[1]);
			}
			Drawable[] ds = theme.getButtons();
			// Icons follow the same cancel-then-recovery order and are replaced only when the
			// first is present.
			if (ds != null && ds[0] != null) {
				button_cancel.setImageDrawable(ds[0]);
				button_code_recovery.setImageDrawable(ds[1]);
			}

			Bitmap[] bms = theme.getPatternComponents();
			// The pattern view's bitmaps are replaced only when the theme supplies a first one.
			if (bms != null && bms[0] != null) {
				mLockPatternView.setBitmaps(bms);
			}

			int color = theme.getTextColor();
			// A color of 0 is treated as unset, which keeps the layout's own text colors.
			if (color != 0) {
				TextView tv1 = (TextView) findViewById(R.id.title);
				tv1.setTextColor(color);
				TextView tv2 = (TextView) findViewById(R.id.pattern_text_hint);
				tv2.setTextColor(color);
			}
		}
	}

}
