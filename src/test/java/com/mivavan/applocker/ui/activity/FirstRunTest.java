/*
 * Drives the first-run flow end to end under Robolectric. The main screen starts the app scan, the
 * scan starts the preset-app picker and then the setup wizard, and each screen is built by hand
 * from the intent the previous one started. Results go back to the caller through receiveResult. A
 * second test checks how the wizard validates security questions, by reading the latest toast
 * after each save. AsyncTasks run inline and the main looper is idled at set points, so stored
 * data is in place before each assertion.
 */
package com.mivavan.applocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;

import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The Robolectric application supplies the package manager, the resources and the context for
     * the database and configuration lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Running paused-looper AsyncTasks on the calling thread makes the scan's background work
        // finish inside setup(), so its results can be checked right away instead of waiting on an
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, because DataHelper, AppConfiguration and AppCache
        // are reached through static getInstance accessors that would otherwise carry state into
        // the next test.
        Singletons.reset();
    }

    @Test
    public void firstRunScansAppsLocksPresetAppsAndSetsUpTheLocker() {
        // Three packages are installed. Settings and Messaging are the two the picker later offers
        // (its list count is 2), and Notes is an ordinary app that the scan should still store
        // under its label.
        install("com.android.settings", "Settings");
        install("com.android.mms", "Messaging");
        install("org.example.notes", "Notes");
        // Starting from the real launcher intent mirrors a user tap. On first run the main screen
        // starts the scan screen, and getNextStartedActivity picks that intent up.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainProfileListActivity main = Robolectric.buildActivity(MainProfileListActivity.class, launch).setup().get();

        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        AppScanActivity scan = Robolectric.buildActivity(AppScanActivity.class, scanIntent).setup().get();
        // Idling lets results posted by the scan run before the database and the scan flag are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        DataHelper db = DataHelper.getInstance(app);
        assertEquals("Notes", db.getApp("org.example.notes").getName());
        assertTrue(AppConfiguration.getInstance(app).isAppScan());

        // the preset apps that are installed are offered ticked; untick Messaging
        Intent addIntent = shadowOf(scan).getNextStartedActivity();
        AddDefaultAppActivity add = Robolectric.buildActivity(AddDefaultAppActivity.class, addIntent).setup().get();
        ListView list = (ListView) add.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());
        // Position 1 is Messaging. Clicking it unticks it, so Settings is the only preset left to
        // lock.
        list.performItemClick(null, 1, 0);
        add.findViewById(R.id.button1).performClick();
        // Results do not travel between hand-built activities, so the picker's result code and
        // intent are handed to the scan screen explicitly.
        shadowOf(scan).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The count string is formatted with 1, the single preset left ticked.
        assertEquals(app.getString(R.string.app_locked_count, 1),
                ((TextView) scan.findViewById(R.id.scan_apps)).getText().toString());

        // Closing the scan screen starts the wizard, which is built from that started intent.
        scan.findViewById(R.id.button_close).performClick();
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        ((EditText) wizard.findViewById(R.id.edit_email)).setText("me@example.org");
        wizard.findViewById(R.id.textQuestionList1).performClick();
        // Item 1 of the first question list is the question later asserted as "In which city were
        // you born?".
        pick(1);
        ((EditText) wizard.findViewById(R.id.edtTAnswer1)).setText("Hanoi");
        // The questions are saved before the lock method is chosen. The second-question checkbox
        // stays unticked, so isUsingSecondQuestion is expected to be false.
        wizard.findViewById(R.id.btSaveQuestions).performClick();
        // lock method: PIN opens its set-up screen, whose result lands in profile 1
        wizard.findViewById(R.id.btn_change_lock).performClick();
        // The latest dialog is the lock-method chooser shown by btn_change_lock.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_method_pin).performClick();
        Intent pinIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SetupPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        // The PIN screen's answer is faked with PIN and HINT extras. The assertions below expect
        // the PIN to end up as profile 1's default PIN.
        shadowOf(wizard).receiveResult(pinIntent, Activity.RESULT_OK,
                new Intent().putExtra("PIN", "5678").putExtra("HINT", "five"));
        wizard.findViewById(R.id.btn_change_validity).performClick();
        // Picking item 4 of the validity list is expected to store a validity period of 5.
        pick(4);
        wizard.findViewById(R.id.Button_finish).performClick();
        // Finish is expected to turn the locker on, show the app_on toast and close the wizard.
        assertTrue(wizard.isFinishing());

        AppConfiguration config = AppConfiguration.getInstance(app);
        assertEquals("In which city were you born?", config.getQuestion1());
        assertEquals("Hanoi", config.getAnswer1());
        assertFalse(config.isUsingSecondQuestion());
        assertEquals("me@example.org", config.getRecoveryEmail());
        assertTrue(config.isLockerActive());
        assertEquals(app.getString(R.string.app_on), ShadowToast.getTextOfLatestToast());
        Profile profile = db.getProfile(1);
        assertEquals(LockMethod.PIN, profile.getLockMethod());
        assertEquals("5678", profile.getDefaultPIN());
        assertEquals(5, profile.getValidityPeriod());
        ArrayList<App> locked = db.getAppOfProfile(profile);
        assertEquals(1, locked.size());
        assertEquals("com.android.settings", locked.get(0).getPackage());

        // back on the main screen, "Default" is listed with its app
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, null);
        ListView profiles = (ListView) main.findViewById(R.id.listProfile);
        // A ListView creates its row views only during layout. Without this measure and layout at
        // a fixed 480 by 800 size, getChildAt(0) would return null.
        profiles.measure(0, 0);
        profiles.layout(0, 0, 480, 800);
        assertEquals("Default", ((TextView) profiles.getChildAt(0).findViewById(R.id.txtVProfileNameMain)).getText());
        // The row shows the one locked app left after Messaging was unticked.
        assertEquals("1 applications", ((TextView) profiles.getChildAt(0).findViewById(R.id.txtVAmountOfApps)).getText());
    }

    @Test
    public void wizardSavesQuestionsOnlyWithAnswersThatDifferAndOwnQuestionsWritten() {
        // This test opens the wizard directly, so a profile is inserted beforehand rather than
        // created by the scan flow.
        DataHelper.getInstance(app).insertProfile(new Profile("1", "", "1", "", "1", "", "1"));
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        EditText answer1 = (EditText) wizard.findViewById(R.id.edtTAnswer1);
        EditText answer2 = (EditText) wizard.findViewById(R.id.edtTAnswer2);
        // Saving with nothing filled in is refused with invalid_input_2.
        assertEquals(app.getString(R.string.invalid_input_2), save(wizard));

        wizard.findViewById(R.id.textQuestionList1).performClick();
        pick(3); // use_your_own
        answer1.setText("red");
        // With an own question chosen but its text left empty, the save is refused with
        // empty_question1 even though an answer is given.
        assertEquals(app.getString(R.string.empty_question1), save(wizard));

        ((CheckBox) wizard.findViewById(R.id.checkBox1)).setChecked(true);
        // After checkBox1 is ticked, the second question and its answer are validated as well.
        wizard.findViewById(R.id.textQuestionList2).performClick();
        pick(3);
        answer2.setText("red");
        // Two identical answers are refused before the empty own-question texts are reported.
        assertEquals(app.getString(R.string.same_answer_exception), save(wizard));
        answer2.setText("blue");
        // Once the answers differ, having both own questions empty gives the general
        // empty_question message.
        assertEquals(app.getString(R.string.empty_question), save(wizard));
        wizard.findViewById(R.id.textQuestionList1).performClick();
        // Moving question 1 back to preset item 0 leaves only question 2's own text missing.
        pick(0);
        assertEquals(app.getString(R.string.empty_question2), save(wizard));
        ((EditText) wizard.findViewById(R.id.edtTQuestion2)).setText("Favourite colour?");
        // Success stores question 1 from preset item 0 and question 2 as typed.
        assertEquals(app.getString(R.string.succeed), save(wizard));

        AppConfiguration config = AppConfiguration.getInstance(app);
        assertEquals("What is the name of your first pet?", config.getQuestion1());
        assertEquals("Favourite colour?", config.getQuestion2());
        assertEquals("blue", config.getAnswer2());
        assertTrue(config.isUsingSecondQuestion());
    }

    /**
     * Clicks save and returns the latest toast text. If a save shows no toast, the text of the
     * previous toast comes back.
     */
    private static String save(Activity wizard) {
        wizard.findViewById(R.id.btSaveQuestions).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager. nonLocalizedLabel is the
     * label the scan stores as the app's name.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Clicks a row of the most recent AlertDialog's list, passing the position as both position
     * and id, with no row view.
     */
    private static void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, item, item);
    }
}
