/*
 * Drives each unlock screen under Robolectric for the package MAIL: a fixture profile locks MAIL
 * with one method, reportStarted yields the intent the lock decision opens, and that intent builds
 * the screen. Each test then sends wrong and right input through the real views and checks the
 * outcome with assertUnlocked (finished with RESULT_OK and an unlock entry stored) or
 * assertSentHome (home started, RESULT_CANCELED). The right inputs expected are PIN 1234, password
 * "secret", the top row plus the centre dot, and three taps on the force-close message.
 * Preferences written before lockedMail change how a screen reacts.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import static com.mivavan.applocker.LockFixtures.MAIL;
import static com.mivavan.applocker.LockFixtures.app;
import static com.mivavan.applocker.LockFixtures.bringToFront;
import static com.mivavan.applocker.LockFixtures.profile;
import static com.mivavan.applocker.LockFixtures.reportStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.model.LockInfo;
import com.mivavan.applocker.engine.model.LockMethod;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import vn.bribevik.lib.widget.lockpattern.LockPatternView;

@RunWith(RobolectricTestRunner.class)
public class UnlockScreensTest {

    @After
    public void tearDown() throws Exception {
        // Clears what Singletons holds so state built in one test does not reach the next.
        Singletons.reset();
    }

    /** MAIL in an active profile of the method; the screen the lock decision opens for it. */
    private static <T extends Activity> T lockedMail(Class<T> screen, LockMethod method) {
        // The 5 given here is the validity that assertUnlocked later expects in the stored entry,
        // so the two must change together.
        profile(method, 5, false, MAIL);
        Intent intent = reportStarted(MAIL);
        // Fails early if the lock decision picked a different screen for this method, before any
        // input is sent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist and the hint is already filled
        // in when the caller reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void press(Activity screen, int... keys) {
        // Each id must be a view on this screen; findViewById gives null for a missing one and the
        // click then throws.
        for (int key : keys)
            screen.findViewById(key).performClick();
    }

    /** Unlocked: RESULT_OK, closed, an entry stored, and the app no longer locked. */
    private static void assertUnlocked(Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A missing entry for MAIL makes the next line throw rather than fail an assertion.
        LockInfo entry = AppConfiguration.getInstance(app()).mUnlockedCaches.get(MAIL);
        assertTrue(entry.mHasUnlocked);
        assertEquals(5, entry.mValidity);
        // Null means bringing MAIL's Inbox activity to the front no longer yields a lock screen
        // intent.
        assertNull(bringToFront(MAIL, MAIL + ".Inbox"));
    }

    private static void assertSentHome(Activity screen) {
        // Only the first started activity is checked, so the home intent must be the first thing
        // the screen starts.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void pinShowsTheHintCountsAWrongPinAndOpensOnTheRightOne() throws Exception {
        PINUnlockActivity screen = lockedMail(PINUnlockActivity.class, LockMethod.PIN);
        assertEquals("pin hint", ((TextView) screen.findViewById(R.id.text_hint)).getText().toString());

        // 9999 is wrong and must not finish the screen; the fourth digit triggers the check, as
        // the right PIN below shows by unlocking without OK, and clear empties the field for the
        // next try.
        press(screen, R.id.button9, R.id.button9, R.id.button9, R.id.button9, R.id.button_clear);
        assertFalse(screen.isFinishing());
        press(screen, R.id.button1, R.id.button2, R.id.button3, R.id.button4);

        assertUnlocked(screen);
    }

    @Test
    public void passwordShowsTheHintCountsAWrongPasswordAndOpensOnTheRightOne() throws Exception {
        PasswordUnlockActivity screen = lockedMail(PasswordUnlockActivity.class, LockMethod.PASSWORD);
        assertEquals("password hint", ((TextView) screen.findViewById(R.id.text_hint)).getText().toString());
        EditText edit = (EditText) screen.findViewById(R.id.edit_password);

        // Setting the text alone, with no submit button, is expected to check the entry.
        edit.setText("wrong!");
        assertFalse(screen.isFinishing());
        edit.setText("secret");

        assertUnlocked(screen);
    }

    @Test
    public void patternShowsTheHintMarksAWrongPatternAndOpensOnTheRightOne() throws Exception {
        PatternUnlockActivity screen = lockedMail(PatternUnlockActivity.class, LockMethod.PATTERN);
        assertEquals("pattern hint", ((TextView) screen.findViewById(R.id.pattern_text_hint)).getText().toString());
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.text_view1);

        // The three dots of the top row, left to right, are wrong and leave the screen open; the
        // right pattern adds the centre dot (1, 1).
        draw(view, 0, 0, 0, 1, 0, 2);
        assertFalse(screen.isFinishing());
        draw(view, 0, 0, 0, 1, 0, 2, 1, 1);

        assertUnlocked(screen);
    }

    /** Drags a finger over the given (row, column) dots. */
    private static void draw(LockPatternView view, int... cells) {
        // Dots sit on a 3 by 3 grid over the view's shorter side, column giving x and row giving
        // y; for a 300 by 300 view cell is 100, so dot (0, 2) is touched at x 250, y 50.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, cell * (cells[i + 1] + 0.5f), cell * (cells[i] + 0.5f));
        }
        // Lifting the finger ends the drag, which is when the drawn pattern is expected to be
        // checked.
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private static void touch(LockPatternView view, int action, float x, float y) {
        // MotionEvent times are on the uptime clock, so both down and event time come from
        // uptimeMillis.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void forceCloseOpensAfterTheSetNumberOfTapsOnTheMessage() throws Exception {
        FCUnlockActivity screen = lockedMail(FCUnlockActivity.class, LockMethod.FORCE_CLOSE);
        // The force-close screen shows an alert dialog whose custom view is the message text, and
        // that text names the locked package.
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(message.getText().toString().contains(MAIL));

        message.performClick();
        message.performClick();
        assertFalse(screen.isFinishing());
        // The third tap is the one expected to unlock.
        message.performClick();

        assertUnlocked(screen);
    }

    @Test
    public void wrongTriesUpToTheWrongAttemptsSettingSendTheUserHome() {
        // With "2" the second wrong PIN should send the user home, while the first should not.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.PREF_KEY_WRONG_TO_CLOSE), "2").commit();
        PINUnlockActivity screen = lockedMail(PINUnlockActivity.class, LockMethod.PIN);

        press(screen, R.id.button9, R.id.button9, R.id.button9, R.id.button9, R.id.button_clear);
        // After one wrong PIN no activity has been started yet.
        assertNull(shadowOf(screen).getNextStartedActivity());
        press(screen, R.id.button9, R.id.button9, R.id.button9, R.id.button9);

        assertSentHome(screen);
    }

    @Test
    public void withAutoUnlockOffTheRightPinOpensOnlyOnOk() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.PREF_KEY_AUTO_UNLOCKED), false).commit();
        PINUnlockActivity screen = lockedMail(PINUnlockActivity.class, LockMethod.PIN);

        press(screen, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertFalse(screen.isFinishing());
        press(screen, R.id.button_ok);

        assertUnlocked(screen);
    }

    @Test
    public void forceCloseButtonSendsTheUserHome() {
        FCUnlockActivity screen = lockedMail(FCUnlockActivity.class, LockMethod.FORCE_CLOSE);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the click queued on the main looper so its result can be checked.
        ShadowLooper.idleMainLooper();

        assertSentHome(screen);
    }
}
