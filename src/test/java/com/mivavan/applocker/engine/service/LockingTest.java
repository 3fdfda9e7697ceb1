/*
 * Tests the locking rules end to end through LockFixtures. Profiles are stored in the database,
 * and the locker is woken either by the helper broadcast or by the watcher reading recent tasks.
 * Each call returns the unlock activity it started, or null. Unlocking opens the PIN screen and
 * clicks its digit buttons, and time is moved by shifting the stored time of an app's
 * unlocked-cache entry backwards. tearDown resets the static singletons after each test.
 */
package com.mivavan.applocker.engine.service;

import static com.mivavan.applocker.LockFixtures.CHAT;
import static com.mivavan.applocker.LockFixtures.HOME;
import static com.mivavan.applocker.LockFixtures.MAIL;
import static com.mivavan.applocker.LockFixtures.app;
import static com.mivavan.applocker.LockFixtures.bringToFront;
import static com.mivavan.applocker.LockFixtures.profile;
import static com.mivavan.applocker.LockFixtures.reportStarted;
import static com.mivavan.applocker.LockFixtures.resume;
import static com.mivavan.applocker.LockFixtures.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PasswordUnlockActivity;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {
    private static final String NEWS = "com.example.news";
    private static final String GAME = "com.example.game";
    private static final String LOCKER_MAIN = MainProfileListActivity.class.getName();

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Brings pkg to the front and types the right code on the screen the locker opens. */
    private static void unlock(String pkg, String code) throws Exception {
        // The screen is built from the very intent the locker started, so it carries the locked
        // app and its code.
        PINUnlockActivity screen = Robolectric.buildActivity(PINUnlockActivity.class,
                bringToFront(pkg, pkg + ".Main")).setup().get();
        // Each character indexes the button array: '1' - '0' is 1, so button1 is clicked; the code
        // may hold digits only.
        for (char digit : code.toCharArray())
            screen.findViewById(new int[] { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
                    R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8,
                    R.id.button9 }[digit - '0']).performClick();
        // A correct code closes the screen; the test relies on this to know the app is now
        // unlocked.
        assertTrue(screen.isFinishing());
    }

    private static boolean locked(String pkg) throws Exception {
        // Any screen opened means the app was locked, and no screen means it stayed open.
        return bringToFront(pkg, pkg + ".Main") != null;
    }

    @Test
    public void helperReportOpensTheUnlockScreenOfTheProfilesMethodWithTheApp() {
        profile(LockMethod.PIN, 5, false, MAIL);

        Intent screen = reportStarted(MAIL);

        assertEquals(PINUnlockActivity.class.getName(), screen.getComponent().getClassName());
        // The unlock screen receives the app with the profile's PIN and PIN hint copied in.
        App locked = screen.getParcelableExtra(LockHandler.APP);
        assertEquals(MAIL, locked.getPackage());
        assertEquals("1234", locked.LockContent);
        assertEquals("pin hint", locked.LockHint);
    }

    @Test
    public void watcherLocksTheFrontTaskOfTheRecentTasks() throws Exception {
        profile(LockMethod.PASSWORD, 5, false, MAIL);

        Intent screen = bringToFront(MAIL, MAIL + ".Inbox");

        assertEquals(PasswordUnlockActivity.class.getName(), screen.getComponent().getClassName());
        // For the password method the same extra carries the password instead of the PIN.
        assertEquals("secret", ((App) screen.getParcelableExtra(LockHandler.APP)).LockContent);
        // After boot the home task is the only recent task.
        assertNull(resume(task(2, HOME, HOME + ".Launcher")));
    }

    @Test
    public void noScreenForAnAppInNoActiveProfileNorWhileTheLockerIsOffExceptForTheLocker() throws Exception {
        Profile off = profile(LockMethod.PIN, 5, false, MAIL);
        profile(LockMethod.PIN, 5, false, NEWS);
        // MAIL's profile is turned off and NEWS's stays on; CHAT is in no profile at all.
        LockerApplication.deactiveProfile(app(), off);
        assertNull(reportStarted(MAIL));
        assertNull(bringToFront(CHAT, CHAT + ".Main"));
        assertTrue(locked(NEWS));

        // With the whole locker off, neither path locks NEWS, yet the locker's own package still
        // gets a screen.
        LockerApplication.deactiveLocker(app());

        assertNull(reportStarted(NEWS));
        assertNull(bringToFront(NEWS, NEWS + ".Main"));
        assertTrue(locked(app().getPackageName()));
    }

    @Test
    public void lockerLocksItsOwnScreensWithTheLockFromTheSettingsDefaultPin888() throws Exception {
        profile(LockMethod.PIN, 5, false, MAIL);
        // The locker's own screen is locked by its settings lock, not by a profile, and by default
        // that lock is the PIN 888.
        Intent screen = bringToFront(app().getPackageName(), LOCKER_MAIN);
        assertEquals("888", ((App) screen.getParcelableExtra(LockHandler.APP)).LockContent);
        unlock(app().getPackageName(), "888");
        assertNull(bringToFront(app().getPackageName(), LOCKER_MAIN));

        App lock = AppConfiguration.getInstance(app()).getLockerLockInfo();
        // Method 2 leads to the password screen, as asserted below.
        lock.LockMethod = 2;
        lock.LockContent = "qwerty";
        AppConfiguration.getInstance(app()).saveLockerLockInfo(lock);
        // The cache is refreshed so the new lock takes effect.
        AppCache.getInstance(app()).updateLocker();
        // CHAT is in no profile, so nothing opens; this only moves the front task away from the
        // locker before it is brought back.
        assertNull(bringToFront(CHAT, CHAT + ".Main"));

        screen = bringToFront(app().getPackageName(), LOCKER_MAIN);
        assertEquals(PasswordUnlockActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("qwerty", ((App) screen.getParcelableExtra(LockHandler.APP)).LockContent);
    }

    /** The clock moves on: the entry of pkg was stored or last left that much earlier. */
    private static void passes(String pkg, int seconds) {
        AppConfiguration.getInstance(app()).mUnlockedCaches.get(pkg).mTime -= seconds * 1000L;
    }

    @Test
    public void anUnlockedAppRelocksWhenItsValidityInMinutesEnds() throws Exception {
        // Validity 1 is one minute: after 50 s MAIL still opens freely.
        profile(LockMethod.PIN, 1, false, MAIL);
        unlock(MAIL, "1234");
        assertNull(bringToFront(CHAT, CHAT + ".Main"));

        passes(MAIL, 50);
        assertNull(bringToFront(MAIL, MAIL + ".Main"));
        assertNull(bringToFront(CHAT, CHAT + ".Main"));
        // Another 61 s passes the 60 s validity, whichever of the two times the entry counts from.
        passes(MAIL, 61);

        assertTrue(locked(MAIL));
    }

    @Test
    public void validityZeroLastsUntilTheAppIsLeftAndMinusOneUntilTheScreenGoesOff() throws Exception {
        // Validity 0 keeps MAIL open only while it stays in front. -1 keeps NEWS open until the
        // screen goes off, and GAME has a plain five-minute limit.
        profile(LockMethod.PIN, 0, false, MAIL);
        profile(LockMethod.PIN, -1, false, NEWS);
        profile(LockMethod.PIN, 5, false, GAME);
        unlock(MAIL, "1234");
        // Another activity of the same package counts as staying in the app.
        assertNull(bringToFront(MAIL, MAIL + ".Compose"));
        assertNull(bringToFront(CHAT, CHAT + ".Main"));
        // CHAT took the front, so MAIL locks again.
        assertTrue(locked(MAIL));

        unlock(NEWS, "1234");
        // Even a whole day later NEWS still opens freely.
        passes(NEWS, 24 * 3600);
        assertNull(bringToFront(NEWS, NEWS + ".Main"));
        unlock(GAME, "1234");

        // Screen off relocks NEWS but leaves GAME open, since GAME is still within its five
        // minutes.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        assertTrue(locked(NEWS));
        assertNull(bringToFront(GAME, GAME + ".Main"));
    }

    @Test
    public void unlockOneAllUnlocksTheWholeProfileOtherwiseOnlyTheAppUntilTheValidityEnds() throws Exception {
        // The first profile unlocks all its apps with one code and has a one-minute validity; the
        // second unlocks only the app whose code was typed.
        profile(LockMethod.PIN, 1, true, MAIL, CHAT);
        profile(LockMethod.PIN, 5, false, NEWS, GAME);

        unlock(MAIL, "1234");
        unlock(NEWS, "1234");

        // CHAT opens freely because of MAIL's unlock, while GAME still needs its own code.
        assertNull(bringToFront(CHAT, CHAT + ".Main"));
        assertNotNull(bringToFront(GAME, GAME + ".Main"));
        passes(CHAT, 61);
        assertTrue(locked(CHAT));
    }
}
