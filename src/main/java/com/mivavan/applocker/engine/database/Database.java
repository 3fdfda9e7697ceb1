/*
 * Collects the SQLite table and column names as string constants, grouped by table: applications,
 * profiles, the profile_app link table and a name/value config table. Each *_F constant prefixes a
 * column with its table name. This matters because applications and profiles both have _id, name
 * and icon columns, which would be ambiguous once the tables are joined. The join constants build
 * FROM clauses that link applications to profiles through profile_app, whose id_app and id_profile
 * columns hold the other two tables' _id values.
 */
package com.mivavan.applocker.engine.database;

public class Database {
	/**
	 * Names for the applications table. Its join strings use PROFILE_APP and PROFILE names, which
	 * are compile-time constants and so can be used here even though they are declared further
	 * down.
	 */
	public static interface APP {
		public static final String TABLE = "applications";
		public static final String COL_ID = "_id";
		public static final String COL_NAME = "name";
		public static final String COL_PACKAGE = "package";
		public static final String COL_VERSION = "version";
		public static final String COL_ICON = "icon";
		/**
		 * Case-insensitive ordering by name using SQLite's NOCASE collation, giving "name COLLATE
		 * NOCASE".
		 */
		public static final String DEFAULT_SORT = APP.COL_NAME
				+ " COLLATE NOCASE";

		/**
		 * Table-qualified forms for joined queries, e.g. "applications._id".
		 */
		public static final String COL_ID_F = TABLE + "." + COL_ID;
		public static final String COL_NAME_F = TABLE + "." + COL_NAME;
		public static final String COL_PACKAGE_F = TABLE + "." + COL_PACKAGE;
		public static final String COL_VERSION_F = TABLE + "." + COL_VERSION;
		public static final String COL_ICON_F = TABLE + "." + COL_ICON;
		/**
		 * Prefixing the whole clause still works because the table name lands before the column:
		 * "applications.name COLLATE NOCASE".
		 */
		public static final String DEFAULT_SORT_F = TABLE + "." + DEFAULT_SORT;
		/**
		 * Expands to "applications INNER JOIN profile_app ON applications._id =
		 * profile_app.id_app". Because it is an inner join, apps with no profile_app row are left
		 * out.
		 */
		public static final String JOIN_APP_PROFILE_TABLE = String.format(
				"%s INNER JOIN %s ON %s = %s", APP.TABLE, PROFILE_APP.TABLE,
				APP.COL_ID_F, PROFILE_APP.COL_ID_APP_F);
		/**
		 * Adds profiles on profiles._id = profile_app.id_profile, giving one row per app and
		 * profile pairing, so an app in two profiles appears twice.
		 */
		public static final String FULL_JOIN_TABLE = String.format(
				"%s INNER JOIN %s ON %s = %s INNER JOIN %s ON %s = %s",
				APP.TABLE, PROFILE_APP.TABLE, APP.COL_ID_F,
				PROFILE_APP.COL_ID_APP_F, PROFILE.TABLE, PROFILE.COL_ID_F,
				PROFILE_APP.COL_ID_PRO_F);
	}

	/**
	 * Names for the profiles table; like APP, each column has a plain and a table-qualified form.
	 */
	public static interface PROFILE {
		public static final String TABLE = "profiles";
		public static final String COL_ID = "_id";
		public static final String COL_NAME = "name";
		public static final String COL_ICON = "icon";
		public static final String COL_IMAGE = "image";
		public static final String COL_DEFAULT_LOCK = "default_lock";
		public static final String COL_USE_DEFAULT_LOCK = "use_default_lock";
		public static final String COL_DEF_PIN = "default_pin";
		public static final String COL_DEF_PATTERN = "default_pattern";
		public static final String COL_DEF_PASS = "default_pass";
		public static final String COL_PIN_HINT = "pin_hint";
		public static final String COL_PATTERN_HINT = "pattern_hint";
		public static final String COL_PASS_HINT = "pass_hint";
		public static final String COL_ISACTIVATED = "isactivated";
		public static final String COL_TIME = "available_time";
		public static final String COL_FROM_HOUR = "from_hour";
		public static final String COL_TO_HOUR = "to_hour";
		public static final String COL_FROM_MINUTE = "from_minute";
		public static final String COL_TO_MINUTE = "to_minute";
		public static final String COL_DIAL_NUMBER = "dial_number";
		public static final String COL_VALIDITY_PERIOD = "validity_period";
		public static final String COL_TEXT = "text";
		public static final String COL_TEXT_COLOR = "text_color";
		public static final String COL_TEXT_SIZE = "text_size";
		public static final String COL_IMAGE_PKG = "iamge_pkg";
		public static final String COL_IMAGE_EXTRA = "image_extra";
		public static final String COL_TEXT_EXTRA = "text_extra";
		public static final String COL_BACKGROUND = "back_ground";
		public static final String COL_TEXT_FONT = "text_font";
		public static final String COL_LOCK_METHOD = "lock_method";
		public static final String COL_LOCK_CONTENT = "lock_content";
		public static final String COL_DAYS = "days";
		public static final String COL_UNLOCK_ONE_ALL = "unlock_one_all";
		public static final String COL_REPEAT_SCHEDULE = "repeat_schedule";
		public static final String COL_SCHEDULE_ON = "schedule_on";
		public static final String COL_TOUCH_SCREEN = "touch_screen";
		public static final String DEFAULT_SORT = PROFILE.COL_NAME
				+ " COLLATE NOCASE";
		/**
		 * Ascending order by _id, used as an alternative to the name-based DEFAULT_SORT.
		 */
		public static final String SORT_BY_ID = PROFILE.COL_ID + " ASC";

		public static final String COL_ID_F = TABLE + "." + COL_ID;
		public static final String COL_NAME_F = TABLE + "." + COL_NAME;
		public static final String COL_ICON_F = TABLE + "." + COL_ICON;
		public static final String COL_IMAGE_F = TABLE + "." + COL_IMAGE;
		public static final String COL_DEFAULT_LOCK_F = TABLE + "."
				+ COL_DEFAULT_LOCK;
		public static final String COL_USE_DEFAULT_LOCK_F = TABLE + "."
				+ COL_USE_DEFAULT_LOCK;
		public static final String COL_DEF_PIN_F = TABLE + "." + COL_DEF_PIN;
		public static final String COL_DEF_PATTERN_F = TABLE + "."
				+ COL_DEF_PATTERN;
		public static final String COL_DEF_PASS_F = TABLE + "." + COL_DEF_PASS;
		public static final String COL_PIN_HINT_F = TABLE + "." + COL_PIN_HINT;
		public static final String COL_PATTERN_HINT_F = TABLE + "."
				+ COL_PATTERN_HINT;
		public static final String COL_PASS_HINT_F = TABLE + "."
				+ COL_PASS_HINT;
		public static final String COL_ISACTIVATED_F = TABLE + "."
				+ COL_ISACTIVATED;
		public static final String COL_TIME_F = TABLE + "." + COL_TIME;
		public static final String COL_FROM_HOUR_F = TABLE + "." + COL_FROM_HOUR;
		public static final String COL_TO_HOUR_F = TABLE + "." + COL_TO_HOUR;
		public static final String COL_FROM_MINUTE_F = TABLE + "." + COL_FROM_MINUTE;
		public static final String COL_TO_MINUTE_F = TABLE + "." + COL_TO_MINUTE;
		public static final String COL_DIAL_NUMBER_F = TABLE + "." + COL_DIAL_NUMBER;
		public static final String COL_VALIDITY_PERIOD_F = TABLE + "." + COL_VALIDITY_PERIOD;
		public static final String COL_TEXT_F = TABLE + "." + COL_TEXT;
		public static final String COL_TEXT_COLOR_F = TABLE + "." + COL_TEXT_COLOR;
		public static final String COL_TEXT_SIZE_F = TABLE + "." + COL_TEXT_SIZE;
		public static final String COL_IMAGE_PKG_F = TABLE + "." + COL_IMAGE_PKG;
		public static final String COL_IMAGE_EXTRA_F = TABLE + "." + COL_IMAGE_EXTRA;
		public static final String COL_TEXT_EXTRA_F = TABLE + "." + COL_TEXT_EXTRA;
		public static final String COL_BACKGROUND_F = TABLE + "." + COL_BACKGROUND;
		public static final String COL_DAYS_F = TABLE + "." + COL_DAYS;
		public static final String COL_TEXT_FONT_F = TABLE + "." + COL_TEXT_FONT;
		public static final String COL_LOCK_METHOD_F = TABLE + "." + COL_LOCK_METHOD;
		public static final String COL_LOCK_CONTENT_F = TABLE + "." + COL_LOCK_CONTENT;
		public static final String COL_UNLOCK_ONE_ALL_F = TABLE + "." + COL_UNLOCK_ONE_ALL;
		public static final String COL_REPEAT_SCHEDULE_F = TABLE + "." + COL_REPEAT_SCHEDULE;
		public static final String COL_SCHEDULE_ON_F = TABLE + "." + COL_SCHEDULE_ON;
		public static final String COL_TOUCH_SCREEN_F = TABLE + "." + COL_TOUCH_SCREEN;
		public static final String DEFAULT_SORT_F = TABLE + "." + DEFAULT_SORT;
		/**
		 * Gives "profiles._id ASC".
		 */
		public static final String SORT_BY_ID_F = TABLE + "." + SORT_BY_ID;
		/**
		 * The same link as in APP but starting from profiles: "profiles INNER JOIN profile_app ON
		 * profiles._id = profile_app.id_profile".
		 */
		public static final String JOIN_APP_PROFILE_TABLE = String.format(
				"%s INNER JOIN %s ON %s = %s", PROFILE.TABLE,
				PROFILE_APP.TABLE, PROFILE.COL_ID_F, PROFILE_APP.COL_ID_PRO_F);
		/**
		 * Reuses the three-table join from APP, so both interfaces produce the same FROM clause;
		 * reading it makes APP initialise first.
		 */
		public static final String FULL_JOIN_TABLE = APP.FULL_JOIN_TABLE;
	}

	/**
	 * Link table pairing one application with one profile per row; its qualified id columns feed
	 * the join strings in APP and PROFILE.
	 */
	public static interface PROFILE_APP {
		public static final String TABLE = "profile_app";
		public static final String COL_ID = "_id";
		public static final String COL_ID_APP = "id_app";
		public static final String COL_ID_PRO = "id_profile";

		public static final String COL_ID_APP_F = TABLE + "." + COL_ID_APP;
		public static final String COL_ID_PRO_F = TABLE + "." + COL_ID_PRO;
	}

	/**
	 * Generic key/value table: each row stores one setting as a config_name and config_value pair.
	 */
	public static interface CONFIG {
		public static final String TABLE = "app_config";
		public static final String COL_ID = "_id";
		public static final String COL_NAME = "config_name";
		public static final String COL_VALUE = "config_value";
	}
}
