/*
 * Black-screen lock. The app and the lock method come from intent extras, and only BLACK_SCREEN
 * wires the two text views. Taps on text_view2 count toward the number in LockContent, while a tap
 * on text_view1 resets the count and reports a failed try to checkLaunchLauncher.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.os.Bundle;
import android.view.View;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class DialogUnlockActivity extends UnlockActivity implements
		View.OnClickListener {

	private LockMethod mLockMethod;
	private long mClickCount = 0;
	private int mTryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		if (mConfig.isShowWallpaper()) {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		}
		setContentView(R.layout.blackscreen_unlock_activity);
		mApp = getIntent().getParcelableExtra("_app");
		// A missing "_lock_method" extra falls back to BLACK_SCREEN.
		mLockMethod = LockMethod.getMethod(getIntent().getIntExtra(
				"_lock_method", LockMethod.BLACK_SCREEN.getType()));
		if (mLockMethod == LockMethod.BLACK_SCREEN) {
			findViewById(R.id.text_view2).setOnClickListener(this);
			findViewById(R.id.text_view1).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.text_view2) {
			mClickCount++;
			// LockContent is parsed as a decimal tap count; with "3", the third tap unlocks and
			// closes.
			if (mClickCount >= Integer.parseInt(mApp.LockContent)) {
				unlock(mApp);
				finish();
			}
		} else if (v.getId() == R.id.text_view1) {
			mClickCount = 0;
			mTryCount++;
			checkLaunchLauncher(mTryCount, mApp);
		}
	}

}
