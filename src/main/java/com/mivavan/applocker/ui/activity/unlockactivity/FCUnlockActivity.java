/*
 * Presents the lock as a crash dialog naming the locked app. Tapping the message text as many
 * times as LockContent says unlocks and closes. The Force close button and cancelling the dialog
 * both go to the launcher. When Time is above one second, a timer removes the text's click
 * listener after Time seconds, so later taps no longer count.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class FCUnlockActivity extends UnlockActivity {

	/**
	 * Taps on the dialog message so far; nothing in this class resets it.
	 */
	long mClickCount = 0;
	private AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.blackscreen_unlock_activity);
		mApp = getIntent().getParcelableExtra("_app");
		buildLocker();
	}

	void buildLocker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);

		final TextView text = (TextView) getLayoutInflater().inflate(
				R.layout.dialog_force_close, null);
		builder.setView(text);

		builder.setTitle(R.string.fc_dialog_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		text.setText(getString(R.string.fc_dialog_message, mApp.getName(),
				mApp.getPackage()));
		text.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mClickCount++;
				if (mClickCount >= Integer.parseInt(mApp.LockContent)) {
					unlock(mApp);
					// The dialog is dismissed before finish so its window is not left behind the
					// closing activity.
					mDialog.dismiss();
					finish();
				}
			}
		});

		builder.setNeutralButton(getString(R.string.force_close),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						activateLauncher();
					}
				});

		// Cancelling, for example with Back, ends the same way as the Force close button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				activateLauncher();
			}
		});

		mDialog = builder.create();
		mDialog.show();

		if (mApp.Time > 1) {
			startCountDown(mApp.Time, text);
		}
	}

	private void startCountDown(int time, final View view) {
		// Time is in seconds; for example, 5 gives a 5000 ms run with a 3000 ms tick. Ticks do
		// nothing, and only onFinish has an effect.
		final int timeInMili = time * 1000;
		int tick = Math.max(time - 2, 1) * 1000;

		new CountDownTimer(timeInMili, tick) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				view.setOnClickListener(null);
			}
		}.start();
	}
}
