/*
 * Screen for creating a new profile. It starts from a profile filled with default lock values
 * taken from string resources. The user can change the icon, lock method and validity, and each
 * change is written into the shared mProfile. Picking a lock method launches a setup activity with
 * its own request code, and onActivityResult copies the returned extras back into mProfile.
 * Pressing Done checks the name, inserts the profile into the database, activates it in AppCache
 * and returns it to the caller.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupDialActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupForceCloseActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupImageActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPasswordActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupTextScreenActivity;
import com.mivavan.applocker.ui.dialog.IconQuickAction;
import com.mivavan.applocker.ui.dialog.LockMethodDialog;
import com.mivavan.applocker.ui.dialog.ValidityDialog;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.utils.LocaleUtil;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.R;

public class NewProfileActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes for the setup activities. onActivityResult switches on them to decide which
	 * extras to read, so each value must be distinct.
	 */
	private static final int PIN_SETTING = 701;
	private static final int PASSWORD_SETTING = 702;
	private static final int PATTERN_SETTING = 703;
	private static final int FORCE_CLOSE_SETTING = 704;
	private static final int TEXT_SETTING = 705;
	private static final int IMAGE_SETTING = 706;
	private static final int DIAL_SETTING = 707;
	private EditText edtTName;
	private ImageView imgVIcon;
	/**
	 * Profile under construction. onClick, the dialog listeners and onActivityResult all read and
	 * write it, and it reaches the database only when Done is pressed.
	 */
	private Profile mProfile;

	private DataHelper mHelper;
	private TextView txtVLockMethod;
	private TextView txtVValidity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_new_profile);
		setTitle(R.string.profile_edit_layout_title);

		// The ad container is filled only when the license check reports an invalid license.
		if (MainProfileListActivity.isInvalidLicense(this)) {
			AdUtil.setup(this, (LinearLayout) findViewById(R.id.ad_container), true);
		}

		String defPIN = getString(R.string.def_PIN_content);
		String pinHint = getString(R.string.def_PIN_hint_content);
		String defPass = getString(R.string.def_pass_content);
		String passHint = getString(R.string.def_pass_hint_content);
		String defPattern = getString(R.string.def_pattern_content);
		String patternHint = getString(R.string.def_pattern_hint_content);
		String dialNumber = getString(R.string.def_dial_number);
		// Defaults come from resources so the profile already holds a usable PIN, password,
		// pattern and dial number before any setup screen runs. The lock method label below shows
		// whatever method this constructor chooses.
		mProfile = new Profile(defPIN, pinHint, defPass, passHint, defPattern, patternHint,
				dialNumber);

		((ActionBar) findViewById(R.id.actionBar)).setTitle(R.string.new_profile);

		mHelper = DataHelper.getInstance(this);

		edtTName = (EditText) findViewById(R.id.edtTProfileName);
		imgVIcon = ((ImageView) findViewById(R.id.imageView1));
		// The default icon is set from a resource, which gives a BitmapDrawable that the Done
		// branch later casts.
		imgVIcon.setImageResource(R.drawable.icon_friend);
		imgVIcon.setOnClickListener(this);
		Button btDone = (Button) findViewById(R.id.btDone);
		btDone.setText(R.string.next);
		btDone.setOnClickListener(this);
		findViewById(R.id.btDismiss).setOnClickListener(this);
		findViewById(R.id.btChangeLock).setOnClickListener(this);
		findViewById(R.id.btChangeValidity).setOnClickListener(this);

		txtVLockMethod = (TextView) findViewById(R.id.txtVEPLockMethod);
		txtVLockMethod.setText(LockParser.parseToString(NewProfileActivity.this,
				mProfile.getLockMethod()));

		txtVValidity = (TextView) findViewById(R.id.txtVEPValidity);
		txtVValidity.setText(LockParser.getValidityString(NewProfileActivity.this,
				mProfile.getValidityPeriod()));
	}

	/**
	 * @return true if all input is valid
	 */
	private boolean checkInput() {
		// The name is trimmed before both checks, so "  " counts as empty. The duplicate check
		// uses the same trimmed form that Done saves.
		boolean valid = false;
		String name = edtTName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.empty_profile_name);
		} else if (mHelper.isProfileNameExisted(name)) {
			showToast(R.string.existing_profile_name);
		} else
			valid = true;
		return valid;
	}

	private void showToast(int stringID) {
		Toast.makeText(NewProfileActivity.this, getString(stringID), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled setup screen leaves the profile and the label unchanged, because only
		// RESULT_OK results are applied.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PIN_SETTING:
					// Missing string extras come back as null and are stored as null. The lock
					// method changes only here, after the setup screen confirms.
					mProfile.setDefaultPIN(data.getStringExtra("PIN"));
					mProfile.setPinHint(data.getStringExtra("HINT"));
					mProfile.setLockMethod(LockMethod.PIN);
					break;
				case PASSWORD_SETTING:
					mProfile.setLockMethod(LockMethod.PASSWORD);
					mProfile.setDefaultPass(data.getStringExtra("PASSWORD"));
					mProfile.setPassHint(data.getStringExtra("HINT"));
					break;
				case PATTERN_SETTING:
					mProfile.setLockMethod(LockMethod.PATTERN);
					// The pattern arrives under the "PASSWORD" key, not a pattern-specific key.
					mProfile.setDefaultPattern(data.getStringExtra("PASSWORD"));
					mProfile.setPatternHint(data.getStringExtra("HINT"));
					break;
				case FORCE_CLOSE_SETTING:
					mProfile.setLockMethod(LockMethod.FORCE_CLOSE);
					// If "CLICK" is absent, the tap count falls back to DEFAULT_CLICK_COUNT (3).
					// "TIME" falls back to 0.
					mProfile.setTouchScreenAmount(data.getIntExtra("CLICK", DEFAULT_CLICK_COUNT));
					mProfile.setTime(data.getIntExtra("TIME", 0));
					break;
				case TEXT_SETTING:
					mProfile.setLockMethod(LockMethod.TEXT_SCREEN);
					mProfile.setText(data.getStringExtra("TEXT"));
					// A missing colour falls back to the light_green resource colour. The other
					// text settings use literal defaults, for example size 16.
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
				default:
					break;
			}

			// The label is refreshed after every RESULT_OK result, including unknown request
			// codes, which leave the method unchanged.
			txtVLockMethod.setText(LockParser.parseToString(this, mProfile.getLockMethod()));
		}
	}

	/**
	 * Tap-count fallback shared by the FORCE_CLOSE, TEXT and IMAGE cases.
	 */
	private static final int DEFAULT_CLICK_COUNT = 3;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView1) {
			// The chosen bitmap replaces the shown icon. Done reads the icon back from the
			// ImageView, so this view is its only store.
			IconQuickAction.OnIconSelectedListener listener = new IconQuickAction.OnIconSelectedListener() {
				@Override
				public void onSelect(Bitmap icon) {
					imgVIcon.setImageBitmap(icon);
				}
			};
			IconQuickAction.showIconQuickAction(this, v, listener);
		}

		else if (v.getId() == R.id.btDone) {
			// On failure checkInput has already shown a toast, and the screen stays open with
			// nothing saved.
			if (checkInput()) {
				// The cast holds for both the resource icon and a bitmap set by setImageBitmap,
				// since each yields a BitmapDrawable.
				Bitmap bm = ((BitmapDrawable) imgVIcon.getDrawable()).getBitmap();

				mProfile.setName(edtTName.getText().toString().trim());
				mProfile.setIcon(bm);
				mProfile.setIsActivated(true);

				// The long row id from insertProfile is narrowed to int. It is set before the
				// cache call and before the result Intent is built, so both see the stored id.
				mProfile.setId(((int) mHelper.insertProfile(mProfile)));
				// The profile is activated only after it exists in the database, matching
				// setIsActivated(true) above.
				AppCache.getInstance(getApplicationContext()).activeProfile(mProfile);

				Intent data = new Intent();
				// The caller receives the saved profile, with its id and icon, under the "PROFILE"
				// key.
				data.putExtra("PROFILE", mProfile);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}

		else if (v.getId() == R.id.btDismiss) {
			// Dismiss inserts nothing, and the caller gets RESULT_CANCELED with no data.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		else if (v.getId() == R.id.btChangeLock) {
			LockMethodDialog.OnLockMethodChangeListener listener = new LockMethodDialog.OnLockMethodChangeListener() {
				@Override
				public void onChange(LockMethod method) {
					// Each method opens its setup screen with the current profile. The chosen
					// method is not recorded here but only when that screen returns RESULT_OK to
					// onActivityResult.
					switch (method) {
						case PIN:
							SetupPinActivity.showActivity(NewProfileActivity.this, mProfile,
									PIN_SETTING);
							break;
						case PASSWORD:
							SetupPasswordActivity.showActivity(NewProfileActivity.this, mProfile,
									PASSWORD_SETTING);

							break;
						case PATTERN:
							SetupPatternActivity.showActivity(NewProfileActivity.this, mProfile,
									PATTERN_SETTING);
							break;
						case DIAL:
							SetupDialActivity.showActivity(NewProfileActivity.this, mProfile,
									DIAL_SETTING);
							break;
						case FORCE_CLOSE:
							SetupForceCloseActivity.showActivity(NewProfileActivity.this, mProfile,
									FORCE_CLOSE_SETTING);
							break;
						case IMAGE_SCREEN:
							SetupImageActivity.showActivity(NewProfileActivity.this, mProfile,
									IMAGE_SETTING);
							break;
						case TEXT_SCREEN:
							SetupTextScreenActivity.showActivity(NewProfileActivity.this,
									mProfile, TEXT_SETTING);
							break;
						default:
							break;
					}
				}
			};

			new LockMethodDialog(this, listener).show();
		}

		else if (v.getId() == R.id.btChangeValidity) {
			ValidityDialog.OnValidityChangeListener listener = new ValidityDialog.OnValidityChangeListener() {
				@Override
				public void onChange(int validity) {
					mProfile.setValidityPeriod(validity);
					txtVValidity.setText(LockParser.getValidityString(NewProfileActivity.this,
							validity));
				}
			};

			// The dialog opens at the current validity. Its listener updates the profile and label
			// at once, and the value is stored in the database only when Done inserts the profile.
			ValidityDialog.showDialog(this, listener, mProfile.getValidityPeriod());
		}

	}
}
