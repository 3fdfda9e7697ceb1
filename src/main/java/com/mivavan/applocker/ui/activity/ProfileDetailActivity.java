/*
 * Shows one profile taken from the launching intent, with a view switcher holding two pages: two
 * grids that move apps into and out of the profile, and a list of the profile's details. onCreate
 * wires the views, picks tap or long-press handling from the configuration, builds the action bar
 * and then calls fillList to load both grids from the database helper. Moving an app updates the
 * database, the App's own profile list and both adapters together. onActivityResult copies
 * lock-method settings returned by other screens into the profile, then saves it. The toggle
 * button made in setupActionBar is later used by onResume, so setupActionBar must run first.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.adapter.AppAdapter;
import com.mivavan.applocker.ui.adapter.ProfileDetailAdapter;
import com.mivavan.applocker.ui.dialog.TogglableMessageDialog;
import com.mivavan.applocker.utils.L;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.R;

public class ProfileDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Fallback touch count used when a force-close, text or image result carries no "CLICK" extra.
	 */
	private static final int DEFAULT_CLICK_COUNT = 3;
	/**
	 * Request codes from 701 to 707; each one decides which Profile fields onActivityResult fills
	 * from the returned extras.
	 */
	private static final int PIN_SETTING = 701;
	private static final int PASSWORD_SETTING = 702;
	private static final int PATTERN_SETTING = 703;
	private static final int FORCE_CLOSE_SETTING = 704;
	private static final int TEXT_SETTING = 705;
	private static final int IMAGE_SETTING = 706;
	private static final int DIAL_SETTING = 707;

	private AppConfiguration mConfig;
	private DataHelper mHelper;
	private ArrayList<App> mAppList;
	private AppAdapter mLockedAppAdapter;
	private GridView mAddedApps;
	private GridView mUAddedApps;
	private ArrayList<App> mUAppList;
	private AppAdapter mUnLockedAppAdapter;
	/**
	 * Set only in setupActionBar, in both of its branches; onResume calls it without a null check.
	 */
	private ImageButton mToggleButton;
	/**
	 * Both grids share this listener, so the parent's id decides the direction: a tap in the
	 * locked grid takes the app out of the profile, and a tap in the unlocked grid adds it.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getId() == R.id.grid_lock_apps) {
				App app = mLockedAppAdapter.getItem(position);
				removeAppFromProfile(app);
			} else if (parent.getId() == R.id.grid_unlock_apps) {
				App app = mUnLockedAppAdapter.getItem(position);
				addAppToProfile(app);
			}

		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.getId() == R.id.grid_lock_apps) {
				App app = mLockedAppAdapter.getItem(position);
				removeAppFromProfile(app);
			} else if (parent.getId() == R.id.grid_unlock_apps) {
				App app = mUnLockedAppAdapter.getItem(position);
				addAppToProfile(app);
			}
			// The event is not reported as consumed; in long-press mode onCreate sets no item
			// click listener on these grids.
			return false;
		}

	};
	private ProfileDetailAdapter mDetailAdapter;
	private ListView mProfileInfoList;
	private Profile mProfile;
	private ViewSwitcher mSwitcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_profile_details);
		// Ads are set up only when isInvalidLicense reports true.
		if (MainProfileListActivity.isInvalidLicense(this))
			AdUtil.setup(this,
					(LinearLayout) findViewById(R.id.ad_container),
					true);
		mHelper = DataHelper.getInstance(this);
		mConfig = AppConfiguration.getInstance(this);
		mSwitcher = (ViewSwitcher) findViewById(R.id.switcher_profile_detail);
		mAddedApps = (GridView) findViewById(R.id.grid_lock_apps);
		mUAddedApps = (GridView) findViewById(R.id.grid_unlock_apps);
		mProfileInfoList = (ListView) findViewById(R.id.list_profile_detail);

		mAddedApps.setEmptyView(findViewById(R.id.layout_empty_apps_1));
		mUAddedApps.setEmptyView(findViewById(R.id.layout_empty_apps_2));
		// SINGLE_CLICK: apps are moved on a single tap, otherwise on a long press
		if (mConfig.getClickType() == AppConfiguration.SINGLE_CLICK) {
			mUAddedApps.setOnItemClickListener(mItemClickListener);
			mAddedApps.setOnItemClickListener(mItemClickListener);
		} else {
			mUAddedApps.setOnItemLongClickListener(mItemLongClickListener);
			mAddedApps.setOnItemLongClickListener(mItemLongClickListener);
		}
		// Everything below, including the detail adapter and fillList, works on this profile.
		mProfile = getIntent().getParcelableExtra("PROFILE");
		mDetailAdapter = new ProfileDetailAdapter(this, mProfile);
		mProfileInfoList.setAdapter(mDetailAdapter);
		// The detail adapter also handles taps on its own rows.
		mProfileInfoList.setOnItemClickListener(mDetailAdapter);
		setupActionBar();
		findViewById(R.id.btn_profile_apps).setOnClickListener(this);
		findViewById(R.id.btn_profile_details).setOnClickListener(this);
		fillList();

	}

	@SuppressWarnings("unchecked")
	private void addAppToProfile(App app) {
		// The database changes first, then the in-memory App, then the app moves from one adapter
		// to the other. The alert checks the count after adding: an app already in one other
		// profile now has 2, which is more than 1, so the alert shows if the setting allows it.
		mHelper.addApplicationIntoProfile(mProfile, app);
		app.addProfile(mProfile);
		mUnLockedAppAdapter.remove(app);
		mLockedAppAdapter.add(app);
		if (app.getProfiles().size() > 1 && AppConfiguration.getInstance(this).showMultiProfileAppAlert()) {
			TogglableMessageDialog.showMultiProfileAppAlert(this);
		}
	}

	/**
	 * Mirrors addAppToProfile in the same order, and also removes the app's package from the
	 * configuration.
	 */
	private void removeAppFromProfile(App app) {
		mHelper.deleteAppOutOfProfile(mProfile, app);
		app.getProfiles().remove(mProfile);
		mLockedAppAdapter.remove(app);
		mUnLockedAppAdapter.add(app);
		mConfig.removeApp(app.getPackage());
	}

	@Override
	public void onClick(View v) {
		// Child 0 holds the two app grids; child 1 holds the profile detail list.
		if (v.getId() == R.id.btn_profile_apps)
			mSwitcher.setDisplayedChild(0);
		else if (v.getId() == R.id.btn_profile_details)
			mSwitcher.setDisplayedChild(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored and leave the profile unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppSettingActivity.REQUEST_SETTING:
				finish();
				break;
			case PIN_SETTING:
				mProfile.setLockMethod(LockMethod.PIN);
				mProfile.setDefaultPIN(data.getStringExtra("PIN"));
				mProfile.setPinHint(data.getStringExtra("HINT"));
				break;
			case PASSWORD_SETTING:
				mProfile.setLockMethod(LockMethod.PASSWORD);
				mProfile.setDefaultPass(data.getStringExtra("PASSWORD"));
				mProfile.setPassHint(data.getStringExtra("HINT"));
				break;
			case PATTERN_SETTING:
				mProfile.setLockMethod(LockMethod.PATTERN);
				// The pattern is read from the "PASSWORD" key, the same key the password case
				// uses.
				mProfile.setDefaultPattern(data.getStringExtra("PASSWORD"));
				mProfile.setPatternHint(data.getStringExtra("HINT"));
				break;
			case FORCE_CLOSE_SETTING:
				mProfile.setLockMethod(LockMethod.FORCE_CLOSE);
				// When extras are missing, the touch count falls back to 3 and the time to 0.
				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK",
						DEFAULT_CLICK_COUNT));
				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case TEXT_SETTING:
				mProfile.setLockMethod(LockMethod.TEXT_SCREEN);
				mProfile.setText(data.getStringExtra("TEXT"));
				// Defaults when extras are absent: the light_green colour resource, animate 1,
				// size 16, font 0, background 1, time 0.
				mProfile.setTextColor(data.getIntExtra("TEXT_COLOR",
						getResources().getColor(R.color.light_green)));
				mProfile.setTextExtraInfo(data.getIntExtra("ANIMATE", 1));

				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK",
						DEFAULT_CLICK_COUNT));

				mProfile.setTextSize(data.getIntExtra("SIZE", 16));
				L.e("text size %d", data.getIntExtra("SIZE", 16));

				mProfile.setTextFont(data.getIntExtra("FONT", 0));
				mProfile.setBackground(data.getIntExtra("BACKGROUND", 1));

				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case IMAGE_SETTING:
				mProfile.setLockMethod(LockMethod.IMAGE_SCREEN);
				mProfile.setImagePath(data.getStringExtra("IMAGE_PATH"));
				mProfile.setImagePackage(data.getStringExtra("IMAGE_PKG"));
				// The image type falls back to -1 when the extra is absent.
				mProfile.setImageExtraInfo(data.getIntExtra("IMAGE_TYPE", -1));
				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK",
						DEFAULT_CLICK_COUNT));
				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case DIAL_SETTING:
				mProfile.setLockMethod(LockMethod.DIAL);
				mProfile.setDialNumber(data.getStringExtra("DIAL"));
				break;
			default:
				break;
			}
			// Runs after every OK result, including REQUEST_SETTING and unknown request codes, so the profile
			// is saved and the detail list redrawn even when no case changed it.
			mHelper.updateProfile(mProfile);
			mDetailAdapter.notifyDataSetChanged();
		}

	};

	private void fillList() {
		// The grids are split by membership: apps in the profile, and apps found by the profile's
		// id as not belonging to it. Each adapter gets its own list.
		mAppList = mHelper.getAppOfProfile(mProfile);
		mLockedAppAdapter = new AppAdapter(this, mAppList);
		mAddedApps.setAdapter(mLockedAppAdapter);
		mUAppList = mHelper.getAppsNotBelongToProfile(mProfile.getId());
		mUnLockedAppAdapter = new AppAdapter(this, mUAppList);
		mUAddedApps.setAdapter(mUnLockedAppAdapter);
	}

	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBarForProfile);
		// Without profile mode, the bar gets a settings action and a global locker toggle, and the
		// app name as title. In profile mode, it gets the profile's name and a toggle for this
		// profile's activation only.
		if (!mConfig.isProfileMode()) {
			ActionBar.Action edtAppSettingAction = new ActionBar.Action() {

				@Override
				public int getDrawable() {
					return R.drawable.icon_setting;
				}

				@Override
				public void performAction(View view) {
					Intent intent = new Intent(ProfileDetailActivity.this,
							AppSettingActivity.class);
					// The settings screen returns with REQUEST_SETTING; an OK result closes this
					// activity in onActivityResult.
					startActivityForResult(intent, AppSettingActivity.REQUEST_SETTING);
				}
			};
			actionBar.addAction(edtAppSettingAction);

			ActionBar.Action toggleAppAction = new ActionBar.Action() {

				@Override
				public int getDrawable() {
					// The icon is chosen from the locker state at the time the action is added.
					return mConfig.isLockerActive() ? R.drawable.icon_lock
							: R.drawable.icon_unlock;
				}

				@Override
				public void performAction(View view) {
					if (mConfig.isLockerActive()) {
						LockerApplication.deactiveLocker(ProfileDetailActivity.this);
					} else {
						LockerApplication.activeLocker(ProfileDetailActivity.this);
					}
					// The state is read again after the call, so the icon shows what the locker
					// actually became rather than assuming the flip worked.
					mToggleButton.setImageResource(mConfig.isLockerActive() ? R.drawable.icon_lock
							: R.drawable.icon_unlock);
				}
			};
			// addAction returns the view it created, which is kept so the icon can be swapped
			// later.
			mToggleButton = (ImageButton) actionBar.addAction(toggleAppAction);
			actionBar.setTitle(getString(R.string.app_name));
		} else {
			actionBar.setTitle(mProfile.getName());
			ActionBar.Action toggleAppAction = new ActionBar.Action() {

				@Override
				public int getDrawable() {
					return mProfile.isActivated() ? R.drawable.icon_lock
							: R.drawable.icon_unlock;
				}

				@Override
				public void performAction(View view) {
					if (mProfile.isActivated()) {
						LockerApplication.deactiveProfile(ProfileDetailActivity.this,
								mProfile);
					} else {
						LockerApplication.activeProfile(ProfileDetailActivity.this,
								mProfile);
					}
					// Same rule as the global toggle: the icon follows the profile's activation as
					// read after the call.
					mToggleButton.setImageResource(mProfile.isActivated() ? R.drawable.icon_lock
							: R.drawable.icon_unlock);
				}
			};
			mToggleButton = (ImageButton) actionBar.addAction(toggleAppAction);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The icon is refreshed on every resume because the locker or profile state may have
		// changed while this screen was in the background. The same rule applies as in
		// setupActionBar.
		if (mConfig.isProfileMode())
			mToggleButton
					.setImageResource(!mProfile.isActivated() ? R.drawable.icon_unlock
							: R.drawable.icon_lock);
		else
			mToggleButton
					.setImageResource(!mConfig.isLockerActive() ? R.drawable.icon_unlock
							: R.drawable.icon_lock);
	}
}
