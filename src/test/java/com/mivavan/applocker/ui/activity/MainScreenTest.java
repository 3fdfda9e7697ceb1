/*
 * Exercises the main profile list after Screens.firstRun has prepared a first-run state. The
 * assertions expect a "Default" profile in it whose single locked app is com.example.mail. The
 * tests cover turning a profile off and on from its row, the locker switch as slider or button,
 * opening or deleting a profile, and the action-bar buttons and help popups. They also cover the
 * tip and change-log dialogs on later starts and the license-check broadcasts. Each test builds a
 * fresh screen with start() and checks the intent started, the toast shown or the stored state.
 * Action-bar buttons are found by walking the view tree, so their order in the layout matters.
 */
package com.mivavan.applocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.prokey.ProKeyLicenseReceiver;
import com.mivavan.store.ui.MivaVanStoreActivity;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private Profile profile;

    @Before
    public void firstRun() {
        app = RuntimeEnvironment.getApplication();
        // The returned profile is the one whose id the assertions use to reload stored state.
        profile = Screens.firstRun(app);
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private MainProfileListActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each call builds a new activity through onCreate, so preference and configuration
        // changes made before the call are seen by that new instance.
        return Robolectric.buildActivity(MainProfileListActivity.class, launch).setup().get();
    }

    private static View row(MainProfileListActivity main) {
        // Returns the first laid-out row, which holds the Default profile. It is null if the list
        // has no children yet.
        return ((ListView) main.findViewById(R.id.listProfile)).getChildAt(0);
    }

    @Test
    public void theListShowsTheProfileAndItsMarkTurnsItOffAndOn() {
        View row = row(start());
        assertEquals("Default", ((TextView) row.findViewById(R.id.txtVProfileNameMain)).getText());
        assertEquals("1 applications", ((TextView) row.findViewById(R.id.txtVAmountOfApps)).getText());
        View mark = row.findViewById(R.id.imgVOnOffProfileLock);
        // AppCache.ActivatedProfileAmount is a static count of activated profiles, read directly.
        // Default makes it 1.
        assertEquals(1, AppCache.ActivatedProfileAmount);

        // One tap is expected to deactivate the profile in the database, remove its app from the
        // cache, drop the count to 0 and show a toast naming the profile.
        mark.performClick();
        assertFalse(mark.isSelected());
        assertFalse(DataHelper.getInstance(app).getProfile(profile.getId()).isActivated());
        assertNull(AppCache.getInstance(app).getApp("com.example.mail"));
        assertEquals(0, AppCache.ActivatedProfileAmount);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Default"));

        // A second tap reverses all of it: the profile is active again, mail is back in the cache
        // and the count returns to 1.
        mark.performClick();
        assertTrue(DataHelper.getInstance(app).getProfile(profile.getId()).isActivated());
        assertEquals("com.example.mail", AppCache.getInstance(app).getApp("com.example.mail").getPackage());
        assertEquals(1, AppCache.ActivatedProfileAmount);
    }

    @Test
    public void theSliderAndTheButtonTurnTheLockerOffAndOn() {
        MainProfileListActivity main = start();
        View slider = main.findViewById(R.id.onoff_main);
        // The drag starts 5 px from the slider's right edge and ends at x=5. With a width of 200,
        // that is down at 195 and move and up at 5. The test expects this leftward drag to switch
        // the locker off.
        int width = slider.getWidth();
        long t = SystemClock.uptimeMillis();
        slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 10, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 10, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 10, 0));
        assertFalse(AppConfiguration.getInstance(app).isLockerActive());
        assertEquals(app.getString(R.string.app_off), ShadowToast.getTextOfLatestToast());
        // The last broadcast sent is expected to be the package-prefixed stop-schedule action.
        assertEquals(app.getPackageName() + ".action.stop.SCHEDULE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // With the slider setting off, the button and its text stand in for it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.PREF_KEY_SLIDER_ACTIVE), false).commit();
        // A fresh screen is built after the preference is written. The assertions expect it to
        // show the button and status text instead of the slider.
        main = start();
        TextView text = (TextView) main.findViewById(R.id.text_onoff_msg);
        assertEquals(app.getString(R.string.locker_unactive), text.getText());
        // The button turns the locker back on and updates the status text on the same screen.
        main.findViewById(R.id.btn_onoff).performClick();
        assertTrue(AppConfiguration.getInstance(app).isLockerActive());
        assertEquals(app.getString(R.string.locker_active), text.getText());
        assertEquals(app.getString(R.string.app_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOpensTheProfileOnTheScreenOfTheClickType() {
        MainProfileListActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.listProfile);
        // A tap on row 0 starts ProfileDetailActivity with the profile parcelled under the PROFILE
        // extra.
        list.performItemClick(row(main), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(profile.getId(), ((Profile) next.getParcelableExtra("PROFILE")).getId());

        AppConfiguration.getInstance(app).setClickType("103");
        // The click type is changed without restarting the screen. The tap still opens the
        // drag-and-drop screen, so the setting is read at tap time.
        list.performItemClick(row(main), 0, 0);
        assertEquals(ProfileDetail4DragDropActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressOffersDeleteWhichRemovesTheProfileAndItsApps() {
        MainProfileListActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.listProfile);
        // showContextMenuForChild returns true when a menu is shown. The screen presents it as an
        // AlertDialog whose first item is delete.
        assertTrue(list.showContextMenuForChild(row(main)));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
        // Deleting is expected to remove the profile and its app link, empty the adapter and
        // reveal the empty view.
        shadowOf(menu).clickOnItem(0);

        DataHelper helper = DataHelper.getInstance(app);
        assertTrue(helper.isProfileEmpty());
        assertFalse(helper.isAppBelongsToProfile(profile, helper.getApp("com.example.mail")));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theActionBarAddsAProfileOpensThemesAndOffersSecretBox() {
        MainProfileListActivity main = start();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.actBarMain);
        // In layout order, the buttons are new profile, themes, the secret-box offer and the help
        // popup.
        View[] actions = actions(bar);
        actions[0].performClick();
        assertEquals(NewProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        actions[1].performClick();
        assertEquals(AGThemeManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        actions[2].performClick();
        AlertDialog promo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so that any work posted by the positive-button click runs before the
        // started market intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getString(R.string.secret_box_pkg),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHelpPopupOffersSettingsBuyKeyStoreAndTheAppCenter() {
        MainProfileListActivity main = start();
        View[] actions = actions((ViewGroup) main.findViewById(R.id.actBarMain));
        // The fourth button shows a popup window whose content holds the about actions.
        actions[3].performClick();
        View about = popup();
        about.findViewById(R.id.action_buy_key).performClick();
        assertEquals("market://details?id=" + app.getString(R.string.pro_package),
                shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.action_settings).performClick();
        assertEquals(AppSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.action_store).performClick();
        assertEquals(MivaVanStoreActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The app-center action opens a second popup, which becomes the latest one popup()
        // returns.
        about.findViewById(R.id.action_app_center).performClick();
        View social = popup();
        int[] links = {R.id.action_user_guide, R.id.action_changelog, R.id.action_ask_question,
                R.id.action_visit_us, R.id.action_rate_it};
        String[] urls = {app.getString(R.string.use_guide_url), app.getString(R.string.changelogs_url),
                app.getString(R.string.questions_url), app.getString(R.string.http_dev_website),
                "market://details?id=" + app.getPackageName()};
        // links and urls are paired by index. Each click must start an intent whose data string is
        // the matching URL, the last being the market page of this app.
        for (int i = 0; i < links.length; i++) {
            social.findViewById(links[i]).performClick();
            assertEquals(urls[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
        social.findViewById(R.id.action_tell_friend).performClick();
        // Tell-a-friend is expected to start an ACTION_SEND whose text contains the package name.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    @Test
    public void fromTheSecondStartTheTipAndChangeLogShowUntilDismissedForGood() {
        start();
        // The first start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        start();
        // From the second start, the change log is shown first and the tip second.
        Dialog changeLog = ShadowDialog.getShownDialogs().get(0);
        AlertDialog tip = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(app.getString(R.string.appguard_helper_message),
                shadowOf(tip).getMessage().toString());
        // The tip's negative button and the change log's ticked check_toggle_msg are both expected
        // to stop their dialogs from showing on later starts.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) changeLog.findViewById(R.id.check_toggle_msg)).setChecked(true);
        changeLog.findViewById(R.id.btn_ok).performClick();

        // Clears the record of shown dialogs so that only the third start's dialogs are counted.
        ShadowDialog.reset();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void theKeyAppsRefusalKeepsTheStatusNoAndTheAds() {
        // Registers the license receiver so the screen's check broadcast gets an answer. The test
        // expects a reject broadcast in reply and the NO status stored.
        app.registerReceiver(new ProKeyLicenseReceiver(),
                new IntentFilter(app.getString(R.string.action_check_license)));
        ActivityController<MainProfileListActivity> controller =
                Robolectric.buildActivity(MainProfileListActivity.class).setup();
        // Idling delivers the queued broadcasts and runs the screen's handling of the reply.
        ShadowLooper.idleMainLooper();
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            sent.add(i.getAction());
        assertTrue(sent.contains(app.getString(R.string.action_check_license)));
        assertTrue(sent.contains(app.getString(R.string.action_reject_license)));
        // The default of -1 separates "never written" from any stored status.
        assertEquals(LicenseUtil.LICENSE_STATUS_NO, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.license_status_key), -1));
        ViewGroup ads = (ViewGroup) controller.get().findViewById(R.id.ad_container);
        // While unlicensed, the ad container holds a single TextView reading "Ad".
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText());

        // The screen's receiver for the answers lives only while it is started.
        controller.pause().stop();
        // After stop, nothing is registered for the reject action, so the screen's receiver has
        // been unregistered.
        assertTrue(shadowOf(app).getReceiversForIntent(
                new Intent(app.getString(R.string.action_reject_license))).isEmpty());
    }

    /**
     * Collects every ImageButton in the bar depth-first, in layout order, for indexing by
     * position.
     */
    private static View[] actions(ViewGroup bar) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(bar, found);
        return found.toArray(new View[0]);
    }

    private static void collect(View v, java.util.List<View> found) {
        // An ImageButton is taken as a leaf. Only other ViewGroups are searched further.
        if (v instanceof android.widget.ImageButton)
            found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), found);
    }

    private static View popup() {
        // Reads the latest popup from the shadow application, asserts that it is showing and
        // returns its content view for finding the action views.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }
}
