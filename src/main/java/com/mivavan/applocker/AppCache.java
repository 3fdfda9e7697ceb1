/*
 * Keeps an in-memory copy of the locked apps read from DataHelper, held in a list and in a hash
 * keyed by package name that are kept in step. The app's own lock settings come from
 * AppConfiguration and are held apart in mLockerApp. The profile methods re-read single packages
 * from the database after profile changes instead of editing entries by hand, and they adjust the
 * static count of activated profiles. One lazily created instance serves every caller.
 */
package com.mivavan.applocker;

import android.content.Context;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.utils.LockParser;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppCache {

	private static AppCache instance;
	public static int ActivatedProfileAmount;

	private ArrayList<App> mAppList = new ArrayList<App>();
	private Hashtable<String, App> mAppHash = new Hashtable<String, App>();

	private Context mContext;
	private App mLockerApp;

	/**
	 * Only the context given on the first call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static AppCache getInstance(Context c) {
		if (instance == null)
			instance = new AppCache(c);

		return instance;
	}

	private AppCache(Context c) {
		mContext = c;
		loadData();
	}

	/**
	 * Rebuilds the whole cache from the database, so it also discards any changes made to the
	 * cache since the last load.
	 */
	public void loadData() {
		clear();

		ArrayList<App> apps = DataHelper.getInstance(mContext).getAllLockedAppsWithLockInfo();
		addApps(apps);
		
		mLockerApp = AppConfiguration.getInstance(mContext).getLockerLockInfo();
	
		ActivatedProfileAmount = DataHelper.getInstance(mContext).getActivatedProfilesAmount();
	}

	public void clear() {
		mAppList.clear();
		mAppHash.clear();
	}

	public void updateLocker() {
		mLockerApp = AppConfiguration.getInstance(mContext).getLockerLockInfo();
	}

	/**
	 * The hash decides membership, so a second App with the same package returns false and the
	 * first entry stays.
	 */
	public boolean addApp(App a) {
		if (a == null)
			return false;
		
		if (!mAppHash.containsKey(a.getPackage())) {
			mAppList.add(a);
			mAppHash.put(a.getPackage(), a);
			return true;
		}

		return false;
	}

	public void addApps(ArrayList<App> apps) {
		for (App a : apps) {
			addApp(a);
		}
	}

	public boolean removeApp(App a) {
		return removeApp(a.getPackage());
	}

	public boolean removeApp(String pkg) {
		if (mAppHash.containsKey(pkg)) {
			mAppList.remove(mAppHash.get(pkg));
			mAppHash.remove(pkg);
			return true;
		}

		return false;
	}

	public void removeApps(ArrayList<App> apps) {
		for (App a : apps)
			removeApp(a);
	}

	/**
	 * The locker entry is checked after the list, so mLockerApp must already be set by loadData or
	 * updateLocker.
	 */
	public ArrayList<App> getAppsByValidity(int vp) {
		ArrayList<App> list = new ArrayList<App>();
		for (App a : mAppList)
			if (a.ValidityPeriod == vp)
				list.add(a);
		if (mLockerApp.ValidityPeriod == vp)
			list.add(mLockerApp);
		return list;
	}

	public ArrayList<App> getAppsByLockMethod(int method) {
		ArrayList<App> list = new ArrayList<App>();
		for (App a : mAppList)
			if (a.LockMethod == method)
				list.add(a);
		if (mLockerApp.LockMethod == method)
			list.add(mLockerApp);
		return list;
	}

	/**
	 * The app's own package is answered from mLockerApp and not from the hash, so the locker never
	 * sits in mAppList.
	 */
	public App getApp(String pkg) {
		if (pkg.equals(mContext.getPackageName()))
			return mLockerApp;

		return mAppHash.get(pkg);
	}

	/**
	 * Copies the profile's settings into every cached app with this ProfileId. LockHint changes
	 * only for lock methods 1, 2 and 3; any other method keeps the old hint.
	 */
	public void updateProfile(Profile profile) {
		for (App a : mAppList) {
			if (a.ProfileId == profile.getId()) {
				a.LockMethod = LockParser.parseToInt(profile.getLockMethod());
				a.LockContent = profile.getLockContent();
				a.ValidityPeriod = profile.getValidityPeriod();
				
				a.Text = profile.getText();
				a.TextColor = profile.getTextColor();
				a.TextSize = profile.getTextSize();
				a.TextFont = profile.getTextFont();
				
				a.Background = profile.getBackground();
				a.TextExtraInfo = profile.getTextExtraInfo();
				
				a.ImagePath = profile.getImagePath();
				a.ImageExtraInfo = profile.getImageExtraInfo();
				
				a.DialNumber = profile.getDialNumber();
				a.ImagePkg = profile.getImagePackage();
				a.Time = profile.getTime();
				switch (a.LockMethod) {
				case 1:
					a.LockHint = profile.getPinHint();
					break;

				case 2:
					a.LockHint = profile.getPassHint();
					break;
				case 3:
					a.LockHint = profile.getPatternHint();
					break;
				}
			}
		}
	}

	public void deleteProfile(Profile profile) {
		deactiveProfile(profile);
	}

	/**
	 * Packages not yet cached are added as given by the profile. Packages already cached are
	 * re-read through updateAppInfo, so DataHelper decides which settings they end up with.
	 */
	public void activeProfile(Profile profile) {
		DataHelper datahelper = DataHelper.getInstance(mContext);
		ArrayList<App> newLockApps = datahelper.getAppWithLockInfoOfProfile(profile);
		ArrayList<App> shouldUpdate = new ArrayList<App>();
		for (App a : newLockApps) {
			App oldApp = getApp(a.getPackage());
			if (oldApp == null)
				addApp(a);
			else
				shouldUpdate.add(oldApp);
		}

		for (App a : shouldUpdate)
			updateAppInfo(a.getPackage());
		
		ActivatedProfileAmount++;
	}

	public void deactiveProfile(Profile profile) {
		ArrayList<App> shouldUpdate = new ArrayList<App>();
		for (App a : mAppList) {
			if (a.ProfileId == profile.getId())
				shouldUpdate.add(a);
		}

		// The updates run after the scan because updateAppInfo removes from and adds to mAppList,
		// which would break the for-each loop over it.
		for (App a : shouldUpdate)
			updateAppInfo(a.getPackage());
		
		ActivatedProfileAmount--;
	}

	/**
	 * Replaces every cached app with this profile's apps but leaves mLockerApp unchanged.
	 */
	public void activeOnlyProfile(Profile profile) {
		clear();
		DataHelper datahelper = DataHelper.getInstance(mContext);
		ArrayList<App> apps = datahelper.getAppWithLockInfoOfProfile(profile);
		addApps(apps);
		ActivatedProfileAmount = 1;
	}

	/**
	 * A cached package is refreshed. An uncached one is added only when DataHelper reports it as
	 * locked.
	 */
	public void addAppToProfile(App a, Profile profile) {
		DataHelper datahelper = DataHelper.getInstance(mContext);

		if (getApp(a.getPackage()) != null)
			updateAppInfo(a.getPackage());
		else {
			App app = datahelper.getAppWithLockInfo(a.getPackage());
			if (app != null && app.IsLocked)
				addApp(app);
		}
	}

	public void removeAppFromProfile(App a, Profile profile) {
		App currentApp = getApp(a.getPackage());
		if (currentApp != null && currentApp.ProfileId == profile.getId()) {
			updateAppInfo(a.getPackage());
		}
	}

	/**
	 * This only acts on packages already cached. The entry is dropped and then re-read, and it is
	 * added back only if it is still locked, so an app left in no active profile leaves the cache.
	 */
	public void updateAppInfo(String pkg) {
		if (removeApp(pkg)) {
			App a = DataHelper.getInstance(mContext).getAppWithLockInfo(pkg);
			if (a != null && a.IsLocked)
				addApp(a);
		}
	}
}
