/*
 * Shows a screen whose email button reads the locked app info from the app configuration and hands
 * it to the inherited code-recovery request of the unlock screen.
 */
package com.mivavan.applocker.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.ui.activity.unlockactivity.UnlockActivity;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

public class ActivitySendEmail extends UnlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before inflating the layout so its strings use the chosen locale.
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_send_email);

		findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App unlockTo = AppConfiguration.getInstance(
						getApplicationContext()).getLockerLockInfo();
				requestCodeRecovery(unlockTo);
			}
		});
	}
}
