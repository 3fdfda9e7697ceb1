/*
 * Stores the app locker's applications, lock profiles, app-to-profile memberships and name/value
 * settings in one SQLite database, and turns rows into App, Profile and ScheduleInfo objects. A
 * process-wide singleton opens the database once through the nested open helper, which creates or
 * migrates four tables, and every public method then reads or writes that one writable handle.
 * Application reads attach each app's profiles with a second query per row, and lock-info reads
 * query again per package for its first activated profile. Several writes that change profiles or
 * memberships also update AppCache afterwards, most inside a finally block so the cache hears of
 * the change even when the write throws.
 */
package com.mivavan.applocker.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.ScheduleInfo;
import com.mivavan.applocker.utils.BitmapUtil;
import com.mivavan.applocker.utils.LockParser;

import java.util.ArrayList;

public class DataHelper {
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes onUpgrade run with the
	 * stored version as oldVersion, so a matching case must be added there.
	 */
	private static int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "appguard.db";

	private SQLiteDatabase mData;
	private static DataHelper mDbHelper = null;

	private Context mContext;

	/**
	 * The first caller's context is the one kept for the whole process; contexts passed on later
	 * calls are ignored because the instance already exists.
	 */
	public static DataHelper getInstance(Context context) {
		if (mDbHelper == null) {
			synchronized (DataHelper.class) {
				if (mDbHelper == null)
					mDbHelper = new DataHelper(context);
			}
		}

		return mDbHelper;
	}

	private DataHelper(Context context) {
		mContext = context;
		// Opening the writable database here runs onCreate or onUpgrade at once, so the schema is
		// ready before any query method can be called.
		mData = new DbOpenHelper(mContext).getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return mData;
	}

	/**
	 * Runs a DISTINCT query on applications sorted by name, ignoring case, and returns an empty
	 * list, never null, when nothing matches or the cursor is null.
	 */
	private ArrayList<App> queryApps(String WHERE, String[] args) {
		final String TABLE = "applications";
		final String[] COLUMNS = { "_id", "icon", "name", "package",
				"version" };
		final String ORDER = "name COLLATE NOCASE";
		Cursor cursor = mData.query(true, TABLE, COLUMNS, WHERE, args, null,
				null, ORDER, null);

		ArrayList<App> apps = new ArrayList<App>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					App app = new App();
					app.setId(cursor.getInt(0));
					app.setIcon(BitmapUtil.fromByte(cursor.getBlob(1)));
					app.setName(cursor.getString(2));
					app.setPackage(cursor.getString(3));
					app.setVersion(cursor.getString(4));
					// Each app costs one more query, keyed by the _id read above, so the id must
					// be set before this call; for 20 apps that is 21 queries in all.
					app.setProfiles(getProfilesOfApplication(app));
					apps.add(app);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return apps;
	}

	/**
	 * Reads lock settings from a join that exposes applications, profiles and profile_app columns,
	 * as the selected and filtered names show; sorting by profile id with LIMIT 1 keeps the
	 * lowest-id match, so an app in matching profiles 3 and 7 gets profile 3's settings; returns
	 * null when no row matches.
	 */
	private App queryAppWithLockInfo(String WHERE, String[] ARGS) {
		final String TABLE = Database.APP.FULL_JOIN_TABLE;
		final String[] COLUMNS = { "applications._id", "applications.icon",
				"applications.name", "applications.package",
				"profiles._id", "profiles.lock_method",
				"profiles.lock_content",
				"profiles.validity_period", "profiles.text",
				"profiles.text_extra", "profiles.image",
				"profiles.image_extra", "profiles.pin_hint",
				"profiles.pass_hint",
				"profiles.pattern_hint",
				"profiles.isactivated","profiles.text_color", "profiles.text_size", "profiles.text_font", "profiles.back_ground", "profiles.iamge_pkg", "profiles.available_time", "profiles.dial_number"};
		final String ORDER = "profile_app.id_profile ASC";
		final String LIMIT = "1";
		Cursor cur = mData.query(true, TABLE, COLUMNS, WHERE, ARGS, null, null,
				ORDER, LIMIT);
		App app = null;
		try {
			if (cur != null && cur.moveToFirst()) {
				app = new App();
				app.setId(cur.getInt(0));
				app.setIcon(BitmapUtil.fromByte(cur.getBlob(1)));
				app.setName(cur.getString(2));
				app.setPackage(cur.getString(3));

				// The index passed to each getter must match its position in COLUMNS; indices 12
				// to 14 are read below only for the hint of the chosen lock method.
				app.ProfileId = cur.getInt(4);
				app.LockMethod = cur.getInt(5);
				app.LockContent = cur.getString(6);
				app.ValidityPeriod = cur.getInt(7);
				app.Text = cur.getString(8);
				app.TextExtraInfo = cur.getInt(9);
				app.ImagePath = cur.getString(10);
				app.ImageExtraInfo = cur.getInt(11);
				

				app.TextColor=cur.getInt(16);
				app.TextSize=cur.getInt(17);
				app.TextFont=cur.getInt(18);
				app.Background=cur.getInt(19);
				app.ImagePkg=cur.getString(20);
				app.Time=cur.getInt(21);
				app.DialNumber=cur.getString(22);

				// 1 = PIN, 2 = password, 3 = pattern
				switch (app.LockMethod) {
				case 1:
					app.LockHint = cur.getString(12);
					break;
				case 2:
					app.LockHint = cur.getString(13);
					break;
				case 3:
					app.LockHint = cur.getString(14);
					break;
				}
				
				// Only a stored 1 counts as locked; 0 or any other number leaves IsLocked false.
				app.IsLocked = cur.getInt(15) == 1;
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		return app;
	}

	/**
	 * Two steps: first the distinct packages matching WHERE, then one queryAppWithLockInfo per
	 * package limited to its activated profiles, so a package whose profiles are all inactive adds
	 * a null entry to the list.
	 */
	private ArrayList<App> queryAppsWithLockInfo(String WHERE, String[] ARGS) {
		final String TABLE = Database.APP.FULL_JOIN_TABLE;
		final String[] COLUMNS = { "applications.package" };
		Cursor cur = mData.query(true, TABLE, COLUMNS, WHERE, ARGS, null, null,
				null, null);
		ArrayList<App> apps = new ArrayList<App>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					apps.add(queryAppWithLockInfo(String.format(
							"%s=1 AND %s=?", "profiles.isactivated",
							"applications.package"),
							Helper.genArgs(cur.getString(0))));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return apps;
	}

	/**
	 * Counts matching rows through getCount, which needs no moveToFirst; the result is 0 when no
	 * profile is active or the cursor is null.
	 */
	public int getActivatedProfilesAmount() {
		String sql = "Select isactivated from profiles where isactivated=1";
		Cursor c=mData.rawQuery(sql, null);
		int result = 0;
		if(c!=null && c.moveToFirst()){
			result = c.getCount();
		}
		if(c!=null) c.close();
		return result;
	}

	/***************************************QUERY APP**********************************************/
	public ArrayList<App> getAllApps() {
		// Null selection and arguments select every application row.
		return queryApps(null, null);
	}

	/**
	 * Same filter as the inner lookup, so each returned package has at least one activated profile
	 * and no entry is null.
	 */
	public ArrayList<App> getAllLockedAppsWithLockInfo() {
		final String WHERE = "profiles.isactivated=?";
		final String[] ARGS = Helper.genArgs(1);
		return queryAppsWithLockInfo(WHERE, ARGS);
	}

	/**
	 * The package column is UNIQUE, so at most one row can match; an empty result makes get(0)
	 * throw, which is caught so the method returns null.
	 */
	public App getApp(String packageName) {
		App app = null;
		try {
			final String WHERE = "package=?";
			final String[] ARGS = Helper.genArgs(packageName);
			app = queryApps(WHERE, ARGS).get(0);
		} catch (IndexOutOfBoundsException e) {
		}

		return app;
	}

	public App getAppWithLockInfo(String pkgName) {
		final String WHERE = "applications.package=?";
		final String[] ARGS = Helper.genArgs(pkgName);
		return queryAppWithLockInfo(WHERE, ARGS);
	}

	/**
	 * Keeps apps not linked to profile pId and drops this locker's own package; the argument order
	 * follows the placeholders, the pId for the subquery first and the package name second.
	 */
	public ArrayList<App> getAppsNotBelongToProfile(int pId) {
		String subQuery = String.format("SELECT DISTINCT %s FROM %s WHERE %s = ?",
				"id_app", "profile_app",
				"id_profile", pId);
		final String WHERE = String.format("%s NOT IN (%s) AND %s<>?",
				"_id", subQuery, "applications.package");
		final String[] ARGS = Helper.genArgs(String.valueOf(pId),
				mContext.getPackageName());
		return queryApps(WHERE, ARGS);
	}

	/**
	 * The subquery maps the profile id to app ids through profile_app, so only linked apps come
	 * back, sorted by name.
	 */
	public ArrayList<App> getAppOfProfile(Profile profile) {
		final String WHERE = String.format(
				"%s IN (SELECT %s FROM %s WHERE %s =?)", "_id",
				"id_app", "profile_app",
				"id_profile");
		final String[] ARGS = Helper.genArgs(profile.getId());
		return queryApps(WHERE, ARGS);
	}

	/**
	 * Packages come from every membership of this profile, active or not, so if the profile is
	 * inactive and a package has no other activated profile its entry is null.
	 */
	public ArrayList<App> getAppWithLockInfoOfProfile(Profile profile) {
		final String WHERE = "profile_app.id_profile=?";
		final String[] ARGS = Helper.genArgs(profile.getId());

		return queryAppsWithLockInfo(WHERE, ARGS);
	}

	/**
	 * True when at least one row has this exact package name; a null cursor counts as not found.
	 */
	public boolean isAppPackageExisted(String pkg) {
		Cursor cursor = mData.query("applications",
				Helper.genArgs("_id"),
				"package=?",
				Helper.genArgs(pkg), null, null, null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Returns the new row id, or -1 when the package is already stored; SQLiteDatabase.insert also
	 * returns -1 when the insert fails, so -1 covers both cases.
	 */
	public long insertApplication(App app) {
		if (!isAppPackageExisted(app.getPackage())) {
			return mData.insert("applications", null,
					Helper.buildValues(app));
		} else {
			return -1L;
		}
	}

	/**
	 * Returns the number of rows changed, or -1 when the package is not stored; rows are matched
	 * by package, not by _id.
	 */
	public int updateApplication(App app) {
		if (isAppPackageExisted(app.getPackage()))
			return mData.update("applications", Helper.buildValues(app),
					"package=?",
					Helper.genArgs(app.getPackage()));
		else
			return -1;
	}

	/**
	 * Membership rows go first because the subquery finds the app's _id through applications;
	 * deleting the app row first would leave that subquery empty and the profile_app rows in
	 * place.
	 */
	public void removeApp(String packageName) {
		final String WHERE = String.format(
				"%s IN (SELECT %s FROM %s WHERE %s =?)",
				"id_app", "_id", "applications", "package");
		mData.delete("profile_app", WHERE,
				Helper.genArgs(packageName));
		mData.delete("applications", "package=?",
				Helper.genArgs(packageName));
		AppCache.getInstance(mContext).removeApp(packageName);
	}

	/***************************************QUERY PROFILE**********************************************/

	public void activeSimpleMode(Profile profile) {
		// Two updates in this order leave one profile activated: every row set to 0, then the
		// given id set to 1; if the id matches no row, no profile stays active.
		ContentValues values = new ContentValues();
		values.put("isactivated", 0); // deactive all profile
		mData.update("profiles", values, null, null);
		values.clear();
		values.put("isactivated", 1); // activate only this profile
		mData.update("profiles", values, "_id=?",
				Helper.genArgs(profile.getId()));
		AppCache.getInstance(mContext).activeOnlyProfile(profile);
	}

	/**
	 * The LEFT OUTER JOIN with a per-profile count of profile_app rows keeps profiles that have no
	 * apps, sorted by name, ignoring case.
	 */
	private ArrayList<Profile> queryProfiles(String WHERE, String[] args) {
		final String subQuery = String.format(
				"(SELECT %s AS pro_id, COUNT(%s) AS app_count FROM %s GROUP BY %s) SubTable",
				"id_profile", "id_app",
				"profile_app", "id_profile");
		final String TABLE = String.format("%s LEFT OUTER JOIN %s ON %s = %s",
				"profiles", subQuery, "profiles._id",
				"subtable.pro_id");
		// Getter indices below follow this order, so a new column must be appended at the end or
		// every later index shifted.
		final String[] COLUMNS = { 
				"profiles._id", "profiles.icon",
				"profiles.name", "profiles.isactivated",
				"profiles.lock_method","profiles.lock_content",
				"profiles.unlock_one_all",
				"profiles.validity_period","profiles.default_pin",
				"profiles.pin_hint", "profiles.default_pass",
				"profiles.pass_hint","profiles.default_pattern",
				"profiles.pattern_hint",
				"profiles.touch_screen",
				"profiles.dial_number", "profiles.schedule_on",
				"profiles.text",
				"profiles.text_extra", "profiles.image",
				"profiles.image_extra","SubTable.app_count","profiles.text_color", "profiles.text_font", "profiles.text_size", "profiles.back_ground", "profiles.iamge_pkg", "profiles.available_time"};


		final String SORT = "profiles.name COLLATE NOCASE";
		ArrayList<Profile> profiles = new ArrayList<Profile>();
		Cursor cur = mData.query(TABLE, COLUMNS, WHERE, args, null, null, SORT);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Profile profile = new Profile();
					profile.setId(cur.getInt(0));
					profile.setIcon(BitmapUtil.fromByte(cur.getBlob(1)));
					profile.setName(cur.getString(2));
					profile.setIsActivated(cur.getInt(3));
					profile.setLockMethod(LockMethod.getMethod(cur.getInt(4)));
					profile.setUnlockOneAll(cur.getInt(6));
					profile.setValidityPeriod(cur.getInt(7));
					profile.setDefaultPIN(cur.getString(8));
					profile.setPinHint(cur.getString(9));
					profile.setDefaultPass(cur.getString(10));
					profile.setPassHint(cur.getString(11));
					profile.setDefaultPattern(cur.getString(12));
					profile.setPatternHint(cur.getString(13));
					profile.setTouchScreenAmount(cur.getInt(14));
					profile.setDialNumber(cur.getString(15));
					// Only a stored 1 turns the schedule on.
					profile.setSchedule(cur.getInt(16)==1);
					profile.setText(cur.getString(17));
					profile.setTextExtraInfo(cur.getInt(18));
					profile.setImagePath(cur.getString(19));
					profile.setImageExtraInfo(cur.getInt(20));

					profile.setAmountOfApps(cur.getInt(21));
					profile.setTextColor(cur.getInt(22));
					profile.setTextFont(cur.getInt(23));
					profile.setTextSize(cur.getInt(24));
					profile.setBackground(cur.getInt(25));
					profile.setImagePackage(cur.getString(26));
					profile.setTime(cur.getInt(27));
					
					profiles.add(profile);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return profiles;
	}

	/**
	 * Reads only the schedule columns of the profiles table; each profile row yields one
	 * ScheduleInfo whose profile id is the row's _id.
	 */
	private ArrayList<ScheduleInfo> querySchedule(String WHERE, String[] args) {
		ArrayList<ScheduleInfo> schedules = new ArrayList<ScheduleInfo>();
		String[] COLUMNS = Helper.genArgs("_id",
				"schedule_on", "repeat_schedule",
				"from_hour", "from_minute",
				"to_hour", "to_minute",
				"days");
		Cursor cur = mData.query("profiles", COLUMNS, WHERE,
				args, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					ScheduleInfo info = new ScheduleInfo();
					info.setProfileId(cur.getInt(0));
					info.setActive(cur.getInt(1) == 1);
					info.setRepeatSchedule(cur.getInt(2));
					info.setFromHour(cur.getInt(3));
					info.setFromMinute(cur.getInt(4));
					info.setToHour(cur.getInt(5));
					info.setToMinute(cur.getInt(6));
					ArrayList<Integer> days = new ArrayList<Integer>();
					String dayStr = cur.getString(7);
					if (!TextUtils.isEmpty(dayStr)) {
						// each decimal digit of the stored value is one day
						Integer remaining = Integer.parseInt(dayStr);
						// Digits come out lowest first: "135" gives the list [5, 3, 1], "105"
						// gives [5, 0, 1], and "0" leaves the list empty.
						while (remaining > 0) {
							Integer day = remaining % 10;
							days.add(day);
							remaining = remaining / 10;
						}
					}

					info.setDays(days);
					schedules.add(info);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return schedules;
	}

	/**
	 * Returns true when the table has no rows or the cursor is null, false as soon as one row
	 * exists.
	 */
	public boolean isProfileEmpty() {
		String[] COLUMNS = Helper.genArgs("_id");
		Cursor cur = mData.query("profiles", COLUMNS, null, null, null,
				null, null);
		if (cur != null) {
			try {
				return !cur.moveToFirst();
			} finally {
				cur.close();
			}

		}
		return true;
	}

	public ArrayList<Profile> getAllProfiles() {
		return queryProfiles(null, null);
	}

	/**
	 * If more than one profile is activated, the first by name is returned; null when none is.
	 */
	public Profile getSimpleModeProfile() {
		ArrayList<Profile> list = queryProfiles("profiles.isactivated"
				+ "=1", null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Binds the id as a string argument; null when no profile has this id.
	 */
	public Profile getProfile(int id) {
		ArrayList<Profile> list = queryProfiles("profiles._id" + "=?",
				Helper.genArgs(id));
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Reads only part of the profile columns, so defaults, hints, schedule and display fields stay
	 * unset on these Profile objects; rows are filtered by app id and sorted by profile id
	 * ascending.
	 */
	private ArrayList<Profile> getProfilesOfApplication(App app) {
		final String TABLE = Database.PROFILE.FULL_JOIN_TABLE;
		final String[] COLUMNS = { "profiles._id",
				"profiles.icon", "profiles.name",
				"profiles.isactivated", "profiles.lock_method",
				"profiles.lock_content",
				"profiles.unlock_one_all",
				"profiles.validity_period", "profiles.text_extra", "profiles.text",
				"profiles.image_extra",
				"profiles.image","profiles.image"};
		final String WHERE = "applications._id" + "=?";
		final String[] ARGS = Helper.genArgs(app.getId());
		final String ORDER = "profiles._id" + " ASC";

		ArrayList<Profile> profiles = new ArrayList<Profile>();
		Cursor cur = mData.query(TABLE, COLUMNS, WHERE, ARGS, null, null, ORDER);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Profile p = new Profile();
					p.setId(cur.getInt(0));
					p.setIcon(BitmapUtil.fromByte(cur.getBlob(1)));
					p.setName(cur.getString(2));
					p.setIsActivated(cur.getInt(3));
					p.setLockMethod(LockMethod.getMethod(cur.getInt(4)));
					p.setUnlockOneAll(cur.getInt(6));
					p.setValidityPeriod(cur.getInt(7));
					p.setTextExtraInfo(cur.getInt(8));
					p.setText(cur.getString(9));
					p.setImageExtraInfo(cur.getInt(10));
					p.setImagePath(cur.getString(11));
					profiles.add(p);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return profiles;
	}

	/**
	 * Returns schedules only for profiles whose schedule_on is 1.
	 */
	public ArrayList<ScheduleInfo> getScheduleList() {
		final String WHERE = "schedule_on=?";
		return querySchedule(WHERE, Helper.genArgs(1));
	}

	/**
	 * Returns the new row id or -1; the shown code does not write that id back into the Profile
	 * object.
	 */
	public long insertProfile(Profile profile) {
		return mData.insert("profiles", null,
				Helper.buildValues(profile));
	}

	/**
	 * Schedule columns are not part of buildValues(Profile), so this update keeps a profile's
	 * schedule; the finally block tells AppCache even if the update throws.
	 */
	public long updateProfile(Profile profile) {
		try {
			return mData.update("profiles",
					Helper.buildValues(profile), "_id=?",
					Helper.genArgs(profile.getId()));
		} finally {
			AppCache.getInstance(mContext).updateProfile(profile);
		}
	}

	/**
	 * Memberships are deleted before the profile row, and the returned count is only the number of
	 * profile rows deleted.
	 */
	public long deleteProfile(Profile profile) {
		try {
			mData.delete("profile_app",
					"id_profile=?",
					Helper.genArgs(profile.getId()));
			return mData.delete("profiles", "_id"
					+ "=?", Helper.genArgs(profile.getId()));
		} finally {
			AppCache.getInstance(mContext).deleteProfile(profile);
		}
	}

	/**
	 * Exact, case-sensitive match on the stored name; a null cursor counts as not found.
	 */
	public boolean isProfileNameExisted(String name) {
		Cursor cursor = mData.query("profiles",
				Helper.genArgs("_id"),
				"name=?",
				Helper.genArgs(name), null, null, null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * An empty query result makes get(0) throw, which turns into a null return.
	 */
	public ScheduleInfo getScheduleInfo(int pid) {
		ScheduleInfo info = null;
		try {
			final String WHERE = "_id=?";
			final String[] ARGS = Helper.genArgs(pid);
			info = querySchedule(WHERE,ARGS).get(0);
		} catch (IndexOutOfBoundsException e){
			// no profile with this id
		}
		
		return info;
	}

	/**
	 * The profile id is joined into the WHERE text instead of bound, and only schedule columns are
	 * written; returns the number of rows changed.
	 */
	public long updateScheduleInfo(ScheduleInfo schedule) {
		return mData.update("profiles",
				Helper.buildValues(schedule), "_id="
						+ schedule.getProfileId(), null);
	}

	/**
	 * Writes the activated flag only; the callers (LockerApplication) tell AppCache.
	 */
	public void updateProfileStatus(Profile profile) {
		ContentValues v = new ContentValues();
		v.put("isactivated", profile.isActivated() ? 1 : 0);
		mData.update("profiles", v, "_id=?",
				Helper.genArgs(profile.getId()));
	}

	/**
	 * No duplicate check happens here, so the same pair can be stored twice; isAppBelongsToProfile
	 * can check first. AppCache is told in the finally block even if the insert fails.
	 */
	public long addApplicationIntoProfile(Profile p, App a) {
		try {
			ContentValues values = new ContentValues();
			values.put("id_profile", p.getId());
			values.put("id_app", a.getId());
			return mData.insert("profile_app", null, values);
		} finally {
			AppCache.getInstance(mContext).addAppToProfile(a, p);
		}
	}

	/**
	 * True when at least one membership row links these two ids.
	 */
	public boolean isAppBelongsToProfile(Profile p, App a) {
		final String WHERE = "id_profile=? AND "
				+ "id_app=?";
		Cursor cur = mData.query("profile_app", Helper.genArgs("_id"),
				WHERE, Helper.genArgs(p.getId(), a.getId()), null, null, null);
		if (cur != null) {
			try {
				return cur.moveToFirst();
			} finally {
				cur.close();
			}
		}
		return false;
	}

	/**
	 * True when at least one membership row was deleted, so a pair stored twice is fully removed.
	 */
	public boolean deleteAppOutOfProfile(Profile p, App a) {
		try {
			final String WHERE = "id_profile=? AND "
					+ "id_app=?";
			return mData.delete("profile_app", WHERE,
					Helper.genArgs(p.getId(), a.getId())) > 0;
		} finally {
			AppCache.getInstance(mContext).removeAppFromProfile(a, p);
		}
	}

	/**
	 * Returns the value of the first matching row, or null when the name is absent; the cursor is
	 * closed on both paths.
	 */
	public String getConfig(String configName) {
		Cursor cur = mData.query("app_config", Helper.genArgs("config_value"),
				"config_name=?", Helper.genArgs(configName), null, null, null);
		if (cur != null && cur.moveToFirst()) {
			try{
				return cur.getString(0);				
			} finally{
				cur.close();
			}
		}
		if (cur != null)
			cur.close();
		return null;
	}

	/**
	 * Updates the row when a value is found for the name, otherwise inserts a new one.
	 */
	public void saveConfig(String configName, String configValue) {
		ContentValues values = new ContentValues();
		values.put("config_name", configName);
		values.put("config_value", configValue);
		if (getConfig(configName) != null) {
			mData.update("app_config", values, "config_name"
					+ "=?", Helper.genArgs(configName));
		} else
			mData.insert("app_config", null, values);
	}

	/**************************************** Helper Class ********************************************/

	private static class Helper {
		/**
		 * No _id is put, so inserts get an autoincrement id and updates keep the existing one.
		 */
		static ContentValues buildValues(App app) {
			ContentValues values = new ContentValues();
			values.put("name", app.getName());
			values.put("icon", BitmapUtil.toByte(app.getIcon()));
			values.put("package", app.getPackage());
			values.put("version", app.getVersion());
			return values;
		}

		/**
		 * Booleans are stored as 1 or 0, and the lock method goes through LockParser as an
		 * integer; schedule columns are left out and written only by buildValues(ScheduleInfo).
		 */
		static ContentValues buildValues(Profile profile) {
			ContentValues values = new ContentValues();
			values.put("icon", BitmapUtil.toByte(profile.getIcon()));
			values.put("name", profile.getName());
			values.put("isactivated", profile.isActivated() ? 1 : 0);
			values.put("lock_method",
					LockParser.parseToInt(profile.getLockMethod()));
			values.put("lock_content", profile.getLockContent());
			values.put("unlock_one_all",
					profile.isUnlockOneAll() ? 1 : 0);
			values.put("validity_period", profile.getValidityPeriod());
			values.put("default_pin", profile.getDefaultPIN());
			values.put("pin_hint", profile.getPinHint());
			values.put("default_pass", profile.getDefaultPass());
			values.put("pass_hint", profile.getPassHint());
			values.put("default_pattern", profile.getDefaultPattern());
			values.put("pattern_hint", profile.getPatternHint());
			values.put("touch_screen",
					profile.getTouchScreenAmount());
			values.put("dial_number", profile.getDialNumber());
			values.put("schedule_on",
					profile.isScheduled() ? 1 : 0);
			values.put("text_extra", profile.getTextExtraInfo());
			values.put("text", profile.getText());
			values.put("text_color", profile.getTextColor());
			values.put("text_font", profile.getTextFont());
			values.put("text_size", profile.getTextSize());
			values.put("back_ground", profile.getBackground());
			values.put("image", profile.getImagePath());
			values.put("image_extra", profile.getImageExtraInfo());
			values.put("iamge_pkg", profile.getImagePackage());
			values.put("available_time", profile.getTime());
			return values;
		}

		/**
		 * The days string is written as it comes from ScheduleInfo; querySchedule reads it back as
		 * a number of decimal digits.
		 */
		static ContentValues buildValues(ScheduleInfo schedule) {
			ContentValues values = new ContentValues();
			values.put("schedule_on",
					schedule.isActive() ? 1 : 0);
			values.put("from_hour",
					schedule.getFromHour());
			values.put("from_minute",
					schedule.getFromMinute());
			values.put("to_hour",
					schedule.getToHour());
			values.put("to_minute",
					schedule.getToMinute());
			values.put("days",
					schedule.getDaysToString());
			values.put("repeat_schedule",
					schedule.getRepeatSchedule() ? 1 : 0);
			return values;
		}

		/**
		 * Copies the values into a new array used as selection arguments.
		 */
		static String[] genArgs(String... args) {
			String[] result = new String[args.length];
			for (int i = 0; i < args.length; i++)
				result[i] = args[i];
			return result;
		}

		/**
		 * Converts each int with String.valueOf, so genArgs(3, 7) gives {"3", "7"} for the ?
		 * placeholders.
		 */
		static String[] genArgs(int... args) {
			String[] result = new String[args.length];
			for (int i = 0; i < args.length; i++)
				result[i] = String.valueOf(args[i]);
			return result;
		}

	}

	/**************************************** DB Helper Class ********************************************/

	private class DbOpenHelper extends SQLiteOpenHelper {
		public DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates the four tables and stores APP_SCANNED with the value "0"; IF NOT EXISTS lets
		 * onUpgrade call this method again without touching existing tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String app = "CREATE TABLE IF NOT EXISTS applications (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon BLOB, name TEXT, version TEXT, package TEXT NOT NULL UNIQUE)";
			db.execSQL(app);

			String profile = "CREATE TABLE IF NOT EXISTS profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon BLOB, name TEXT, isactivated INTEGER, lock_method INTEGER, lock_content TEXT, unlock_one_all INTEGER, validity_period INTEGER, default_pin TEXT, pin_hint TEXT, default_pass TEXT,pass_hint TEXT, default_pattern TEXT, pattern_hint TEXT, touch_screen INTEGER, dial_number TEXT, text_extra INTEGER, text TEXT, text_color INTEGER, text_size INTEGER, text_font INTEGER, back_ground INTEGER, image_extra INTEGER, iamge_pkg TEXT, image TEXT,available_time INTEGER, schedule_on INTEGER,repeat_schedule INTEGER,from_hour INTEGER, from_minute INTEGER, to_hour INTEGER, to_minute INTEGER, days TEXT)";
			db.execSQL(profile);

			String profileApp = "CREATE TABLE IF NOT EXISTS profile_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_app INTEGER, id_profile INTEGER)";
			db.execSQL(profileApp);

			String appConfig = "CREATE TABLE IF NOT EXISTS app_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, config_name TEXT, config_value TEXT)";
			db.execSQL(appConfig);

			ContentValues values = new ContentValues();
			values.put("config_name", "APP_SCANNED");
			values.put("config_value", "0");
			db.insert("app_config", null, values);
		}

		/**
		 * Cases have no break, so an upgrade runs every step from oldVersion onward: version 2
		 * creates app_config, adds the six profile columns, then runs onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql;
			switch (oldVersion) {
			case 0:
			case 1:// NO BREAK
				// Versions 0 and 1 remove the memberships of this locker's own package; any error
				// here is swallowed so the later steps still run.
				final String WHERE = String.format(
						"%s IN (SELECT %s FROM %s WHERE %s=?)",
						"id_app", "_id", "applications", "package");
				try {
					db.delete(
							"profile_app",
							WHERE,
							Helper.genArgs(mContext
									.getPackageName()));
				} catch (Throwable e) {
				}
			case 2:
				sql = "CREATE TABLE IF NOT EXISTS app_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, config_name TEXT, config_value TEXT)";
				db.execSQL(sql);

				ContentValues values = new ContentValues();
				values.put("config_name", "APP_SCANNED");
				values.put("config_value", "0");
				db.insert("app_config", null, values);
			case 3:	
				// These columns match those in onCreate's profiles table, so new installs and
				// upgraded ones end up with the same columns.
				sql = "ALTER TABLE profiles ADD text_color INTEGER";
				db.execSQL(sql);
				sql = "ALTER TABLE profiles ADD text_font INTEGER";
				db.execSQL(sql);
				sql = "ALTER TABLE profiles ADD text_size INTEGER";
				db.execSQL(sql);
				sql = "ALTER TABLE profiles ADD back_ground INTEGER";
				db.execSQL(sql);
				sql = "ALTER TABLE profiles ADD iamge_pkg TEXT";
				db.execSQL(sql);
				sql = "ALTER TABLE profiles ADD available_time INTEGER";
				db.execSQL(sql);
			default:
				// Every upgrade path ends here; existing tables stay as they are because onCreate
				// only creates missing ones.
				onCreate(db);
			}
		}
	}
}
