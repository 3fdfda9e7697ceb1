/*
 * Starts each unlock screen the way the locker does: Notes is put in a profile with the lock under
 * test, and a broadcast reports that Notes came to the front. The tests then check when the screen
 * unlocks, starts over, goes home or launches the app. An unlock shows as an entry in
 * AppConfiguration.mUnlockedCaches. lockNotesWith and notesComesToFront are package-visible and
 * also used by CodeRecoveryTest.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;

import java.time.Duration;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text-screen, picture and dial unlock, each started as the lock decision starts it. */
@RunWith(RobolectricTestRunner.class)
public class TapAndDialUnlockTest {
    static final String NOTES = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Notes in an active profile locked with p, in the database and the cache. */
    static void lockNotesWith(Application app, Profile p) {
        DataHelper db = DataHelper.getInstance(app);
        App notes = new App();
        notes.setName("Notes $");
        notes.setPackage(NOTES);
        // The ids returned by the inserts are set on notes and p before addApplicationIntoProfile
        // links the two.
        notes.setId((int) db.insertApplication(notes));
        p.setName("Work");
        p.setId((int) db.insertProfile(p));
        db.addApplicationIntoProfile(p, notes);
        // AppCache is reloaded after the database writes, so it holds the new rows.
        AppCache.getInstance(app).loadData();
    }

    /** The helper app reports Notes at the front; returns the unlock screen the locker starts. */
    static Intent notesComesToFront(Application app) {
        // Idling delivers the broadcast; the unlock screen's intent is then the application's next
        // started activity, or null if nothing was started.
        app.sendBroadcast(new Intent("com.mivavan.intent.action.LOCK_PACKAGES").putExtra("pkg", NOTES));
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Profile profile(LockMethod method, int taps, int seconds) {
        Profile p = new Profile();
        p.setLockMethod(method);
        p.setTouchScreenAmount(taps);
        p.setTime(seconds);
        // Every profile gets a validity period of 5, while taps and seconds vary per test.
        p.setValidityPeriod(5);
        return p;
    }

    private boolean unlocked() {
        return AppConfiguration.getInstance(app).mUnlockedCaches.containsKey(NOTES);
    }

    private static boolean wentHome(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Going home means the screen has finished and its next started intent carries
        // CATEGORY_HOME.
        return a.isFinishing() && next != null && next.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void textScreenShowsTheMessageAndUnlocksOnTheHiddenSpotWhileATapOnTheTextStartsOver()
            throws Exception {
        lockNotesWith(app, profile(LockMethod.TEXT_SCREEN, 2, 0));
        Intent lock = notesComesToFront(app);
        assertEquals(TextUnlockActivity.class.getName(), lock.getComponent().getClassName());
        TextUnlockActivity screen = Robolectric.buildActivity(TextUnlockActivity.class, lock).setup().get();
        TextView text = screen.findViewById(R.id.text_view1);
        // The message is filled in after setup, so the text view is polled up to 40 times, 100 ms
        // apart, until it has text.
        for (int i = 0; i < 40 && text.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(text.getText().toString().startsWith("Notes $ (" + NOTES + ")\nhas stopped."));

        // With 2 taps needed: one tap on the hidden spot, then a tap on the text, then two more
        // taps. The screen finishes only on the second of these.
        screen.findViewById(R.id.text_view2).performClick();
        text.performClick(); // a wrong try: the count starts over
        screen.findViewById(R.id.text_view2).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.text_view2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(unlocked());
    }

    @Test
    public void pictureUnlocksOnTheHiddenSpotUntilTheTimeEndsAndWrongTapsToTheLimitGoHome() {
        // 2 s, the shortest time the set-up screens keep
        lockNotesWith(app, profile(LockMethod.IMAGE_SCREEN, 1, 2));
        Intent lock = notesComesToFront(app);
        assertEquals(ImageUnlockActivity.class.getName(), lock.getComponent().getClassName());

        ImageUnlockActivity inTime = Robolectric.buildActivity(ImageUnlockActivity.class, lock).setup().get();
        inTime.findViewById(R.id.text_view2).performClick();
        assertTrue(inTime.isFinishing());
        assertTrue(unlocked());
        // The unlock is cleared so that the second screen starts out locked.
        AppConfiguration.getInstance(app).mUnlockedCaches.clear();

        ImageUnlockActivity late = Robolectric.buildActivity(ImageUnlockActivity.class, lock).setup().get();
        // Letting 2 s pass on the looper ends the window in which the hidden spot unlocks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        late.findViewById(R.id.text_view2).performClick();
        assertFalse(late.isFinishing());
        for (int i = 0; i < 3; i++) // the default limit of wrong tries is 3
            late.findViewById(R.id.image_view).performClick();
        assertTrue(wentHome(late));
        assertFalse(unlocked());
    }

    @Test
    public void dialledCodeCancelsTheCallAndTheChoosersTapUnlocksAndLaunchesTheApp() {
        Profile p = profile(LockMethod.DIAL, 3, 0);
        p.setDialNumber("4321");
        lockNotesWith(app, p);
        ComponentName notesMain = new ComponentName(NOTES, NOTES + ".Main");
        // Notes gets a launcher activity in the shadow package manager, so the chooser has
        // something to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notesMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notesMain, launcher);

        Intent lock = notesComesToFront(app);
        assertEquals(DialUnlockActivity.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildActivity(DialUnlockActivity.class, lock).setup();

        // The final receiver reads the result data left after the locker's receiver. It starts as
        // "unset", so a null proves the data was cleared.
        final String[] callNumber = { "unset" };
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "4321"), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        callNumber[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, "4321", null);
        shadowOf(getMainLooper()).idle();
        assertNull(callNumber[0]); // the call is cancelled

        // Cancelling the call starts DialUnlockActivity again, this time as a chooser with one
        // entry.
        Intent chooserIntent = shadowOf(app).getNextStartedActivity();
        DialUnlockActivity chooser = Robolectric.buildActivity(DialUnlockActivity.class, chooserIntent)
                .setup().get();
        ListView list = chooser.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the single entry unlocks Notes, starts its package and finishes the chooser.
        shadowOf(list).performItemClick(0);

        assertTrue(unlocked());
        assertEquals(NOTES, shadowOf(chooser).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(chooser.isFinishing());
    }
}
