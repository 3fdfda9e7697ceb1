/*
 * Shows one profile as two drag-and-drop app grids, one for the apps in the profile and one for
 * all other apps, plus a list of profile details; two buttons flip a view switcher between the
 * grids and the details. onCreate reads the profile from the intent, builds the action bar, fills
 * both grids from the data helper, then registers the grids as drop targets. Dropping an app from
 * one grid onto the other moves it in the database, on the App object and in both adapters. OK
 * results from the lock-method setting screens overwrite the profile's lock fields, then save the
 * profile and refresh the detail list.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.mivavan.applocker.ui.adapter.AppAdapter4DragDrop;
import com.mivavan.applocker.ui.adapter.ProfileDetailAdapter;
import com.mivavan.applocker.ui.dialog.TogglableMessageDialog;
import com.mivavan.applocker.utils.ToastUtil;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.R;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureRootLinearLayout;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.dragdrop.AdapterItemDragArgs;
import vn.bribevik.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;
import vn.bribevik.lib.widget.gesture.widget.GestureGridView;
import vn.bribevik.lib.widget.gesture.widget.GestureLinearLayout;

public class ProfileDetail4DragDropActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult; each one decides which lock method is set and
	 * which result extras are copied onto the profile.
	 */
	private static final int DIAL_SETTING = 707;

	private static final int IMAGE_SETTING = 706;

	private static final int TEXT_SETTING = 705;

	private static final int FORCE_CLOSE_SETTING = 704;

	private static final int PATTERN_SETTING = 703;

	private static final int PASSWORD_SETTING = 702;

	private static final int PIN_SETTING = 701;

	/**
	 * Fallback touch count when a result carries no "CLICK" extra, shared by the force-close, text
	 * and image cases.
	 */
	private static final int DEFAULT_CLICK_COUNT = 3;

	/**
	 * Filled in fillList: mAppList holds the profile's apps and mUAppList holds the apps outside
	 * it; both are handed to the drag-and-drop adapters.
	 */
	private ArrayList<App> mAppList, mUAppList; // Store locked or unlock app

	private GestureGridView mAddedApps, mUAddedApps;

	private DataHelper mHelper;

	private Profile mProfile;

	private ListView mProfileInfoList;

	private ProfileDetailAdapter mDetailAdapter;

	private ViewSwitcher mSwitcher;

	private ImageButton mToggleButton;

	private AppAdapter4DragDrop mLockedAppAdapter, mUnLockedAppAdapter;

	private AppConfiguration mConfig;

	private DragDropObverser mObserver;

	/**
	 * Chooses the adapter by the id of the grid that was tapped; if the parent is neither grid,
	 * app stays null and only the toast is shown.
	 */
	private AdapterView.OnItemClickListener mLaunchItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			App app = null;
			if (parent.getId() == R.id.grid_lock_apps_drag_drop) {
				app = mLockedAppAdapter.getItem(position);
			} else if (parent.getId() == R.id.grid_unlock_apps_drag_drop) {
				app = mUnLockedAppAdapter.getItem(position);
			}
			if (app != null) {
				launchApp(app);
			} else {
				ToastUtil.showToast(ProfileDetail4DragDropActivity.this, R.string.unlaunchable_package, Gravity.CENTER);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LocaleUtil.setLocale(this);
		
		setContentView(R.layout.activity_profile_details_drag_drop);

		// The ad container is set up only when the license check reports an invalid license.
		if (MainProfileListActivity.isInvalidLicense(this)) {
			AdUtil.setup(this, (LinearLayout) findViewById(R.id.ad_container), true);
		}

		mHelper = DataHelper.getInstance(this);
		mConfig = AppConfiguration.getInstance(this);

		mSwitcher = (ViewSwitcher) findViewById(R.id.switcher_profile_detail_drag_drop);
		mAddedApps = (GestureGridView) findViewById(R.id.grid_lock_apps_drag_drop);
		mUAddedApps = (GestureGridView) findViewById(R.id.grid_unlock_apps_drag_drop);
		mProfileInfoList = (ListView) findViewById(R.id.list_profile_detail_drag_drop);

		mAddedApps.setEmptyView(findViewById(R.id.layout_empty_apps_1_drag_drop));
		mUAddedApps.setEmptyView(findViewById(R.id.layout_empty_apps_2_drag_drop));

		// Tap-to-launch is attached only when the configuration enables it; otherwise a tap on a
		// grid item does nothing.
		if (mConfig.isLaunchApp()) {
			mAddedApps.setOnItemClickListener(mLaunchItemListener);
			mUAddedApps.setOnItemClickListener(mLaunchItemListener);
		}
		
		// mProfile must be set here, before the detail adapter, setupActionBar and fillList,
		// because all of them read it.
		mProfile = getIntent().getParcelableExtra("PROFILE");

		mDetailAdapter = new ProfileDetailAdapter(this, mProfile);
		mProfileInfoList.setAdapter(mDetailAdapter);
		mProfileInfoList.setOnItemClickListener(mDetailAdapter);

		setupActionBar();

		findViewById(R.id.btn_profile_apps_drag_drop).setOnClickListener(this);
		findViewById(R.id.btn_profile_details_drag_drop).setOnClickListener(this);

		// fillList creates the two adapters that the drop handlers registered in setDragDrop later
		// change.
		fillList();
		setDragDrop();
	}

	@Override
	public void onClick(View v) {
		// Child 0 holds the app grids and child 1 holds the profile detail list.
		if (v.getId() == R.id.btn_profile_apps_drag_drop) {
			mSwitcher.setDisplayedChild(0);
		} else if (v.getId() == R.id.btn_profile_details_drag_drop) {
			mSwitcher.setDisplayedChild(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips the switch and the save, so the profile keeps its previous
		// settings.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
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
				mProfile.setDefaultPattern(data.getStringExtra("PASSWORD"));
				mProfile.setPatternHint(data.getStringExtra("HINT"));
				break;
			case FORCE_CLOSE_SETTING:
				mProfile.setLockMethod(LockMethod.FORCE_CLOSE);
				// If the setting screen sends no extras, this case stores a touch count of 3 and a
				// time of 0.
				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case TEXT_SETTING:
				mProfile.setLockMethod(LockMethod.TEXT_SCREEN);
				mProfile.setText(data.getStringExtra("TEXT"));
				// The default text color is read from the light_green color resource when
				// "TEXT_COLOR" is missing.
				mProfile.setTextColor(data.getIntExtra("TEXT_COLOR",
						getResources().getColor(R.color.light_green)));
				mProfile.setTextExtraInfo(data.getIntExtra("ANIMATE", 1));
				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
				mProfile.setTextSize(data.getIntExtra("SIZE", 16));
				mProfile.setTextFont(data.getIntExtra("FONT", 0));
				mProfile.setBackground(data.getIntExtra("BACKGROUND", 1));
				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case IMAGE_SETTING:
				mProfile.setLockMethod(LockMethod.IMAGE_SCREEN);
				mProfile.setImagePath(data.getStringExtra("IMAGE_PATH"));
				mProfile.setImagePackage(data.getStringExtra("IMAGE_PKG"));
				mProfile.setImageExtraInfo(data.getIntExtra("IMAGE_TYPE", -1));
				mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
				mProfile.setTime(data.getIntExtra("TIME", 0));
				break;
			case DIAL_SETTING:
				mProfile.setLockMethod(LockMethod.DIAL);
				mProfile.setDialNumber(data.getStringExtra("DIAL"));
				break;
			// REQUEST_SETTING is the request code the settings action starts with. After finish() the switch
			// still falls through to the shared tail, so the profile is saved and the adapter
			// refreshed even then.
			case AppSettingActivity.REQUEST_SETTING:
				finish();
				break;
			}
			// No default branch exists, so an OK result with any other request code also reaches
			// this save and refresh.
			mHelper.updateProfile(mProfile);
			mDetailAdapter.notifyDataSetChanged();
		}
	}

	private void launchApp(App app) {
		// getLaunchIntentForPackage returns null for a package with no launcher activity, which
		// leads to the toast.
		Intent launch = getPackageManager().getLaunchIntentForPackage(app.getPackage());
		if (launch == null) {
			ToastUtil.showToast(this, R.string.unlaunchable_package, Gravity.CENTER);
		} else {
			// The package is stored in the shared configuration field before the app is started.
			mConfig.mLaunchedPkg = app.getPackage();
			
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK makes the launched app start in its own task rather than on top of this
			// activity.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
		}
	}

	private void fillList() {
		mAppList = mHelper.getAppOfProfile(mProfile);
		mLockedAppAdapter = new AppAdapter4DragDrop(this, mAppList);
		mAddedApps.setAdapter(mLockedAppAdapter);

		// The second list is queried by profile id and holds every app that is not in this
		// profile.
		mUAppList = mHelper.getAppsNotBelongToProfile(mProfile.getId());
		mUnLockedAppAdapter = new AppAdapter4DragDrop(this, mUAppList);
		mUAddedApps.setAdapter(mUnLockedAppAdapter);
	}

	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBarForProfile);
		// Outside profile mode the bar gets a settings action and a toggle for the whole locker,
		// titled with the app name; in profile mode it is titled with the profile name and toggles
		// only this profile.
		if (!mConfig.isProfileMode()) {
			ActionBar.Action edtAppSettingAction = new ActionBar.Action() {
				@Override
				public int getDrawable() {
					return R.drawable.icon_setting;
				}

				@Override
				public void performAction(View view) {
					Intent intent = new Intent(ProfileDetail4DragDropActivity.this, AppSettingActivity.class);
					startActivityForResult(intent, AppSettingActivity.REQUEST_SETTING);
	            }
	        };
			actionBar.addAction(edtAppSettingAction);

			ActionBar.Action toggleAppAction = new ActionBar.Action() {
				@Override
				public int getDrawable() {
					return mConfig.isLockerActive() ? R.drawable.icon_lock : R.drawable.icon_unlock;
				}

				@Override
				public void performAction(View view) {
					if (mConfig.isLockerActive()) {
						LockerApplication.deactiveLocker(ProfileDetail4DragDropActivity.this);
					} else {
						LockerApplication.activeLocker(ProfileDetail4DragDropActivity.this);
					}
					// The icon is chosen from the state read again after the call, so it shows
					// whatever state activeLocker or deactiveLocker left behind.
					mToggleButton.setImageResource(mConfig.isLockerActive() ? R.drawable.icon_lock : R.drawable.icon_unlock);
				}
			};
			// addAction returns the button view; it is kept so performAction can swap its icon.
			mToggleButton = (ImageButton) actionBar.addAction(toggleAppAction);
			actionBar.setTitle(getString(R.string.app_name));
		} else {
			actionBar.setTitle(mProfile.getName());
			ActionBar.Action toggleAppAction = new ActionBar.Action() {
				@Override
				public int getDrawable() {
					return mProfile.isActivated() ? R.drawable.icon_lock : R.drawable.icon_unlock;
				}

				@Override
				public void performAction(View view) {
					if (mProfile.isActivated()) {
						LockerApplication.deactiveProfile(ProfileDetail4DragDropActivity.this, mProfile);
					} else {
						LockerApplication.activeProfile(ProfileDetail4DragDropActivity.this, mProfile);
					}
					// As in the locker toggle, the profile's state is read again after the call to
					// choose the icon.
					mToggleButton.setImageResource(mProfile.isActivated() ? R.drawable.icon_lock : R.drawable.icon_unlock);
				}
			};
			mToggleButton = (ImageButton) actionBar.addAction(toggleAppAction);
		}
	}

	/**
	 * Updates the database first, then the App's own profile list, then moves the item from the
	 * unlocked adapter to the locked one.
	 */
	private void addAppToProfile(App app) {
		mHelper.addApplicationIntoProfile(mProfile, app);
		app.addProfile(mProfile);
		mUnLockedAppAdapter.remove(app);
		mLockedAppAdapter.add(app);

		// Example: an app already in one other profile is dropped here, its profile list grows to
		// 2, and the alert shows if the configuration still allows it.
		if (app.getProfiles().size() > 1 && AppConfiguration.getInstance(this).showMultiProfileAppAlert()) {
			TogglableMessageDialog.showMultiProfileAppAlert(this);
		}
	}

	/**
	 * Undoes each step of addAppToProfile in the same order, and also removes the package from the
	 * configuration.
	 */
	private void removeAppFromProfile(App app) {
		mHelper.deleteAppOutOfProfile(mProfile, app);
		app.getProfiles().remove(mProfile);
		mLockedAppAdapter.remove(app);
		mUnLockedAppAdapter.add(app);
		mConfig.removeApp(app.getPackage());
	}

	/**
	 * The observer receives gestures through the root layout and delivers drops to the three
	 * registered droppables.
	 */
	private void setDragDrop() {
		mObserver = new DragDropObverser(this);

		GestureRootLinearLayout rootLayout = (GestureRootLinearLayout) findViewById(R.id.linearLRoot);
		rootLayout.setGestureObserver(mObserver);

		// When the locked grid is empty, the AdapterView hides it and shows this placeholder, so
		// the placeholder is also a drop target; without it there is nowhere to drop the first
		// app.
		GestureLinearLayout emptyView = (GestureLinearLayout) findViewById(R.id.layout_empty_apps_1_drag_drop);

		mObserver.addDroppable(mUAddedApps);
		mObserver.addDroppable(mAddedApps);
		mObserver.addDroppable(emptyView);

		mAddedApps.setGestureObserver(mObserver);
		mUAddedApps.setGestureObserver(mObserver);

		mAddedApps.setGestureListener(new GestureListener.LazyGestureListener() {
			@Override
			public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
				// The source check ignores drops that start in this same grid; the cast relies on
				// grid drags carrying AdapterItemDragArgs.
				if (source == mUAddedApps)
					addAppToProfile(((App) ((AdapterItemDragArgs) args).getObject()));
			}
		});

		mUAddedApps.setGestureListener(new GestureListener.LazyGestureListener() {
			@Override
			public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
				// Only drags from the locked grid remove an app, so drops within this grid change
				// nothing.
				if (source == mAddedApps)
					removeAppFromProfile((App) ((AdapterItemDragArgs) args).getObject());
			}
		});

		emptyView.setGestureListener(new GestureListener.LazyGestureListener() {
			@Override
			public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
				// Same rule as the locked grid: only apps dragged from the unlocked grid are
				// added.
				if (source == mUAddedApps)
					addAppToProfile(((App) ((AdapterItemDragArgs) args).getObject()));
			}
		});
	}

}
