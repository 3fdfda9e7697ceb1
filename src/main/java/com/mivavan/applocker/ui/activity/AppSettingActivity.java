/*
 * Lets the user edit app-wide lock settings on a preference screen loaded from XML, and replace
 * the default lock that guards the locker itself. onCreate reads the preference keys from string
 * resources, loads the current lock info from AppConfiguration and attaches three change listeners
 * plus this activity's click listener. Picking a lock method opens a setup activity for a result.
 * onActivityResult copies the returned extras into the cached lock info, saves it, refreshes the
 * summary and tells AppCache to reload. Changing the mode finishes the screen with RESULT_OK once
 * the user confirms.
 */
package com.mivavan.applocker.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupDialActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupForceCloseActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupImageActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPasswordActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupQuestionActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupTextScreenActivity;
import com.mivavan.applocker.ui.dialog.LockMethodDialog;
import com.mivavan.applocker.ui.dialog.ProfileSelectionDialog;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.common.utils.Intents;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.R;

/**
 * The one onPreferenceClick handles three preferences: the lock method entry is matched by object
 * equality, the other two by key.
 */
public class AppSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	public static final String ACTION_CONFIG = "org.dalritro.applocker.ACTION_WIDGET_CONFIG";
	public static final int REQUEST_SETTING = 666;

	/**
	 * Request codes for the setup activities; onActivityResult tells the returning setup apart by
	 * these, so they must stay distinct.
	 */
	private static final int PIN_SETTING = 701;
	private static final int PASSWORD_SETTING = 702;
	private static final int PATTERN_SETTING = 703;
	private static final int FORCE_CLOSE_SETTING = 704;
	private static final int TEXT_SETTING = 705;
	private static final int IMAGE_SETTING = 706;
	private static final int DIAL_SETTING = 707;
	private static final int QUESTION_SETTING = 708;
	/**
	 * Loaded once in onCreate and changed in place by onActivityResult, then saved back as a
	 * whole, so fields a setup does not return keep their earlier values.
	 */
	private App mLockerLockInfo;

	/**
	 * Filled from string resources in onCreate; the listeners compare preference keys against
	 * these, so they are null until onCreate has run.
	 */
	private String mAdvancedModekey;
	private String mInvisibleModeKey;
	private String mWrongToCloseKey;
	private String mAppGuardHelperKey;
	private String mEditSecretQuestionsKey;
	private Preference mLockerLockMethodPref;
	private AppConfiguration mConfig;
	private String mLaunchAppKey;
	private String mClickTypeKey;
	private CheckBoxPreference mInvisibleModePref;

	private Preference.OnPreferenceChangeListener mListChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The string "103" matches the int 103 tested against getClickType in the launch-app
			// branch. Choosing any other click type while launch-app is on unchecks launch-app.
			// The new value is accepted either way.
			if (!((String) newValue).equals("103") && mConfig.isLaunchApp()) {
				((CheckBoxPreference) findPreference(mLaunchAppKey))
						.setChecked(false);
				DialogUtil.showMessage(AppSettingActivity.this, 
						getString(R.string.note),
						getString(R.string.drag_drop_unchosen));
			}
			return true;
		}
	};

	private Preference.OnPreferenceChangeListener mTextPrefChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Only the wrong-to-close key is validated; any other key sent here is rejected
			// because result stays false.
			boolean result = false;
			String value = (String) newValue;
			if (preference.getKey().equals(mWrongToCloseKey)) {
				try {
					// Accepts only text that parses as an int: "3" is stored, while "3a" or
					// "99999999999" (beyond int range) throws, shows the error and keeps the old
					// value.
					Integer.parseInt(value);
					result = true;
				} catch (NumberFormatException e) {
					DialogUtil.showMessage(AppSettingActivity.this, "Error", getString(R.string.invalid_input_number));
				}
			}
			return result;
		}
	};

	private Preference.OnPreferenceChangeListener mBooleanPrefChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference p, Object newValue) {
			// Both checkbox preferences and the launch-app preference send a Boolean here, so the
			// cast holds for every key wired to this listener.
			final boolean enable = (Boolean) newValue;

			if (p.getKey().equals(mAdvancedModekey)) {

				// Switching advanced mode off takes two steps: confirm, then choose a profile.
				// Only onSelect stores anything, so cancelling either dialog changes nothing.
				if (!enable) {
					DialogUtil.showConfirm(AppSettingActivity.this, getString(R.string.change_mode),
							getString(R.string.restart_to_effect_simple_mode),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										new ProfileSelectionDialog(AppSettingActivity.this, new ProfileSelectionDialog.OnProfileSelectListener() {

											@Override
											public void onSelect(Profile profile) {
												// Simple mode is activated for the chosen profile
												// before the mode flag is written, and RESULT_OK
												// then tells the caller the mode changed.
												DataHelper.getInstance(getApplicationContext()).activeSimpleMode(profile);
												AppConfiguration.getInstance(getApplicationContext()).setMode(enable);
												setResult(RESULT_OK);
												finish();
											}
										}).show();
										break;
									default:
										dialog.dismiss();
									}
								}
							});
				} else {
					DialogUtil.showConfirm(AppSettingActivity.this, getString(R.string.change_mode),
							getString(R.string.restart_to_effect),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										AppConfiguration.getInstance(getApplicationContext()).setMode(enable);
										dialog.dismiss();
										setResult(RESULT_OK);

										finish();
										break;
									default:
										dialog.dismiss();
									}
								}
							});
				}
				// Returning false stops the framework from saving the checkbox. The mode is
				// written only through setMode in a confirmed dialog, and the activity finishes
				// before the checkbox would show the new state.
				return false;
			}

			if (p.getKey().equals(mInvisibleModeKey)) {

				// Turning invisible mode on needs isInvisibleModeValid. Otherwise a message is
				// shown and control reaches the final return false, which rejects the check.
				// Turning it off always goes through setInvisibleMode.
				if (enable && !mConfig.isInvisibleModeValid()) {
					DialogUtil.showMessage(AppSettingActivity.this,
							getString(R.string.invisible_mode),
							getString(R.string.need_use_dial_mode));

				} else {
					mConfig.setInvisibleMode(enable);
					DialogUtil.showMessage(AppSettingActivity.this,
							getString(R.string.invisible_mode),
							getString(R.string.restart_launcher_to_take_effect));
					return true;
				}
			} else if (p.getKey().equals(mLaunchAppKey)) {
				if (enable) {
					// Turning launch-app on moves the click-type list to index 2 unless the click
					// type is already 103. Turning it off moves the list back to index 0.
					if (mConfig.getClickType() != 103){
						((ListPreference) findPreference(getString(R.string.PREF_KEY_CLICK_TYPE))).setValueIndex(2);
						DialogUtil.showMessage(AppSettingActivity.this, 
								getString(R.string.note),
								getString(R.string.launch_app_note));
					}
					
				}else{
					((ListPreference) findPreference(getString(R.string.PREF_KEY_CLICK_TYPE))).setValueIndex(0);
					DialogUtil.showMessage(AppSettingActivity.this, 
							getString(R.string.note),
							getString(R.string.launch_app_disable_note));
				}
				return true;
			}
			// Reached on a refused invisible-mode request or an unknown key; the change is
			// rejected.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		addPreferencesFromResource(R.xml.application_setting);
		LocaleUtil.locale(this);

		mConfig = AppConfiguration.getInstance(this);
		// The lock info that guards the locker itself, as opposed to the per-app locks.
		mLockerLockInfo = mConfig.getLockerLockInfo();

		mLockerLockMethodPref = findPreference(getString(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_CONFIG));
		// The summary shows the current method and is refreshed after every successful setup in
		// onActivityResult.
		mLockerLockMethodPref.setSummary(LockParser.getMethodString(this, mLockerLockInfo.LockMethod));
		mLockerLockMethodPref.setOnPreferenceClickListener(this);

		mInvisibleModeKey = getString(R.string.PREF_KEY_INVISIBLE_MODE);
		mAdvancedModekey = getString(R.string.PREF_KEY_ADVANCED_MODE);
		mWrongToCloseKey = getString(R.string.PREF_KEY_WRONG_TO_CLOSE);
		mAppGuardHelperKey = getString(R.string.PREF_KEY_DOWNLOAD_AG_HELPER);
		mEditSecretQuestionsKey = getString(R.string.PREF_KEY_SECRET_QUESTIONS);
		mLaunchAppKey = getString(R.string.PREF_KEY_LAUNCH_PKG);
		mClickTypeKey = getString(R.string.PREF_KEY_CLICK_TYPE);

		// The cast requires the invisible-mode entry in application_setting to be a
		// CheckBoxPreference.
		mInvisibleModePref = (CheckBoxPreference) findPreference(mInvisibleModeKey);
		mInvisibleModePref
				.setOnPreferenceChangeListener(mBooleanPrefChangeListener);
		findPreference(mAdvancedModekey)
				.setOnPreferenceChangeListener(mBooleanPrefChangeListener);
		findPreference(mWrongToCloseKey)
				.setOnPreferenceChangeListener(mTextPrefChangeListener);
		findPreference(mAppGuardHelperKey).setOnPreferenceClickListener(this);

		findPreference(mEditSecretQuestionsKey)
				.setOnPreferenceClickListener(this);
		
		findPreference(mLaunchAppKey)
		.setOnPreferenceChangeListener(mBooleanPrefChangeListener);
		findPreference(mClickTypeKey).setOnPreferenceChangeListener(mListChangeListener);
	}

	/**
	 * Always returns false, whichever of the three preferences was clicked.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference.equals(mLockerLockMethodPref)) {
			new LockMethodDialog(AppSettingActivity.this, new LockMethodDialog.OnLockMethodChangeListener() {

				@Override
				public void onChange(LockMethod method) {
					// Each chosen method starts its setup activity for a result, passing null plus
					// that method's request code. DIAL, FORCE_CLOSE, IMAGE_SCREEN and TEXT_SCREEN
					// first check the license and show the pro dialog when it is invalid. PIN,
					// PASSWORD and PATTERN start without that check. Any other LockMethod value
					// matches no case and does nothing.
					switch (method) {
					case PIN:
						SetupPinActivity.showActivity(AppSettingActivity.this, null, PIN_SETTING);
						break;
					case PASSWORD:
						SetupPasswordActivity.showActivity(AppSettingActivity.this, null, PASSWORD_SETTING);
						break;
					case PATTERN:
						SetupPatternActivity.showActivity(AppSettingActivity.this, null, PATTERN_SETTING);
						break;
					case DIAL:
						if (MainProfileListActivity.isInvalidLicense(AppSettingActivity.this)) {
							DialogUtil.showGoProDialog(AppSettingActivity.this, getString(R.string.pro_package));
						} else {
							SetupDialActivity.showActivity(AppSettingActivity.this, null, DIAL_SETTING);
						}
						break;
					case FORCE_CLOSE:
						if (MainProfileListActivity.isInvalidLicense(AppSettingActivity.this)){
							DialogUtil.showGoProDialog(AppSettingActivity.this, getString(R.string.pro_package));
						}else
						SetupForceCloseActivity.showActivity(AppSettingActivity.this, null,
								FORCE_CLOSE_SETTING);
						break;
					case IMAGE_SCREEN:
						if (MainProfileListActivity.isInvalidLicense(AppSettingActivity.this)){
							DialogUtil.showGoProDialog(AppSettingActivity.this, getString(R.string.pro_package));
						}else
						SetupImageActivity.showActivity(AppSettingActivity.this, null,
								IMAGE_SETTING);
						break;
					case TEXT_SCREEN:
						if (MainProfileListActivity.isInvalidLicense(AppSettingActivity.this)){
							DialogUtil.showGoProDialog(AppSettingActivity.this, getString(R.string.pro_package));
						}else
						SetupTextScreenActivity.showActivity(AppSettingActivity.this, null,
								TEXT_SETTING);
						break;
					}
				}
			}).show();
		} else if (mAppGuardHelperKey.equals(preference.getKey())) {
			// Opens the store page for the package name held in the ag_helper_package resource.
			Intents.startMarketAppActivity(this, getString(R.string.ag_helper_package));
		}else if (mEditSecretQuestionsKey.equals(preference.getKey())){
			SetupQuestionActivity.showActivity(this, QUESTION_SETTING);
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so backing out of a setup leaves the stored
		// lock unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PIN_SETTING:
				// Each case turns its LockMethod into the stored int through LockParser and copies
				// that setup's extras.
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.PIN);
				mLockerLockInfo.LockContent = data.getStringExtra("PIN");
				mLockerLockInfo.LockHint = data.getStringExtra("HINT");
				break;
			case DIAL_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.DIAL);
				mLockerLockInfo.DialNumber = data.getStringExtra("DIAL");
				break;
			case IMAGE_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.IMAGE_SCREEN);
				mLockerLockInfo.ImagePath = data.getStringExtra("IMAGE_PATH");
				mLockerLockInfo.ImagePkg = data.getStringExtra("IMAGE_PKG");
				mLockerLockInfo.ImageExtraInfo = data.getIntExtra("IMAGE_TYPE",
						-1);
				// Click counts travel as an int extra but are stored as a string in LockContent. A
				// missing extra gives 3, stored as "3".
				mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
						"CLICK", 3));
				mLockerLockInfo.Time = data.getIntExtra("TIME", 0);
				break;
			case TEXT_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.TEXT_SCREEN);
				mLockerLockInfo.Text = data.getStringExtra("TEXT");
				mLockerLockInfo.TextExtraInfo = data.getIntExtra("ANIMATE", 1);
				mLockerLockInfo.TextColor = data.getIntExtra("TEXT_COLOR",
						getResources().getColor(R.color.blue));
				mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
						"CLICK", 3));
				mLockerLockInfo.Background = data.getIntExtra("BACKGROUND", 1);
				mLockerLockInfo.TextSize = data.getIntExtra("SIZE", 16);
				mLockerLockInfo.TextFont = data.getIntExtra("FONT", 0);
				mLockerLockInfo.Time = data.getIntExtra("TIME", 0);
				break;
			case FORCE_CLOSE_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.FORCE_CLOSE);
				mLockerLockInfo.LockContent = String.valueOf(data.getIntExtra(
						"CLICK", 3));
				mLockerLockInfo.Time = data.getIntExtra("TIME", 0);
				break;
			case PATTERN_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.PATTERN);
				mLockerLockInfo.LockContent = data.getStringExtra("PASSWORD");
				mLockerLockInfo.LockHint = data.getStringExtra("HINT");
				break;
			case PASSWORD_SETTING:
				mLockerLockInfo.LockMethod = LockParser.parseToInt(LockMethod.PASSWORD);
				mLockerLockInfo.LockContent = data.getStringExtra("PASSWORD");
				mLockerLockInfo.LockHint = data.getStringExtra("HINT");
				break;
			// Returns before the save block below, so answering the secret questions only sets the
			// flag and does not write the lock info again.
			case QUESTION_SETTING:
				mConfig.setQuesDefined(true);
				return;
			}
			// Shared by every lock-method case: save, refresh the summary, reload the cache. The
			// invisible-mode check runs last, after the new lock info is stored.
			mConfig.saveLockerLockInfo(mLockerLockInfo);
			mLockerLockMethodPref.setSummary(LockParser.getMethodString(this, mLockerLockInfo.LockMethod));
			AppCache.getInstance(this).updateLocker();
			mConfig.checkInvisibleMode(this);
		}
	}
}
