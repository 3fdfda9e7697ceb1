/*
 * Lock screen showing an image. The image is either a built-in asset, from this app or a theme
 * package, or a gallery file, and LoadImageTask decodes it off the UI thread. Outside preview
 * mode, taps on text_view2 count toward LockContent to unlock. A tap on the image resets the count
 * and records a failed try, and a timer of Time seconds disarms text_view2. In preview mode no tap
 * listeners or timer are set, and Back only closes.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.utils.BitmapUtil;
import com.mivavan.applocker.utils.L;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class ImageUnlockActivity extends UnlockActivity implements
		View.OnClickListener {

	private Boolean mPreview;
	long mClickCount = 0;
	private ImageView mImageView1;
	private int mTryCount = 0;

	/**
	 * show preview a image lock screen
	 * 
	 * @param caller
	 * @param app
	 * @param previewMode
	 */
	public static void startActivity(Activity caller, App app,
			boolean previewMode) {
		Intent i = new Intent(caller, ImageUnlockActivity.class);
		// These keys are the ones onCreate reads back.
		i.putExtra("_pm", previewMode);
		i.putExtra("_app", app);
		caller.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_image_screen_unlock);
		mPreview = getIntent().getBooleanExtra("_pm", false);
		mApp = getIntent().getParcelableExtra("_app");
		// Without these listeners a preview can neither unlock nor count tries.
		if (!mPreview) {
			findViewById(R.id.image_view).setOnClickListener(this);
			findViewById(R.id.text_view2).setOnClickListener(this);
		}
		mImageView1 = (ImageView) findViewById(R.id.image_view);
		// The bitmap is decoded in doInBackground and set on the view in onPostExecute, which runs
		// on the UI thread.
		new LoadImageTask().execute((Void) null, null);

		// A Time of 0 or 1 starts no countdown, so text_view2 stays active.
		if (mApp.Time > 1 && !mPreview) {
			startCountDown(mApp.Time);
		}
	}

	@Override
	public void onBackPressed() {
		if (mPreview) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_view2) {
			mClickCount++;
			if (mClickCount >= Integer.parseInt(mApp.LockContent)) {
				unlock(mApp);
				finish();
			}
		} else if (id == R.id.image_view) {
			// Because the image resets the count, the taps on text_view2 must come in one unbroken
			// run.
			mClickCount = 0;
			mTryCount++;
			checkLaunchLauncher(mTryCount, mApp);
		}
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays null when decoding fails or ImageExtraInfo matches neither source, so the view
		 * gets no bitmap.
		 */
		Bitmap bm = null;

		@Override
		protected Void doInBackground(Void... params) {
			App app = mApp;
			try {
				// An empty path falls back to the bundled "images/image_3.jpg". This is written
				// into mApp itself.
				if (app.ImagePath.length() == 0) {
					app.ImagePath = "images/image_3.jpg";
				}
				if (app.ImageExtraInfo == App.IMAGE_SRC_BUILDIN) {
					// The theme package's assets are used only when a package is named and a theme
					// is in use. Otherwise this app's own assets are read.
					if (!TextUtils.isEmpty(app.ImagePkg)
							&& AppLockerThemeManager.getInstance(
									getApplicationContext()).isUsingTheme()) {
						Context context = getApplicationContext()
								.createPackageContext(app.ImagePkg,
										Context.CONTEXT_IGNORE_SECURITY);
						bm = BitmapUtil.fromAssets(context.getAssets(),
								app.ImagePath);
					} else {
						bm = BitmapUtil.fromAssets(getAssets(), app.ImagePath);
					}
				} else if (app.ImageExtraInfo == App.IMAGE_SRC_GALLERY) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Subsampling by 3 makes the decoder return a smaller bitmap than the full
					// file, which limits memory use.
					options.inSampleSize = 3;
					bm = BitmapFactory.decodeFile(app.ImagePath, options);
				}
			} catch (Throwable e) {
				// Catching Throwable also covers errors such as running out of memory, which leave
				// bm null instead of ending the app.
				L.e(e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mImageView1.setImageBitmap(bm);
		}
	}

	private void startCountDown(int time) {
		final int timeInMili = time * 1000;
		int tick = Math.max(time - 2, 1) * 1000;

		new CountDownTimer(timeInMili, tick) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// After Time seconds text_view2 ignores taps, so the unlock taps must land within
				// that window.
				findViewById(R.id.text_view2).setOnClickListener(null);
			}
		}.start();
	}

}
