/*
 * Runs first-time setup in three steps. ScanAppTask writes every installed package into the app
 * database in one transaction, creates an activated default profile and opens
 * AddDefaultAppActivity with the preset packages found. The picked apps come back in
 * onActivityResult. VerifyDBTask then prunes stale database entries and adds the picked apps to
 * that profile. The fields mProfile, mLockedApps and mPreLockCount carry state between these
 * steps, so the verify step relies on the scan having set mProfile. The close button then leads on
 * to the setup wizard.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalritro.ad.R;

public class AppScanActivity extends Activity {

	/**
	 * Number of apps picked in the add-apps screen; zero means nothing is added to the profile,
	 * and it is the count shown at the end.
	 */
	private int mPreLockCount = 0;
	private TextView mScanText;
	private Button mButtonClose;
	private DataHelper mHelper;
	/**
	 * Default profile created after the scan and read later by VerifyDBTask when adding the picked
	 * apps.
	 */
	private Profile mProfile;
	/**
	 * Replaced, not merged, by the APPS extra on a successful result.
	 */
	private ArrayList<App> mLockedApps = new ArrayList<App>();
	private ProgressBar mProgress;

	/**
	 * Request code for the add-apps screen; onActivityResult does not check it and reacts to any
	 * result.
	 */
	private static final int ADD_APPS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_scan_app);
		mScanText = (TextView) findViewById(R.id.scan_apps);
		mScanText.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mProgress.setMax(100);

		mButtonClose = (Button) findViewById(R.id.button_close);
		mButtonClose.setVisibility(View.GONE);
		mButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				Intent intt = new Intent(AppScanActivity.this,
						SetupWizardActivity.class);
				startActivity(intt);
				finish();
			}
		});
		mHelper = DataHelper.getInstance(getApplicationContext());

		new ScanAppTask(getApplicationContext()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK keeps the previous list and count, so nothing is added,
		// but the verify task still runs.
		switch (resultCode) {
		case RESULT_OK:
			mLockedApps = data.getParcelableArrayListExtra("APPS");
			mPreLockCount = mLockedApps.size();
			break;
		default:
			break;
		}
		new VerifyDBTask(getApplicationContext()).execute();
	}

	class ScanAppTask extends AsyncTask<Void, Integer, Integer> {
		private Context mContext;
		private int mAppCount;
		private List<String> mPkgs;

		public ScanAppTask(Context c) {
			mContext = c;
			String[] pkgs = c.getResources().getStringArray(
					R.array.pre_lock_packages);
			mPkgs = new ArrayList<String>(Arrays.asList(pkgs));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reset so a fresh scan starts with no picked apps counted.
			mPreLockCount = 0;
			mProgress.setVisibility(View.VISIBLE);
			mScanText.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			PackageManager pm = getPackageManager();
			List<PackageInfo> pkgs = pm.getInstalledPackages(0);
			mAppCount = pkgs.size();
			int index = 0;

			// All inserts share one transaction; if any insert throws, ending without
			// setTransactionSuccessful rolls them all back and the scan flag below is never set.
			mHelper.getDatabase().beginTransaction();
			try {
				for (PackageInfo pkg : pkgs) {
					String packageName = pkg.packageName;
					String versionName = pkg.versionName;
					// Falls back to the package name when the package has no applicationInfo.
					String name = packageName;
					App app = new App();
					app.setPackage(packageName);
					app.setVersion(versionName);

					if (pkg.applicationInfo != null) {
						Drawable drawable = pkg.applicationInfo.loadIcon(pm);
						// Only bitmap-backed icons are stored; other drawable types leave the icon
						// unset.
						if (drawable instanceof BitmapDrawable) {
							app.setIcon(((BitmapDrawable) drawable).getBitmap());
						}
						name = pkg.applicationInfo.loadLabel(pm).toString();
					}
					app.setName(name);
					mHelper.insertApplication(app);
					publishProgress(++index);
				}
				mHelper.getDatabase().setTransactionSuccessful();
			} finally {
				mHelper.getDatabase().endTransaction();
			}

			AppConfiguration.getInstance(getApplicationContext()).setAppScan(
					true);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int current = values[0];
			mScanText.setText(mContext.getString(R.string.scan_apps,
					String.format("%d of %d", current, mAppCount)));
			// Integer percent of packages processed, e.g. 37 of 150 gives 3700 / 150 = 24.
			mProgress.setProgress(current * 100 / mAppCount);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			mProgress.setVisibility(View.GONE);
			mScanText.setText(mContext.getString(R.string.scan_apps, "done"));
			setupDefaultAppSetLock();
		}

		/**
		 * Builds the default profile from credential and hint strings in resources and stores it
		 * with its database id. It then offers the preset packages that have rows in the scanned
		 * data.
		 */
		private void setupDefaultAppSetLock() {
			Bitmap bMap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_app);
			String defPIN = getString(R.string.def_PIN_content);
			String pinHint = getString(R.string.def_PIN_hint_content);
			String defPass = getString(R.string.def_pass_content);
			String passHint = getString(R.string.def_pass_hint_content);
			String defPattern = getString(R.string.def_pattern_content);
			String patternHint = getString(R.string.def_pattern_hint_content);
			String dialNumber = getString(R.string.def_dial_number);
			Profile profile = new Profile(defPIN, pinHint, defPass, passHint,
					defPattern, patternHint, dialNumber);
			profile.setName("Default");
			profile.setIcon(bMap);
			profile.setIsActivated(true);
			// The insert returns a long row id, narrowed to int for the profile.
			profile.setId((int) mHelper.insertProfile(profile));
			mProfile = profile;

			// show add apps screen
			ArrayList<App> list = new ArrayList<App>();
			for (String packgeName : mPkgs) {
				App app = mHelper.getApp(packgeName);
				// Preset packages that are not installed have no row and are left out.
				if (app != null) {
					list.add(app);
				}
			}
			Intent intent = new Intent(getApplicationContext(),
					AddDefaultAppActivity.class);
			intent.putParcelableArrayListExtra("APPS", list);
			// The picker's answer arrives in onActivityResult, which starts VerifyDBTask.
			startActivityForResult(intent, ADD_APPS);
		}
	}

	/**
	 * Removes database entries whose App reports they should be removed, then attaches the picked
	 * apps to the default profile.
	 */
	class VerifyDBTask extends AsyncTask<Void, Object, Void> {
		private Context mContext;

		public VerifyDBTask(Context c) {
			mContext = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<App> apps = mHelper.getAllApps();
			for (App info : apps) {
				if (info.shouldBeRemoved(mContext)) {
					mHelper.removeApp(info.getPackage());
				}
			}

			// Skipped when nothing was picked or the picker returned no OK result.
			if (mPreLockCount != 0) {
				for (App app : mLockedApps) {
					mHelper.addApplicationIntoProfile(mProfile, app);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgress.setVisibility(View.GONE);
			setResult(RESULT_OK);

			// Reports how many apps were picked for locking, e.g. 3 picked apps show a count of 3.
			mScanText.setText(getString(R.string.app_locked_count,
					mPreLockCount));
			mButtonClose.setVisibility(View.VISIBLE);
		}
	}
}
