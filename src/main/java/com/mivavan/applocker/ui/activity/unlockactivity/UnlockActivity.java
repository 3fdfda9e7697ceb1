/*
 * Base screen shown in front of a locked app. It records a successful unlock in the shared
 * AppConfiguration cache, sends the user to the home screen on cancel, back or too many wrong
 * tries, and runs code recovery. onCreate fetches the configuration that the other methods read
 * and write, so subclasses must call super.onCreate first. Recovery chooses its path from three
 * things: whether a recovery email is set, whether the locked package is this app, and whether
 * security questions exist. Email is sent on a background task, and its result picks one of the
 * dialogs built in onCreateDialog.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockInfo;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.AGThemeManagerActivity;
import com.mivavan.applocker.ui.dialog.MenuDialog;
import com.mivavan.applocker.ui.dialog.MenuDialog.OnDialogMenuItemClickListener;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.EmailUtil;
import com.mivavan.applocker.utils.L;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.common.quickactions.AdvancedQuickActionICS;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class UnlockActivity extends Activity implements OnClickListener {
	public static final String PREVIEW_MODE = "_pm";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the values must stay distinct or one
	 * case would shadow another.
	 */
	private static final int PASSWORD_RECOVERY = 1;
	private static final int RECOVERY_OK = 2;
	private static final int RECOVERY_OK_UAG = 9;
	private static final int RECOVERY_FAILED = 3;
	private static final int RECOVERY_FAILED_UAG = 8;
	private static final int NO_WAY = 4;
	private static final int UAG = 5;
	private static final int NO_INTERNET = 6;
	private static final int UAG_NO_INTERNET = 7;

	private AdvancedQuickActionICS mHelpPopupWindow;

	protected App mApp;

	protected AppConfiguration mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		mConfig = AppConfiguration.getInstance(getApplicationContext());

		// Android requires requestWindowFeature before any content view is set, so subclasses must
		// call setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			activateLauncher();
		} else if (v.getId() == R.id.button_code_recovery) {
			getHelpPopupWindow().show(v);
		}
	}

	/**
	 * Builds the popup on first use and reuses it afterwards. The listener can read
	 * mHelpPopupWindow because clicks only arrive after the assignment below.
	 */
	protected AdvancedQuickActionICS getHelpPopupWindow() {
		if (mHelpPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.popup_help, null);

			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.action_help_code_recovery:
						// The popup is closed before recovery starts, because recovery may show a
						// dialog or finish this activity.
						mHelpPopupWindow.dismiss();
						requestCodeRecovery(mApp);
						break;

					case R.id.action_help_theme:
						startActivity(new Intent(UnlockActivity.this, AGThemeManagerActivity.class));
						mHelpPopupWindow.dismiss();
						break;

					default:
						break;
					}
				}
			};

			root.findViewById(R.id.action_help_code_recovery).setOnClickListener(listener);
			root.findViewById(R.id.action_help_theme).setOnClickListener(listener);
			mHelpPopupWindow = new AdvancedQuickActionICS(this, root );
		}
		return mHelpPopupWindow;
	}

	public void unlock(App app) {
		L.e("==================== Start UnlockActivity.unlock(%s) ====================",
				app == null?"":app.getPackage().toUpperCase());
		// RESULT_OK is set before the cache work, so it is already in place when the unlock is
		// recorded.
		setResult(RESULT_OK);

		// Unlocking this app itself only raises the mUnlock flag. Any other package records itself
		// as current and last unlocked, with a timestamp.
		if (app.getPackage().equals(getPackageName())) {
			mConfig.mUnlock = true;
			
		} else {
			getIntent().getBooleanExtra("_w", true);
			mConfig.mHasUnLock = true;
			mConfig.mCurrentUnLockPkg = app.getPackage();
			mConfig.mLastUnlockPkg = app.getPackage();
			// One timestamp is shared by every cache entry written in this call, so a whole
			// profile unlocked together has the same start time.
			mConfig.mLastUnlock = System.currentTimeMillis();
			if (app.getPackage().equals(getPackageName())) {
			//this is manage app of applocker => set cache only when unlock self
				if (!mConfig.mUnlockedCaches.containsKey(app.getPackage())) {
					LockInfo li = new LockInfo(app.getPackage(),
							mConfig.mLastUnlock, true, app.ValidityPeriod,
							false, app.LockMethod, -1);
					mConfig.mUnlockedCaches.put(app.getPackage(), li);
				} else {
					LockInfo li = mConfig.mUnlockedCaches.get(app.getPackage());
					li.editValue(mConfig.mLastUnlock, true,
							app.ValidityPeriod, false, app.LockMethod,
							-1);
				}
			
			} else {
				DataHelper helper = DataHelper.getInstance(getApplicationContext());
				// The profile is looked up through the app's profile id. It decides unlock-one-all
				// and supplies the id stored in each entry.
				Profile profile = helper.getProfile(app.ProfileId);
				// With unlock-one-all, unlocking any app of the profile unlocks every app in it,
				// all carrying the profile's lock method, validity and id.
				if (profile.isUnlockOneAll()) {
					ArrayList<App> al = helper.getAppOfProfile(profile);
					// The lock is held across the whole batch, so other code that synchronizes on
					// the same map sees either none or all of the profile's entries.
					synchronized (mConfig.mUnlockedCaches) {
						for (App a : al) {
							// A missing package gets a new LockInfo; an existing one is updated in
							// place through editValue.
							if (!mConfig.mUnlockedCaches.containsKey(a.getPackage())) {
								LockInfo li = new LockInfo(a.getPackage(),
										mConfig.mLastUnlock, true, profile.getValidityPeriod(),
										true, LockParser.parseToInt(profile.getLockMethod()), profile.getId());
								mConfig.mUnlockedCaches.put(a.getPackage(), li);
							} else {
								LockInfo li = mConfig.mUnlockedCaches.get(a.getPackage());
								li.editValue(mConfig.mLastUnlock, true, profile.getValidityPeriod(),
										true, LockParser.parseToInt(profile.getLockMethod()), profile.getId());
							}
						}
					}
					
				} else {
					// In single-app mode only this package is cached, with its own validity period
					// and lock method, the flag false and the profile id.
					if (!mConfig.mUnlockedCaches.containsKey(app.getPackage())) {
						LockInfo li = new LockInfo(app.getPackage(),
								mConfig.mLastUnlock, true, app.ValidityPeriod,
								false, app.LockMethod, profile.getId());
						mConfig.mUnlockedCaches.put(app.getPackage(), li);
					} else {
						LockInfo li = mConfig.mUnlockedCaches.get(app.getPackage());
						li.editValue(mConfig.mLastUnlock, true, app.ValidityPeriod,
								false, app.LockMethod, profile.getId());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		activateLauncher();
	}

	/**
	 * With wrong-to-close set to 3, tries 1 and 2 do nothing. On try 3 the user is sent home and
	 * the package's cache entry is dropped, so it must be unlocked again.
	 */
	protected void checkLaunchLauncher(int tryCount, App app) {
		if (tryCount >= mConfig.getWrongToClose()) {
			activateLauncher();
			if (mConfig.mUnlockedCaches.containsKey(app.getPackage())) {
				mConfig.mUnlockedCaches.remove(app.getPackage());
			}

		}
	}

	/**
	 * Marks the result as cancelled and clears mHasUnLock. It then starts the home screen in a new
	 * task and finishes, so the locked app stays hidden.
	 */
	protected void activateLauncher() {
		setResult(RESULT_CANCELED);
		mConfig.mHasUnLock = false;
		Intent home = new Intent();
		home.setAction(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(home);
		finish();
	}

	// ////////////////////////////////////////////////////////////
	// CODE FOR RECOVERY METHOD
	// ////////////////////////////////////////////////////////////
	protected void requestCodeRecovery(final App a) {
		// No email: this app shows the questions screen if questions are defined, or else the
		// NO_WAY dialog; other apps show UAG. With an email: this app sends mail directly if it
		// has no questions, or else offers a choice; other apps send mail.
		final String email = mConfig.getRecoveryEmail();
		if (TextUtils.isEmpty(email)) {
			if (a.getPackage().equals(getApplication().getPackageName())) {
				if (!mConfig.isQuesdefined()) {
					showDialog(NO_WAY);
				} else {
					QuestionUnlockActivity.showActivity(this);
					finish();
				}
			} else {
				showDialog(UAG);
			}

		} else {
			if (a.getPackage().equals(getApplication().getPackageName())) {
				if (!mConfig.isQuesdefined()) {
					String msg = EmailUtil.buildRecoveryMessage(getApplicationContext(), a);
					// The true flag makes the result dialogs use the variants for this app itself.
					new SendEmailTask(true).execute(new String[] { email, msg });
				} else {
					showRecoveryDialog(a);
				}
			} else {
				String msg = EmailUtil.buildRecoveryMessage(getApplicationContext(), a);
				new SendEmailTask(false).execute(new String[] { email, msg });
			}
		}

	}

	/**
	 * Offers two choices: the first sends the recovery email, the second opens the question screen
	 * and closes this one.
	 */
	private void showRecoveryDialog(final App a) {
		OnDialogMenuItemClickListener listener1 = new OnDialogMenuItemClickListener() {

			@Override
			public void onClick() {
				String msg = EmailUtil.buildRecoveryMessage(getApplicationContext(), a);
				new SendEmailTask(true).execute(new String[] {
						mConfig.getRecoveryEmail(), msg });
			}
		};
		OnDialogMenuItemClickListener listener2 = new OnDialogMenuItemClickListener() {

			@Override
			public void onClick() {
				QuestionUnlockActivity.showActivity(UnlockActivity.this);
				UnlockActivity.this.finish();
			}
		};
		MenuDialog.showDialog(this, listener1, listener2);
	}

	/**
	 * Expects params[0] as the recovery address and params[1] as the message. A result of "0"
	 * counts as success; any other value counts as failure.
	 */
	class SendEmailTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		boolean isThisPkg;

		public SendEmailTask(boolean value) {
			isThisPkg = value;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background send and dismissed in onPostExecute,
			// whatever the result.
			dialog = ProgressDialog.show(UnlockActivity.this, "",
					UnlockActivity.this.getString(R.string.sending), true);
		}

		@Override
		protected String doInBackground(String... params) {
			return EmailUtil.sendEmail(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// isThisPkg picks the _UAG dialog variants used when the locked package is this app
			// itself.
			if (isThisPkg) {
				if ("0".equals(result)) {
					showDialog(RECOVERY_OK_UAG);
				} else {
					showDialog(RECOVERY_FAILED_UAG);
				}
			} else {
				if ("0".equals(result)) {
					showDialog(RECOVERY_OK);
				} else {
					showDialog(RECOVERY_FAILED);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PASSWORD_RECOVERY:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.code_recovery, R.string.code_recovery_message);
			break;
		case RECOVERY_OK:
			// The activity keeps managed dialogs after creating them, so the email address is read
			// only the first time this dialog is built.
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this,
					getString(R.string.code_recovery),
					getString(R.string.code_recovery_ok, mConfig.getRecoveryEmail()));
			break;
		case RECOVERY_FAILED:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.code_recovery, R.string.code_recovery_fail);
			break;
		case NO_WAY:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.code_recovery, R.string.no_email_questions);
			break;
		case UAG:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.code_recovery, R.string.using_uag_suggestion);
			break;
		case NO_INTERNET:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.no_internet, R.string.no_internet_sumary);
			break;
		case UAG_NO_INTERNET:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this,
					R.string.no_internet, R.string.no_internet_sumary_uag);
			break;
		case RECOVERY_FAILED_UAG:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this, R.string.code_recovery, R.string.uag_code_recovery_fail);
			break;
		case RECOVERY_OK_UAG:
			dialog = DialogUtil.createInfoDialog(UnlockActivity.this,
					getString(R.string.code_recovery),
					getString(R.string.uag_code_recovery_ok, mConfig.getRecoveryEmail()));
			break;

		default:
			break;
		}

		return dialog;
	}

}
