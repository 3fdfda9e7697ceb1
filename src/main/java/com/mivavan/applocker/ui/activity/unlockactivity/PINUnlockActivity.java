package com.mivavan.applocker.ui.activity.unlockactivity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.theme.PinTheme;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

/**
 * PIN unlock screen: the PIN is typed on the on-screen keypad and compared with the app's
 * LockContent, as PasswordUnlockActivity does with a password.
 */
public class PINUnlockActivity extends UnlockActivity {

	/** In PinTheme's order: digits 0-9, clear, delete, cancel, enter, recovery. */
	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
			R.id.button_clear, R.id.button_back, R.id.button_cancel, R.id.button_ok,
			R.id.button_code_recovery };

	private EditText mEditPin;
	AppLockerThemeManager manager;
	private int mTryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in PasswordUnlockActivity, the theme is set before the views are built.
		manager = AppLockerThemeManager.getInstance(getApplicationContext());
		boolean isUsingTheme = manager.isUsingTheme();
		PinTheme theme = null;
		if (isUsingTheme) {
			theme = (PinTheme) manager.getChosenTheme(PinTheme.class);
		}
		if (AppConfiguration.getInstance(this).isShowWallpaper()) {
			setTheme(android.R.style.Theme_Wallpaper);
		}
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_pin_unlock);
		mApp = getIntent().getParcelableExtra("_app");

		// show app info
		if (mApp != null) {
			TextView appInfoView = (TextView) findViewById(R.id.locked_app_info);
			appInfoView.setText(mApp.getName());
			appInfoView.setCompoundDrawablesWithIntrinsicBounds(
					new BitmapDrawable(mApp.getIcon()), null, null, null);
		}
		((TextView) findViewById(R.id.text_hint)).setText(mApp.LockHint);

		// Digits come only from the keypad below, and are masked.
		mEditPin = (EditText) findViewById(R.id.edit_pin);
		mEditPin.setInputType(InputType.TYPE_NULL);
		mEditPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mEditPin.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Auto-unlock: a match unlocks at once; a PIN as long as the right one or longer
				// that does not match counts a try.
				if (s != null && mConfig.isAutoUnlock() && mApp.LockContent != null) {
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

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		for (int id : KEYS)
			findViewById(id).setOnClickListener(this);

		if (isUsingTheme && theme != null) {
			Display display = getWindowManager().getDefaultDisplay();
			Drawable d = display.getWidth() < display.getHeight() ? theme.getPortraitBackground()
					: theme.getLandscapeBackground();
			// When the wallpaper is shown, it takes precedence over the theme background.
			if (d != null && !mConfig.isShowWallpaper()) {
				findViewById(R.id.top_view).setBackgroundDrawable(d);
			}
			d = theme.getTextBackground();
			if (d != null) {
				mEditPin.setBackgroundDrawable(d);
			}
			Drawable[] backgrounds = theme.getButtonsBackground();
			Drawable[] buttons = theme.getButtons();
			for (int i = 0; i < KEYS.length; i++) {
				Button key = (Button) findViewById(KEYS[i]);
				if (backgrounds[i] != null)
					key.setBackgroundDrawable(backgrounds[i]);
				// A theme's key image takes the place of the key's text.
				if (buttons[i] != null) {
					key.setText(null);
					key.setCompoundDrawablesWithIntrinsicBounds(null, buttons[i], null, null);
				}
			}
			int color = theme.getTextColor();
			// A color of 0 is treated as no theme color, and the layout colors are kept.
			if (color != 0) {
				((TextView) findViewById(R.id.title)).setTextColor(color);
				((TextView) findViewById(R.id.text_hint)).setTextColor(color);
			}
		}
	}

	public void onClick(View v) {
		String t = mEditPin.getText().toString();
		for (int digit = 0; digit <= 9; digit++) {
			if (v.getId() == KEYS[digit]) {
				mEditPin.setText(t + digit);
				return;
			}
		}
		if (v.getId() == R.id.button_back) {
			if (t.length() > 0)
				mEditPin.setText(t.substring(0, t.length() - 1));
		} else if (v.getId() == R.id.button_clear) {
			mEditPin.setText("");
		} else if (v.getId() == R.id.button_ok) {
			if (t.equals(mApp.LockContent)) {
				unlock(mApp);
				finish();
			} else {
				mTryCount++;
				checkLaunchLauncher(mTryCount, mApp);
			}
		} else {
			// Cancel and recovery go to the base class handler.
			super.onClick(v);
		}
	}
}
