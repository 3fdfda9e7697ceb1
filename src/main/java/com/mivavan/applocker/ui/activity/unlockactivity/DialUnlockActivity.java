/*
 * Shows a dialog-styled list of apps from the "APPS" intent extra. Tapping one marks it unlocked
 * through UnlockActivity and starts it in a new task. An empty list shows a notice and closes at
 * once. With no "APPS" extra the full-screen theme is used, and Back goes to the launcher instead
 * of just closing.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.ui.adapter.SimpleAppAdapter;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class DialUnlockActivity extends UnlockActivity implements AdapterView.OnItemClickListener {

	/**
	 * Null when the intent carried no "APPS" extra, which onBackPressed checks.
	 */
	private ArrayList<App> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_unlock_activity);
		LocaleUtil.setLocale(this);

		mData = getIntent().getParcelableArrayListExtra("APPS");
		if (mData != null) {
			setTheme(android.R.style.Theme_Dialog);
			// An empty list has nothing to pick, so the activity closes before any list view is
			// set up.
			if (mData.size() <= 0) {
				Toast.makeText(
						this,
						"Advanced App Locker: No app is configured to launch from dial pad.",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				ListView listview = (ListView) findViewById(R.id.list);
				listview.setAdapter(new SimpleAppAdapter(this, mData));
				listview.setOnItemClickListener(this);
			}
		} else {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		final App app = (App) parent.getItemAtPosition(pos);
		launchApps(app);
	}

	private void launchApps(App app) {
		// mark as unlocked
		unlock(app);
		// Stored in the shared configuration right after unlock and before the app is started.
		mConfig.mLastResumingPkg = app.getPackage();

		// launch app
		Intent launch = null;
		// This package itself is started through the main activity class held by the
		// configuration, not through a package manager lookup.
		if (app.getPackage().equals(getPackageName())) {
			launch = new Intent(this, mConfig.getMainActivityClass());
		} else {
			launch = getPackageManager().getLaunchIntentForPackage(
					app.getPackage());
		}
		// getLaunchIntentForPackage returns null for packages with no launcher entry, which gets a
		// toast instead of a start.
		if (launch == null) {
			(Toast.makeText(this, R.string.unlaunchable_package,
					Toast.LENGTH_SHORT)).show();
		} else {
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
		}
		// Runs whether or not a launch happened, so a failed launch still closes the picker.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mData != null) {
			finish();
		} else {
			activateLauncher();
		}
	}
}
