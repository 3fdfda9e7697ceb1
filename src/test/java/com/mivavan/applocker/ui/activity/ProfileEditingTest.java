/*
 * Tests the profile detail screens reached from the main list. The tests move apps into and out of
 * a profile by tap, long press and drag, edit the name and other settings rows, check the schedule
 * row's text and day colours, and check the pro-only lock methods. They also launch a locked app
 * from the drag-and-drop screen. Screens.firstRun supplies a "Default" profile that the assertions
 * expect to hold com.example.mail, with maps and notes left unlocked. Each screen is opened
 * through open(), which taps a main-list row and passes the started intent through a Parcel before
 * building the screen. Results are checked in both DataHelper and AppCache.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.ScheduleInfo;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditingTest {
    private Application app;
    private DataHelper helper;
    private Profile profile;

    @Before
    public void firstRun() {
        app = RuntimeEnvironment.getApplication();
        helper = DataHelper.getInstance(app);
        profile = Screens.firstRun(app);
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Opens the profile from the main screen, as a tap on its row does. */
    private <T extends Activity> T open(Class<T> screen, int row) {
        MainProfileListActivity main = Robolectric.buildActivity(MainProfileListActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listProfile);
        // Row index and position are the same, so row 1 is the second profile listed.
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The platform hands the intent over through a Parcel.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt extras are read with the app's class loader, so the Profile can be created
        // when the screen reads its extra.
        next.setExtrasClassLoader(Profile.class.getClassLoader());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types a new name into the name row of the profile's details page; returns the rows. */
    private static ListView rename(ProfileDetailActivity screen, String name) {
        // Opens the details list. Idling lays out its rows before row 0, the name row, is tapped.
        screen.findViewById(R.id.btn_profile_details).performClick();
        ListView rows = (ListView) screen.findViewById(R.id.list_profile_detail);
        ShadowLooper.idleMainLooper();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_input)).setText(name);
        // The name is confirmed with the input dialog's OK button. The rows are returned for
        // further taps.
        input.findViewById(R.id.btn_ok).performClick();
        return rows;
    }

    private boolean inProfile(Profile p, String pkg) {
        // Looks the app up by package and asks the database whether that app is linked to p.
        return helper.isAppBelongsToProfile(p, helper.getApp(pkg));
    }

    @Test
    public void aTapMovesAnAppIntoAndOutOfTheProfile() {
        ProfileDetailActivity screen = open(ProfileDetailActivity.class, 0);
        AdapterView<?> locked = (AdapterView<?>) screen.findViewById(R.id.grid_lock_apps);
        AdapterView<?> unlocked = (AdapterView<?>) screen.findViewById(R.id.grid_unlock_apps);

        // Position 0 of the unlocked grid is maps. A tap is expected to link it to the profile and
        // cache it, leaving 2 locked and 1 unlocked.
        unlocked.performItemClick(null, 0, 0);
        assertTrue(inProfile(profile, "com.example.maps"));
        assertEquals("com.example.maps", AppCache.getInstance(app).getApp("com.example.maps").getPackage());
        assertEquals(2, locked.getAdapter().getCount());
        assertEquals(1, unlocked.getAdapter().getCount());

        // Maps is now at position 1 of the locked grid, after mail. A tap is expected to unlink it
        // and drop it from the cache.
        locked.performItemClick(null, 1, 0);
        assertFalse(inProfile(profile, "com.example.maps"));
        assertNull(AppCache.getInstance(app).getApp("com.example.maps"));
        assertEquals(2, unlocked.getAdapter().getCount());
    }

    @Test
    public void aLongPressAddsAnAppOfAnotherProfileWithTheAlertUntilItIsTurnedOff() {
        Profile work = new Profile();
        work.setName("Work");
        // The id assigned by insertProfile is cast to int and set on the object so that later
        // lookups match the stored row.
        work.setId((int) helper.insertProfile(work));
        AppConfiguration.getInstance(app).setClickType("202");
        ProfileDetailActivity screen = open(ProfileDetailActivity.class, 1);
        AdapterView<?> unlocked = (AdapterView<?>) screen.findViewById(R.id.grid_unlock_apps);
        // With click type "202", a plain tap is expected not to add mail, which already belongs to
        // Default, to Work.
        unlocked.performItemClick(null, 0, 0);
        assertFalse(inProfile(work, "com.example.mail"));

        // The long-click listener is called directly with a null view. Mail is then expected to be
        // in Work as well, with the multi-profile alert shown.
        unlocked.getOnItemLongClickListener().onItemLongClick(unlocked, null, 0, 0);
        assertTrue(inProfile(work, "com.example.mail"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.multi_profile_app_alert),
                ((TextView) alert.findViewById(R.id.text_msg)).getText().toString());
        ((CheckBox) alert.findViewById(R.id.check_toggle_msg)).setChecked(true);
        alert.findViewById(R.id.btn_ok).performClick();
        // Ticking the alert's checkbox before OK is expected to turn the alert off in the
        // configuration.
        assertFalse(AppConfiguration.getInstance(app).showMultiProfileAppAlert());
    }

    @Test
    public void theRowsEditNameAndUnlockOneAllAndShowTheSchedule() {
        // An opaque red text colour is set so the test can check that a rename keeps it.
        profile.setTextColor(0xFFFF0000);
        profile.setSchedule(true);
        helper.updateProfile(profile);
        ScheduleInfo schedule = helper.getScheduleInfo(profile.getId());
        // 22 to 6 crosses midnight, so the schedule text is expected to end with "the next day".
        schedule.setFromHour(22);
        schedule.setToHour(6);
        schedule.setRepeatSchedule(true);
        schedule.setDays(new ArrayList<Integer>(Arrays.asList(Calendar.MONDAY, Calendar.SUNDAY)));
        helper.updateScheduleInfo(schedule);
        // The screen is opened after the schedule is stored, so it shows the updated rows.
        ListView rows = rename(open(ProfileDetailActivity.class, 0), "Home");
        Profile stored = helper.getProfile(profile.getId());
        assertEquals("Home", stored.getName());
        assertEquals(0xFFFF0000, stored.getTextColor());

        // Row 3 is the unlock-one-all toggle. One tap is expected to turn it on in the database.
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        assertTrue(helper.getProfile(profile.getId()).isUnlockOneAll());
        // Idling lets the list refresh before the row texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Home", ((TextView) rows.getChildAt(0).findViewById(R.id.text_detail_content)).getText());
        assertEquals(app.getString(R.string.active),
                ((TextView) rows.getChildAt(3).findViewById(R.id.text_detail_content)).getText());

        // Row 5, the schedule row, is built straight from the adapter instead of being taken from
        // the laid-out children.
        View row = rows.getAdapter().getView(5, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.text_schedule_detail)).getText().toString().endsWith("the next day"));
        View week = row.findViewById(R.id.weekview);
        // The chosen days, Monday and Sunday, are expected in white, and an unchosen day such as
        // Tuesday in grey 0xff888888.
        assertEquals(0xffffffff, ((TextView) week.findViewById(com.mivavan.common.R.id.text_mon)).getCurrentTextColor());
        assertEquals(0xffffffff, ((TextView) week.findViewById(com.mivavan.common.R.id.text_sun)).getCurrentTextColor());
        assertEquals(0xff888888, ((TextView) week.findViewById(com.mivavan.common.R.id.text_tue)).getCurrentTextColor());
    }

    @Test
    public void anAppTappedIntoAnOffProfileIsNotLockedAndARenameKeepsTheTextScreenLook() {
        Profile office = new Profile();
        office.setName("Office");
        office.setIsActivated(false);
        // Office is stored inactive, so apps added to it are expected to stay out of the cache.
        office.setId((int) helper.insertProfile(office));
        AdapterView<?> unlocked = (AdapterView<?>) open(ProfileDetailActivity.class, 1).findViewById(R.id.grid_unlock_apps);
        // Notes is found by package rather than by a fixed grid position.
        for (int i = 0; i < unlocked.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(((App) unlocked.getAdapter().getItem(i)).getPackage()))
                unlocked.performItemClick(null, i, 0);
        }
        assertTrue(inProfile(office, "com.example.notes"));
        assertNull(AppCache.getInstance(app).getApp("com.example.notes"));

        // The text-screen look is set before the rename so the test can check that the rename
        // keeps it both in the database and in the cached app's fields.
        profile.setLockMethod(LockMethod.TEXT_SCREEN);
        profile.setTextSize(30);
        profile.setTextFont(2);
        profile.setBackground(3);
        helper.updateProfile(profile);
        rename(open(ProfileDetailActivity.class, 0), "Home");
        Profile stored = helper.getProfile(profile.getId());
        App cached = AppCache.getInstance(app).getApp("com.example.mail");
        assertEquals(Arrays.asList("Home", 30, 2, 3), Arrays.asList(stored.getName(),
                stored.getTextSize(), stored.getTextFont(), stored.getBackground()));
        assertEquals(Arrays.asList(30, 2, 3), Arrays.asList(cached.TextSize, cached.TextFont, cached.Background));
    }

    @Test
    public void proLockMethodsOfferTheKeyWhileUnlicensedAndTheOthersOpenTheirSetUp() {
        ProfileDetailActivity screen = open(ProfileDetailActivity.class, 0);
        screen.findViewById(R.id.btn_profile_details).performClick();
        ListView rows = (ListView) screen.findViewById(R.id.list_profile_detail);
        ShadowLooper.idleMainLooper();

        // Row 2 is the lock method. While unlicensed, each of these three methods is expected to
        // show the pro_alert dialog and start no screen.
        for (int method : new int[] {R.id.btn_method_force_close, R.id.btn_method_text, R.id.btn_method_image}) {
            rows.performItemClick(rows.getChildAt(2), 2, 0);
            ShadowDialog.getLatestDialog().findViewById(method).performClick();
            AlertDialog goPro = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(app.getString(R.string.pro_alert), shadowOf(goPro).getMessage().toString());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        // PIN is not in that group, and it opens its set-up screen.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_method_pin).performClick();
        assertEquals(SetupPinActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDragMovesAnAppIntoAndOutOfTheProfileAndATapLaunchesIt() {
        // Click type "103" selects the drag-and-drop screen, and setLaunchApp makes a tap on a
        // locked app try to launch it.
        AppConfiguration.getInstance(app).setClickType("103");
        AppConfiguration.getInstance(app).setLaunchApp(true);
        ProfileDetail4DragDropActivity screen = open(ProfileDetail4DragDropActivity.class, 0);
        AdapterView<?> locked = (AdapterView<?>) screen.findViewById(R.id.grid_lock_apps_drag_drop);
        AdapterView<?> unlocked = (AdapterView<?>) screen.findViewById(R.id.grid_unlock_apps_drag_drop);

        // Dragging maps from the unlocked grid into the locked one links it to the profile.
        // Dragging it back from position 1 unlinks it.
        drag(unlocked, 0, locked);
        assertTrue(inProfile(profile, "com.example.maps"));
        assertEquals(2, locked.getAdapter().getCount());
        drag(locked, 1, unlocked);
        assertFalse(inProfile(profile, "com.example.maps"));
        assertEquals(2, unlocked.getAdapter().getCount());

        locked.performItemClick(null, 0, 0);
        // Until a launcher activity resolves for mail, the tap is expected to show
        // unlaunchable_package instead of starting anything.
        assertEquals(app.getString(R.string.unlaunchable_package), ShadowToast.getTextOfLatestToast());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.mail";
        launcher.activityInfo.name = "com.example.mail.Main";
        // Registers a MAIN/LAUNCHER activity for mail, so the next tap is expected to start it and
        // record the package in mLaunchedPkg.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail"), launcher);
        locked.performItemClick(null, 0, 0);
        assertEquals("com.example.mail", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("com.example.mail", AppConfiguration.getInstance(app).mLaunchedPkg);
    }

    /** A long press picks the app up; the finger is lifted over the other grid. */
    private static void drag(AdapterView<?> from, int position, AdapterView<?> to) {
        // The long press is sent straight to the source grid's listener with the row view at that
        // position.
        from.getOnItemLongClickListener().onItemLongClick(from, from.getChildAt(position), position, 0);
        int[] at = new int[2];
        to.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // The lift point is 5 px inside the target grid's top-left corner on screen. For a target
        // at (0, 400), that is (5, 405).
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0);
        // The up event goes to the source grid, which took the long press, and the looper is idled
        // so the drop completes.
        from.onTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }
}
