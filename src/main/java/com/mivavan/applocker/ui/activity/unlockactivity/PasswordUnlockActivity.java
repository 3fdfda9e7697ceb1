/*
 * Password lock screen. When themes are on, it applies the chosen PasswordTheme's backgrounds,
 * button art and text color, and it shows the locked app's name and icon. Typed text unlocks when
 * it equals LockContent. This is checked as the user types when auto-unlock is on, or when OK is
 * pressed. Each miss raises mTryCount and calls checkLaunchLauncher, and other clicks are passed
 * to UnlockActivity.onClick.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.theme.PasswordTheme;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class PasswordUnlockActivity extends UnlockActivity {

	private EditText mEditPassWord;
	AppLockerThemeManager manager;
	/**
	 * Failed tries for this instance, shared by the text watcher and the OK button.
	 */
	private int mTryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		manager = AppLockerThemeManager.getInstance(getApplicationContext());
		boolean isUsingTheme = manager.isUsingTheme();
		PasswordTheme theme = null;
		// The wallpaper theme is set before super.onCreate and setContentView so the window picks
		// it up. Only with themes on is a PasswordTheme loaded.
		if (isUsingTheme) {
			theme = (PasswordTheme) manager
					.getChosenTheme(PasswordTheme.class);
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
		setContentView(R.layout.activity_password_unlock);
		mApp = getIntent().getParcelableExtra("_app");

		// show app info
		if (mApp != null) {
			TextView appInfoView = (TextView) findViewById(R.id.locked_app_info);
			appInfoView.setText(mApp.getName());
			// Puts the app icon to the left of its name.
			appInfoView.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(mApp.getIcon()), null, null, null);
		}
		((TextView) findViewById(R.id.text_hint)).setText(mApp.LockHint);
		mEditPassWord = (EditText) findViewById(R.id.edit_password);
		mEditPassWord.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Auto-unlock checks on every edit. A match unlocks at once. Any text at least as
				// long as the password that does not match counts a try, so against "1234", typing
				// "1235" counts one try and "12356" another.
				if (s != null && mConfig.isAutoUnlock()
						&& mApp.LockContent != null) {
					String t = s.toString();
					if (t.equals(mApp.LockContent)) {
						unlock(mApp);
						finish();
					} else if (t.length() >= mApp.LockContent.length()) {
						mTryCount++;
						checkLaunchLauncher(mTryCount, mApp);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Styling is applied only when themes are on and a PasswordTheme was returned.
		if (isUsingTheme && theme != null) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			Drawable d;
			// Orientation is judged by comparing the display's width and height; for example, 720
			// by 1280 picks the portrait background.
			if (width < height) {
				d = theme.getPortraitBackground();
			} else {
				d = theme.getLandscapeBackground();
			}
			// With wallpaper shown, the theme background is skipped so the wallpaper stays
			// visible.
			if (d != null && !mConfig.isShowWallpaper()) {
				((LinearLayout) findViewById(R.id.password_layout))
						.setBackgroundDrawable(d);
			}
			d = theme.getTextBackground();
			if (d != null) {
				mEditPassWord.setBackgroundDrawable(d);
			}
			ImageButton button_cancel = (ImageButton) findViewById(R.id.button_cancel);
			ImageButton button_ok = (ImageButton) findViewById(R.id.button_ok);
			ImageButton button_code_recovery = (ImageButton) findViewById(R.id.button_code_recovery);
			Drawable[] buttons = theme.getButtonBackground();
			// Only the first entry is checked. The array is read as cancel, OK and recovery, in
			// that order.
			if (buttons[0] != null) {
				button_cancel.setBackgroundDrawable(buttons[0]);
				button_ok.setBackgroundDrawable(buttons[1]);
				button_code_recovery.setBackgroundDrawable(buttons[2]);
			}
			Drawable[] ds = theme.getButtons();
			if (ds[0] != null) {
				button_cancel.setImageDrawable(ds[0]);
				button_ok.setImageDrawable(ds[1]);
				// ds[2] is the portrait recovery icon and ds[3] the landscape one, chosen by the
				// same width and height test as the background.
				if (width < height) {
					button_code_recovery.setImageDrawable(ds[2]);
				} else {
					button_code_recovery.setImageDrawable(ds[3]);
				}
			}
			int color = theme.getTextColor();
			// A color of 0 is treated as unset, which keeps the layout's own text colors.
			if (color != 0) {
				TextView tv1 = (TextView) findViewById(R.id.title);
				tv1.setTextColor(color);
				TextView tv2 = (TextView) findViewById(R.id.text_hint);
				tv2.setTextColor(color);
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			String t = mEditPassWord.getText().toString();
			// The OK button checks whether or not auto-unlock is on. Any miss counts a try,
			// whatever the text's length, unlike the watcher.
			if (t.equals(mApp.LockContent)) {
				unlock(mApp);
				finish();
			} else {
				mTryCount++;
				checkLaunchLauncher(mTryCount, mApp);
			}
		} else {
			// Any other clicked view is handled by UnlockActivity.onClick.
			super.onClick(v);
		}
	}
}
