/*
 * Drives AppSettingActivity under Robolectric, clicking its preferences as a user would and
 * checking what ends up in AppConfiguration, DataHelper, AppCache, the package manager and the
 * dialogs shown. setUp builds a fresh settings activity for each test, and tearDown resets the
 * app's singletons afterwards. The helpers look up preferences by string-resource key, click them,
 * then idle the main looper so that work posted by the click handlers has run before any
 * assertion. Lock setup goes through a started SetupPinActivity, and the test hands its result
 * back by hand.
 */
package com.mivavan.applocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupQuestionActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.DialUnlockActivity;
import com.mivavan.applocker.ui.dialog.ProfileSelectionDialog;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private AppSettingActivity settings;

    /**
     * Telephony is reported as present before the activity is built, so the settings screen is
     * created on a device that has that feature.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // as the main screen's help popup sends it
        settings = Robolectric.buildActivity(AppSettingActivity.class, new Intent(app, AppSettingActivity.class))
                .setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /**
     * Preference keys are string resources, so callers pass the resource id and the key text is
     * read from the application.
     */
    private Preference pref(int key) {
        return settings.findPreference(app.getString(key));
    }

    /**
     * Idling the main looper lets dialogs and other work posted by the click exist before the
     * caller inspects them.
     */
    private void click(Preference p) {
        p.performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the most recently shown AlertDialog; this fails with a NullPointerException if no
     * alert has been shown yet.
     */
    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the locker's lock chooser and presses the method button with the given view id inside
     * the dialog it shows.
     */
    private void chooseLockerLock(int button) {
        click(pref(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_CONFIG));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Expects the next started activity to be SetupPinActivity and returns RESULT_OK with PIN and
     * HINT extras, as that screen would; any other started activity fails the assertion.
     */
    private void returnPin(String pin) {
        Intent setup = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetupPinActivity.class.getName(), setup.getComponent().getClassName());
        shadowOf(settings).receiveResult(setup, Activity.RESULT_OK,
                new Intent().putExtra("PIN", pin).putExtra("HINT", "four digits"));
    }

    @Test
    public void lockersOwnLockIsSetUpSavedAndShownWhileProMethodsAskToGoPro() {
        // Choosing PIN and returning 4321 must store both the code and the hint in the locker's
        // lock info and change the preference summary to the PIN label.
        chooseLockerLock(R.id.btn_method_pin);
        returnPin("4321");

        App locker = AppConfiguration.getInstance(app).getLockerLockInfo();
        assertEquals("4321", locker.LockContent);
        assertEquals("four digits", locker.LockHint);
        assertEquals(app.getString(R.string.pin), pref(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_CONFIG).getSummary());

        // unlicensed: the dial code (a pro method) only offers the key
        chooseLockerLock(R.id.btn_method_dial);
        // For the dial method no setup screen starts; the pro alert is shown instead.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(app.getString(R.string.pro_alert), latestMessage());
    }

    /**
     * Two extra profiles are stored before advanced mode is switched off, so the chooser has
     * several rows and the test can check that only one stays activated.
     */
    @Test
    public void simpleModeKeepsOnlyTheChosenProfileActive() {
        DataHelper db = DataHelper.getInstance(app);
        for (String name : new String[] { "Work", "Kids" }) {
            Profile p = new Profile();
            p.setName(name);
            // Each profile gets a small 8 by 8 bitmap as its icon.
            p.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            db.insertProfile(p);
        }

        click(pref(R.string.PREF_KEY_ADVANCED_MODE));
        assertEquals(app.getString(R.string.restart_to_effect_simple_mode), latestMessage());
        // Turning simple mode on first asks for confirmation; only the positive button leads on to
        // the profile chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ProfileSelectionDialog chooser = (ProfileSelectionDialog) ShadowDialog.getLatestDialog();
        // The chooser's list is not looked up by id; it is found by walking the dialog window's
        // view tree.
        android.widget.ListView list = findList(chooser.getWindow().getDecorView());
        // populateItems makes the ListView create its rows without a layout pass, so that
        // getItemAtPosition and performItemClick work.
        shadowOf(list).populateItems();
        // The row-1 profile is read before the click, so the checks compare against whatever the
        // adapter actually placed there.
        Profile chosen = (Profile) list.getItemAtPosition(1);
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();

        // After the pick, profile mode is off, the chosen profile is the simple-mode profile, and
        // both the database and AppCache count exactly one activated profile.
        assertFalse(AppConfiguration.getInstance(app).isProfileMode());
        assertEquals(chosen.getName(), db.getSimpleModeProfile().getName());
        assertEquals(1, db.getActivatedProfilesAmount());
        assertEquals(1, AppCache.ActivatedProfileAmount);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /**
     * Depth-first, children in order; returns the first ListView found, or null when the tree has
     * none.
     */
    private static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView)
            return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /**
     * Invisible mode is accepted only once the locker's own lock has a dial code; it disables the
     * launcher entry, and leaving the dial lock switches it off again.
     */
    @Test
    public void invisibleModeNeedsTheDialLockHidesTheLauncherEntryAndEndsWithTheDialLock() {
        ComponentName launcher = new ComponentName(app, MainProfileListActivity.class);
        PackageManager pm = app.getPackageManager();
        CheckBoxPreference invisible = (CheckBoxPreference) pref(R.string.PREF_KEY_INVISIBLE_MODE);

        // the locker's own lock is the default PIN: refused
        click(invisible);
        assertEquals(app.getString(R.string.need_use_dial_mode), latestMessage());
        // With the default locker lock, the click is refused and the box stays unchecked.
        assertFalse(invisible.isChecked());

        App locker = AppConfiguration.getInstance(app).getLockerLockInfo();
        // The stored locker lock is switched to method 5 with dial number 2468; after that, the
        // same click is accepted.
        locker.LockMethod = 5;
        locker.DialNumber = "2468";
        AppConfiguration.getInstance(app).saveLockerLockInfo(locker);
        click(invisible);
        assertTrue(invisible.isChecked());
        // Enabling the mode disables the launcher activity component and makes MainActivityWrapper
        // the main activity class.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(MainActivityWrapper.class, AppConfiguration.getInstance(app).getMainActivityClass());

        // dialling the code offers the locker itself, which opens through MainActivityWrapper
        com.mivavan.applocker.AppCache.getInstance(app).updateLocker();
        // An outgoing call to 2468, once the looper has idled, starts DialUnlockActivity, and the
        // locker's own package is first in its APPS list.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "2468"), null);
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(DialUnlockActivity.class.getName(), dial.getComponent().getClassName());
        ArrayList<App> offered = dial.getParcelableArrayListExtra("APPS");
        assertEquals(app.getPackageName(), offered.get(0).getPackage());

        // leaving the dial lock turns invisible mode off with a message
        chooseLockerLock(R.id.btn_method_pin);
        // Returning a PIN of 1111 replaces the dial lock, so invisible mode is turned off, a
        // message explains this, and the launcher component is enabled again.
        returnPin("1111");
        assertFalse(AppConfiguration.getInstance(app).isInvisibleMode());
        assertEquals(app.getString(R.string.invisible_mode_auto_off), latestMessage());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }

    @Test
    public void wrongAttemptsTakeOnlyANumber() {
        EditTextPreference wrong = (EditTextPreference) pref(R.string.PREF_KEY_WRONG_TO_CLOSE);
        // "abc" is tried first and must be rejected with the invalid-number message while the
        // stored value stays 3; "5" is then saved.
        for (String typed : new String[] { "abc", "5" }) {
            click(wrong);
            // Text is typed into the preference's own EditText and confirmed with the dialog's
            // positive button, as a user would do it.
            wrong.getEditText().setText(typed);
            ((AlertDialog) wrong.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            if (typed.equals("abc")) {
                assertEquals(app.getString(R.string.invalid_input_number), latestMessage());
                assertEquals(3, AppConfiguration.getInstance(app).getWrongToClose());
            }
        }
        assertEquals(5, AppConfiguration.getInstance(app).getWrongToClose());
    }

    @Test
    public void launchAppSetsDragAndDropAndAnotherClickTypeTurnsItOff() {
        CheckBoxPreference launch = (CheckBoxPreference) pref(R.string.PREF_KEY_LAUNCH_PKG);
        ListPreference clickType = (ListPreference) pref(R.string.PREF_KEY_CLICK_TYPE);
        AppConfiguration config = AppConfiguration.getInstance(app);

        // Checking launch-app sets the click type to 103 and shows a note about it.
        click(launch);
        assertTrue(config.isLaunchApp());
        assertEquals(103, config.getClickType());
        assertEquals(app.getString(R.string.launch_app_note), latestMessage());

        click(clickType);
        AlertDialog choice = (AlertDialog) clickType.getDialog();
        // Picking list item 1 of the click-type dialog stores 202, which unchecks launch-app and
        // shows the drag-and-drop message.
        shadowOf(choice.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(202, config.getClickType());
        assertFalse(config.isLaunchApp());
        assertEquals(app.getString(R.string.drag_drop_unchosen), latestMessage());
    }

    @Test
    public void questionsHelperAndLanguageOpenTheirScreens() {
        // A RESULT_OK from the question setup screen is enough to mark the secret questions as
        // defined.
        click(pref(R.string.PREF_KEY_SECRET_QUESTIONS));
        Intent questions = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetupQuestionActivity.class.getName(), questions.getComponent().getClassName());
        shadowOf(settings).receiveResult(questions, Activity.RESULT_OK, new Intent());
        assertTrue(AppConfiguration.getInstance(app).isQuesdefined());

        click(pref(R.string.PREF_KEY_DOWNLOAD_AG_HELPER));
        // The helper entry opens a market URI built from the helper package name held in
        // resources.
        assertEquals("market://details?id=" + app.getString(R.string.ag_helper_package),
                shadowOf(settings).getNextStartedActivity().getDataString());

        // The language preference is looked up by its literal key, not through a string resource.
        ListPreference language = (ListPreference) settings.findPreference("display_language");
        click(language);
        shadowOf(((AlertDialog) language.getDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // Item 1 stores "en" in the default shared preferences and restarts AppSettingActivity so
        // the new language takes effect.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("display_language", null));
        assertEquals(AppSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
