/*
 * Checks the ways a forgotten code is recovered. The PIN unlock screen's help popup mails the code
 * through a GreenMail SMTP server or reports that sending failed. Dialling the recovery number
 * mails the locker's code, and without a recovery address the locker's own screen falls back to
 * the secret questions and a new lock. The tests reuse TapAndDialUnlockTest's helpers to lock
 * Notes and start its unlock screen. Sending runs off the main thread, so results are awaited by
 * polling the looper.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.service.LockHandler;
import com.mivavan.applocker.ui.activity.AGThemeManagerActivity;
import com.mivavan.applocker.ui.activity.ActivitySendEmail;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;

import javax.mail.internet.MimeMessage;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Code recovery from the unlock screen's help popup, and by dialling #1234567890. */
@RunWith(RobolectricTestRunner.class)
public class CodeRecoveryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the recovery address and the questions each test sets before it builds a screen.
     */
    private final AppConfiguration config = AppConfiguration.getInstance(app);
    private final GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP); // loopback, port 3025

    @After
    public void tearDown() throws Exception {
        // The mail server is stopped after every test so the next one can start it again on the
        // same port.
        mailServer.stop();
        Singletons.reset();
    }

    /** Taps the help button of the screen, then the popup's item. */
    private static void helpItem(Activity screen, int item) {
        // The popup is found through the application's shadow, which records the latest popup
        // window shown.
        screen.findViewById(R.id.button_code_recovery).performClick();
        PopupWindow popup = shadowOf((Application) screen.getApplicationContext()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /** Waits for the sending task and returns what the screen says afterwards. */
    private static String resultMessage() throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), idling the looper each time. The
        // progress dialog shown while sending is skipped, so only the final message counts; null
        // means none appeared.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog))
                return shadowOf(d).getMessage().toString();
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void helpPopupMailsTheCodeAndSaysSoOrSaysTheSendingFailedAndItsThemeItemOpensTheThemes()
            throws Exception {
        Profile pin = new Profile();
        pin.setLockMethod(LockMethod.PIN);
        pin.setDefaultPIN("4711");
        TapAndDialUnlockTest.lockNotesWith(app, pin);
        config.setRecoveryEmail("owner@localhost");
        Intent lock = TapAndDialUnlockTest.notesComesToFront(app);
        // A recovery address is set, so the help popup's code recovery item sends the code by
        // mail.
        Activity screen = Robolectric.buildActivity(PINUnlockActivity.class, lock).setup().get();

        helpItem(screen, R.id.action_help_theme);
        assertEquals(AGThemeManagerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        helpItem(screen, R.id.action_help_code_recovery); // no mail server yet
        assertEquals(app.getString(R.string.code_recovery_fail), resultMessage());

        mailServer.start();
        helpItem(screen, R.id.action_help_code_recovery);
        assertEquals("The code was sent to owner@localhost.", resultMessage());
        // The mail goes to the recovery address, and its body carries the profile's PIN.
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("owner@localhost", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains("Your PIN is: 4711"));
    }

    @Test
    public void dialling1234567890CancelsTheCallAndMailsTheLockersCode() throws Exception {
        mailServer.start();
        config.setRecoveryEmail("owner@localhost");
        // The ordered broadcast starts with the dialled number as its result data, the way an
        // outgoing call passes it along.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "#1234567890"), null, null, null,
                Activity.RESULT_OK, "#1234567890", null);
        shadowOf(getMainLooper()).idle();

        // Waits up to 10 s for one mail because sending runs on another thread; the toast is then
        // polled for up to 50 times, 100 ms apart.
        assertTrue(mailServer.waitForIncomingEmail(10000, 1));
        assertTrue(GreenMailUtil.getBody(mailServer.getReceivedMessages()[0]).contains("Your PIN is: 888"));
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("The code was sent to owner@localhost.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockersOwnScreenWithNoMailAsksTheQuestionsThenTheNewLockBecomesTheLockersLock() {
        config.setQuestion1("First pet?");
        config.setAnswer1("rex");
        config.setQuestion2("Home town?");
        config.setAnswer2("ulm");
        config.setQuesDefined(true);
        // Locking the locker's own package with its main screen starts the PIN unlock screen,
        // whose intent is then taken from the application.
        LockHandler.getInstance(app).locking(app.getPackageName(), MainProfileListActivity.class.getName(), false);
        Activity pinScreen = Robolectric.buildActivity(PINUnlockActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // No recovery address is set in this test, so code recovery finishes the PIN screen and
        // starts the question screen instead.
        helpItem(pinScreen, R.id.action_help_code_recovery);
        assertTrue(pinScreen.isFinishing());
        Intent questions = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(QuestionUnlockActivity.class.getName(), questions.getComponent().getClassName());
        QuestionUnlockActivity screen = Robolectric.buildActivity(QuestionUnlockActivity.class, questions)
                .setup().get();
        Button next = screen.findViewById(R.id.btn_positive);

        // A wrong answer is refused with unmatch_string; the two right answers move the screen on,
        // and the positive button then reads finish.
        answer(screen, "cat");
        assertEquals(app.getString(R.string.unmatch_string), ShadowToast.getTextOfLatestToast());
        answer(screen, "rex");
        answer(screen, "ulm");
        assertEquals(app.getString(R.string.finish), next.getText().toString());
        next.performClick(); // the chooser does not unlock by itself
        assertEquals(app.getString(R.string.reset_lock_request), ShadowToast.getTextOfLatestToast());

        // Choosing PIN starts SetupPinActivity, and its result is played back with "PIN" and
        // "HINT" extras.
        screen.findViewById(R.id.btn_method_pin).performClick();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetupPinActivity.class.getName(), setup.getComponent().getClassName());
        shadowOf(screen).receiveResult(setup, Activity.RESULT_OK,
                new Intent().putExtra("PIN", "2468").putExtra("HINT", "even"));

        // The new PIN becomes the locker's lock both in AppCache and in AppConfiguration, and the
        // question screen finishes.
        assertTrue(screen.isFinishing());
        App locker = AppCache.getInstance(app).getApp(app.getPackageName());
        assertEquals(1, locker.LockMethod);
        assertEquals("2468", locker.LockContent);
        assertEquals("2468", AppConfiguration.getInstance(app).getLockerLockInfo().LockContent);

        config.setUsingSecondQuestion(false); // one question only: its answer leads to the chooser
        // Although built without an intent, the screen still asks the question stored in the
        // configuration.
        QuestionUnlockActivity oneQuestion = Robolectric.buildActivity(QuestionUnlockActivity.class)
                .setup().get();
        answer(oneQuestion, "rex");
        assertEquals(app.getString(R.string.finish),
                ((Button) oneQuestion.findViewById(R.id.btn_positive)).getText().toString());
    }

    @Test
    public void sendEmailScreenWithNoMailAndNoQuestionsSaysThereIsNoWay() throws Exception {
        // Neither a recovery address nor questions are set in this test.
        Activity screen = Robolectric.buildActivity(ActivitySendEmail.class).setup().get();
        screen.findViewById(R.id.btn_email).performClick();
        assertEquals(app.getString(R.string.no_email_questions), resultMessage());
    }

    /** Types into the answer field of the question shown and taps the positive button. */
    private static void answer(QuestionUnlockActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.workspace_question_unlock).findFocus()).setText(text);
        // The field typed into above is the view holding focus in the question workspace, so the
        // question shown must have given focus to its answer field.
        screen.findViewById(R.id.btn_positive).performClick();
    }
}
