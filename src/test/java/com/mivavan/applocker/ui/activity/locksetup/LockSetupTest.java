/*
 * Drives each lock set-up screen with Robolectric the way a user would and checks what its caller
 * then holds: a new profile's row in the database, or the locker's own lock and questions in
 * AppConfiguration. A test builds the caller and taps the control that starts a set-up screen.
 * open() builds that screen from the intent the caller started, and the user helpers (step, next,
 * keypad, draw, row) fill it in. back() or save() then hands the finished screen's result to the
 * caller. The later tests build each screen alone and check the message and result with which it
 * refuses bad input.
 */
package com.mivavan.applocker.ui.activity.locksetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockFixtures;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.AppSettingActivity;
import com.mivavan.applocker.ui.activity.ImagePickerActivity;
import com.mivavan.applocker.ui.activity.NewProfileActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.ImageUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.TextUnlockActivity;
import com.mivavan.applocker.utils.LockParser;

import java.io.File;
import java.io.FileOutputStream;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Lock set-up screens, each opened by a caller that keeps its result (NewProfileActivity: the profile
 * row; AppSettingActivity: the locker's own lock in the preferences), then the refusals the screens
 * check. The callers' screens (activity_new_profile, xml/application_setting) belong to other parts:
 * without them those tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {

    /**
     * The Robolectric application: the context for AppConfiguration and DataHelper, and the source
     * of the expected strings and colours.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test and calls Singletons.reset, since each test writes through instances
     * fetched with getInstance that the next test fetches the same way.
     */
    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void pinFromNewProfileIsStoredWithTheProfile() {
        // The PIN screen has three steps in its workspace: the PIN, its confirmation and a hint.
        // next() follows each one so the screen moves on before the test reaches into the
        // following step.
        NewProfileActivity caller = newProfile(R.id.btn_method_pin);
        SetupPinActivity pin = open(caller, SetupPinActivity.class);
        keypad(step(pin, 0), "0042");
        next(pin);
        keypad(step(pin, 1), "0042");
        next(pin);
        ((EditText) step(pin, 2).findViewById(R.id.edit_hint)).setText("answer");
        next(pin);

        // The PIN keeps its leading zeros because it is compared as the string "0042".
        Profile p = save(caller, pin);
        assertEquals(LockMethod.PIN, p.getLockMethod());
        assertEquals("0042", p.getDefaultPIN());
        assertEquals("answer", p.getPinHint());
    }

    @Test
    public void passwordFromTheSettingsBecomesTheLockersOwnLock() {
        // Here the caller is the settings screen, which keeps the result as the locker's own lock
        // rather than in a profile.
        AppSettingActivity caller = settings(R.id.btn_method_password);
        SetupPasswordActivity pass = open(caller, SetupPasswordActivity.class);
        ((EditText) step(pass, 0).findViewById(R.id.edit_password)).setText("s3cret");
        next(pass);
        ((EditText) step(pass, 1).findViewById(R.id.edit_password)).setText("s3cret");
        next(pass);
        // The third next() passes the password screen's last step; only then is the screen
        // finishing, which back() asserts.
        next(pass);
        back(caller, pass);

        // The locker lock holds its method as an int, so the expected value goes through
        // LockParser.parseToInt.
        App locker = AppConfiguration.getInstance(app).getLockerLockInfo();
        assertEquals(LockParser.parseToInt(LockMethod.PASSWORD), locker.LockMethod);
        assertEquals("s3cret", locker.LockContent);
    }

    @Test
    public void patternFromNewProfileIsStoredWithTheProfile() {
        NewProfileActivity caller = newProfile(R.id.btn_method_pattern);
        SetupPatternActivity pattern = open(caller, SetupPatternActivity.class);
        // Dots 0, 1 and 2 are the top row from left to right, and dot 5 is the right dot of the
        // middle row; draw() turns each into a touch point.
        draw(step(pattern, 0).findViewById(R.id.pattern_lock), 0, 1, 2, 5);
        next(pattern);
        draw(step(pattern, 1).findViewById(R.id.pattern_lock), 0, 1, 2, 5);
        next(pattern);
        next(pattern);

        Profile p = save(caller, pattern);
        assertEquals(LockMethod.PATTERN, p.getLockMethod());
        // The stored pattern is each dot's index plus one, in drawing order: 0, 1, 2, 5 becomes
        // "1236".
        assertEquals("1236", p.getDefaultPattern());
    }

    @Test
    public void dialNumberFromNewProfileIsStoredWithTheProfile() {
        // Telephony is switched on in the shadow package manager before the caller is built, so
        // the dial method is set up on a device that reports it can place calls.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        NewProfileActivity caller = newProfile(R.id.btn_method_dial);
        SetupDialActivity dial = open(caller, SetupDialActivity.class);
        EditText number = (EditText) dial.findViewById(R.id.edit_number);
        // The number field starts out filled with the def_dial_number resource.
        assertEquals(app.getString(R.string.def_dial_number), number.getText().toString());
        // A number with a leading # is refused with a toast and the screen stays open; the plain
        // digits entered next are accepted.
        number.setText("#7788");
        next(dial);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        number.setText("7788");
        next(dial);

        Profile p = save(caller, dial);
        assertEquals(LockMethod.DIAL, p.getLockMethod());
        assertEquals("7788", p.getDialNumber());
    }

    @Test
    public void forceCloseClicksAndTimeFromNewProfileAreStored() {
        NewProfileActivity caller = newProfile(R.id.btn_method_force_close);
        SetupForceCloseActivity fc = open(caller, SetupForceCloseActivity.class);
        // Row 0 takes the number of taps and row 1 the time in seconds; the time row then shows
        // the value with an "s" suffix.
        row(fc, R.id.list_fc_detail, 0, "5");
        row(fc, R.id.list_fc_detail, 1, "10");
        assertEquals("10s", rowText(fc, R.id.list_fc_detail, 1));
        // OK finishes the screen with both values in its result intent, which save() passes to the
        // caller.
        fc.findViewById(R.id.btOK).performClick();

        Profile p = save(caller, fc);
        assertEquals(LockMethod.FORCE_CLOSE, p.getLockMethod());
        assertEquals(5, p.getTouchScreenAmount());
        assertEquals(10, p.getTime());
    }

    @Test
    public void textScreenFromNewProfileIsStoredWithItsLook() {
        NewProfileActivity caller = newProfile(R.id.btn_method_text);
        SetupTextScreenActivity text = open(caller, SetupTextScreenActivity.class);
        ListView list = (ListView) text.findViewById(R.id.list_text_detail);
        // Tapping the first row starts the text input screen, which open() then builds from that
        // intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TextScreenInputActivity input = open(text, TextScreenInputActivity.class);
        EditText field = (EditText) input.findViewById(R.id.edit_text_screen);
        assertEquals(app.getString(R.string.text_template), field.getText().toString());
        // Clean text empties the template, and the app name button then adds the "#app_name#"
        // placeholder after the typed text, giving "Closed: #app_name#".
        input.findViewById(R.id.btCleanText).performClick();
        field.setText("Closed: ");
        input.findViewById(R.id.btAppName).performClick();
        input.findViewById(R.id.btOK).performClick();
        // The text typed on the input screen comes back as the first row of the list.
        back(text, input);
        assertEquals("Closed: #app_name#", rowText(text, R.id.list_text_detail, 0));

        // The preview button starts TextUnlockActivity with the boolean extra "_pm" set;
        // getNextStartedActivity takes that intent off the shadow's queue.
        text.findViewById(R.id.btPrV).performClick();
        Intent preview = shadowOf(text).getNextStartedActivity();
        assertEquals(TextUnlockActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("_pm", false));
        // Row 7 holds the time here: 9 seconds is entered and checked on the saved profile below.
        row(text, R.id.list_text_detail, 7, "9");
        text.findViewById(R.id.btOK).performClick();

        Profile p = save(caller, text);
        assertEquals(LockMethod.TEXT_SCREEN, p.getLockMethod());
        assertEquals("Closed: #app_name#", p.getText());
        // A new profile has no colour; the screen shows and returns light green.
        assertEquals(app.getResources().getColor(R.color.light_green), p.getTextColor());
        assertEquals(9, p.getTime());
    }

    @Test
    public void builtInPictureFromNewProfileIsStoredWithTheProfile() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the picker lists the pictures in a task
        NewProfileActivity caller = newProfile(R.id.btn_method_image);
        SetupImageActivity image = open(caller, SetupImageActivity.class);
        ListView list = (ListView) image.findViewById(R.id.list_image_detail);
        // Tapping the picture row opens a popup window rather than a dialog; its button1 chooses
        // the built-in pictures and starts the picker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View options = shadowOf(app).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.button1).performClick();
        ImagePickerActivity picker = open(image, ImagePickerActivity.class);
        // Idling the main looper delivers the picker's listing result, which the executor set
        // above has already run.
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = (Gallery) picker.findViewById(R.id.gallery1);
        // There are three built-in pictures; position 2 is the third, which gives the path
        // "images/image_3.jpg" checked below.
        assertEquals(3, gallery.getCount());
        gallery.performItemClick(null, 2, 0);
        back(image, picker);

        image.findViewById(R.id.btPrV).performClick();
        Intent preview = shadowOf(image).getNextStartedActivity();
        assertEquals(ImageUnlockActivity.class.getName(), preview.getComponent().getClassName());
        image.findViewById(R.id.btOK).performClick();

        Profile p = save(caller, image);
        assertEquals(LockMethod.IMAGE_SCREEN, p.getLockMethod());
        assertEquals("images/image_3.jpg", p.getImagePath());
        // Extra info 1 marks a built-in picture, while the gallery test below expects 2 for a
        // picture taken from the device.
        assertEquals(1, p.getImageExtraInfo());
    }

    @Test
    public void galleryPictureFromNewProfileReachesTheProfileAndDecodesOnItsUnlockScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the unlock screen decodes in a task
        // A real 8 by 8 JPEG is written to the cache directory, so decoding the picked path later
        // yields a bitmap.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NewProfileActivity caller = newProfile(R.id.btn_method_image);
        SetupImageActivity image = open(caller, SetupImageActivity.class);
        // The fake cursor claims a first row and answers any column with the photo's path, so
        // resolving the picked content URI leads to the file written above.
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        shadowOf(image.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }
        });
        ListView list = (ListView) image.findViewById(R.id.list_image_detail);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The popup's button2 asks for a picture from outside with an ACTION_GET_CONTENT intent;
        // receiveResult then plays back the gallery's answer carrying the picked URI.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
        Intent getContent = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        shadowOf(image).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(picked));
        // A fresh view for row 0 must show a thumbnail decoded from the picked file, so its bitmap
        // has to be non-null.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        image.findViewById(R.id.btOK).performClick();

        Profile p = save(caller, image);
        assertEquals(photo.getPath(), p.getImagePath());
        assertEquals(2, p.getImageExtraInfo());
        // Mail is added to the saved profile so that the unlock screen started for Mail uses this
        // profile's picture. getApp re-reads Mail to get the row id the insert gave it.
        DataHelper helper = DataHelper.getInstance(app);
        App mail = new App();
        mail.setPackage(LockFixtures.MAIL);
        mail.setName("Mail");
        helper.insertApplication(mail);
        helper.addApplicationIntoProfile(p, helper.getApp(LockFixtures.MAIL));
        // The unlock screen decodes the stored path in a task. The executor override runs that
        // task at once, so the bitmap is in place right after setup().
        ImageUnlockActivity unlock = Robolectric.buildActivity(ImageUnlockActivity.class,
                LockFixtures.reportStarted(LockFixtures.MAIL)).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) unlock.findViewById(R.id.image_view)).getDrawable()).getBitmap());
    }

    @Test
    public void questionsFromTheSettingsAreStored() {
        // The secret questions preference starts the question screen directly, with no method
        // dialog in between.
        AppSettingActivity caller = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        caller.onPreferenceClick(caller.findPreference(app.getString(R.string.PREF_KEY_SECRET_QUESTIONS)));
        SetupQuestionActivity q = open(caller, SetupQuestionActivity.class);
        ((EditText) step(q, 0).findViewById(R.id.edtTAnswer)).setText("Rex");
        q.findViewById(R.id.btn_setup_positive).performClick();
        // chkBUsing switches on the second question; a later test shows that without it the second
        // question is stored as unused.
        step(q, 1).findViewById(R.id.chkBUsing).performClick();
        ((EditText) step(q, 1).findViewById(R.id.edtTAnswer)).setText("Hue");
        q.findViewById(R.id.btn_setup_positive).performClick();
        back(caller, q);

        AppConfiguration config = AppConfiguration.getInstance(app);
        // With no own question chosen, the built-in questions ques1 and ques2 are the ones stored.
        assertEquals(app.getString(R.string.ques1), config.getQuestion1());
        assertEquals("Rex", config.getAnswer1());
        assertEquals(app.getString(R.string.ques2), config.getQuestion2());
        assertEquals("Hue", config.getAnswer2());
        assertTrue(config.isUsingSecondQuestion());
        assertTrue(config.isQuesdefined());
    }

    @Test
    public void pinAndPasswordRefuseEmptyAndUnequalEntriesAndCancelReturnsNothing() {
        // Built without a caller, each screen is checked on its own.
        SetupPinActivity pin = Robolectric.buildActivity(SetupPinActivity.class).setup().get();
        next(pin);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        keypad(step(pin, 0), "129");
        // button_back removes the last digit, which leaves "12" as the PIN.
        pin.findViewById(R.id.button_back).performClick();
        next(pin);
        keypad(step(pin, 1), "13");
        // A confirmation that differs is refused, and the first step still holds "12".
        next(pin);
        assertEquals("PIN and confirm PIN do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("12", ((EditText) step(pin, 0).findViewById(R.id.edit_pin)).getText().toString());
        // The negative button finishes the screen with RESULT_CANCELED, so a caller receives no
        // PIN.
        pin.findViewById(R.id.btn_setup_negative).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());

        SetupPasswordActivity pass = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        next(pass);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        ((EditText) step(pass, 0).findViewById(R.id.edit_password)).setText("a");
        next(pass);
        ((EditText) step(pass, 1).findViewById(R.id.edit_password)).setText("b");
        next(pass);
        assertEquals("Passwords and confim password do not match", ShadowToast.getTextOfLatestToast());
        // A back press leaves the password screen open, unlike the PIN screen's cancel button
        // above.
        pass.onBackPressed();
        assertFalse(pass.isFinishing());
    }

    @Test
    public void patternRefusesFewerThanFourDotsAndAnotherPattern() {
        SetupPatternActivity pattern = Robolectric.buildActivity(SetupPatternActivity.class).setup().get();
        // Three dots are one short of the minimum, so the first step stays in place and takes the
        // next drawing.
        draw(step(pattern, 0).findViewById(R.id.pattern_lock), 0, 1, 2);
        next(pattern);
        assertEquals("Pattern must include at least 4 dots", ShadowToast.getTextOfLatestToast());
        draw(step(pattern, 0).findViewById(R.id.pattern_lock), 0, 1, 2, 5);
        next(pattern);
        // 0, 3, 6, 7 is the left column followed by the bottom middle dot, a different four-dot
        // pattern from 0, 1, 2, 5.
        draw(step(pattern, 1).findViewById(R.id.pattern_lock), 0, 3, 6, 7);
        next(pattern);
        assertEquals("Pattern and confirm pattern do not match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickAndTimeDialogsRefuseNonNumbersAndTurnShortTimesOff() {
        SetupForceCloseActivity fc = Robolectric.buildActivity(SetupForceCloseActivity.class).setup().get();
        // A non-number in the taps row is answered with an alert dialog, not a toast.
        row(fc, R.id.list_fc_detail, 0, "many");
        assertEquals(app.getString(R.string.invalid_input_number), dialogMessage());
        // A one-second time is refused with unvalid_time and the row shows "Unused". OK then
        // returns -1 under TIME; the default of 0 makes a missing extra fail the check.
        row(fc, R.id.list_fc_detail, 1, "1");
        assertEquals(app.getString(R.string.unvalid_time), dialogMessage());
        assertEquals("Unused", rowText(fc, R.id.list_fc_detail, 1));
        fc.findViewById(R.id.btOK).performClick();
        assertEquals(-1, shadowOf(fc).getResultIntent().getIntExtra(SetupForceCloseActivity.TIME, 0));
    }

    @Test
    public void textInputAndQuestionsRefuseEmptyAndEqualAnswers() {
        TextScreenInputActivity input = Robolectric.buildActivity(TextScreenInputActivity.class).setup().get();
        // Empty text is refused, and the input screen stays open.
        input.findViewById(R.id.btCleanText).performClick();
        input.findViewById(R.id.btOK).performClick();
        assertEquals(app.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        SetupQuestionActivity q = Robolectric.buildActivity(SetupQuestionActivity.class).setup().get();
        // The positive button with an empty first answer is refused.
        q.findViewById(R.id.btn_setup_positive).performClick();
        assertEquals(app.getString(R.string.empty_answer), ShadowToast.getTextOfLatestToast());
        ((EditText) step(q, 0).findViewById(R.id.edtTAnswer)).setText("Rex");
        q.findViewById(R.id.btn_setup_positive).performClick();
        // The second answer equals the first ("Rex"), which is refused, and the questions are not
        // marked as defined.
        step(q, 1).findViewById(R.id.chkBUsing).performClick();
        ((EditText) step(q, 1).findViewById(R.id.edtTAnswer)).setText("Rex");
        q.findViewById(R.id.btn_setup_positive).performClick();
        assertEquals(app.getString(R.string.same_answer_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfiguration.getInstance(app).isQuesdefined());
    }

    @Test
    public void questionsFinishedWithAnOwnSecondQuestionOrWithoutOneReturnOk() {
        // questionsAnswered() has already given the first answer. Here the second question is
        // switched on and replaced with one the user types.
        SetupQuestionActivity own = questionsAnswered();
        step(own, 1).findViewById(R.id.chkBUsing).performClick();
        step(own, 1).findViewById(R.id.textQuestionList).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Use your own question
        ((EditText) step(own, 1).findViewById(R.id.edtTQuestion)).setText("First pet?");
        ((EditText) step(own, 1).findViewById(R.id.edtTAnswer)).setText("Tom");
        own.findViewById(R.id.btn_setup_positive).performClick();
        assertEquals("First pet?", AppConfiguration.getInstance(app).getQuestion2());
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());

        // Without chkBUsing, the second step's positive button finishes with RESULT_OK and the
        // second question is stored as unused.
        SetupQuestionActivity one = questionsAnswered();
        one.findViewById(R.id.btn_setup_positive).performClick();
        assertFalse(AppConfiguration.getInstance(app).isUsingSecondQuestion());
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
    }

    /**
     * Builds a question screen alone, answers the first question and moves on to the second step,
     * for the tests that continue from there.
     */
    private SetupQuestionActivity questionsAnswered() {
        SetupQuestionActivity q = Robolectric.buildActivity(SetupQuestionActivity.class).setup().get();
        ((EditText) step(q, 0).findViewById(R.id.edtTAnswer)).setText("Rex");
        q.findViewById(R.id.btn_setup_positive).performClick();
        return q;
    }

    // --- the way the callers open the screens and take their results ---

    private NewProfileActivity newProfile(int methodButton) {
        // Builds the new-profile screen, opens its lock method dialog with btChangeLock and taps
        // the method's button. The set-up intent this starts is left for open() to take.
        NewProfileActivity caller = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        caller.findViewById(R.id.btChangeLock).performClick();
        ShadowDialog.getLatestDialog().findViewById(methodButton).performClick();
        return caller;
    }

    /**
     * Works like newProfile for the settings screen: the locker default lock preference opens the
     * method dialog.
     */
    private AppSettingActivity settings(int methodButton) {
        AppSettingActivity caller = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        caller.onPreferenceClick(caller.findPreference(app.getString(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_CONFIG)));
        ShadowDialog.getLatestDialog().findViewById(methodButton).performClick();
        return caller;
    }

    /**
     * Takes the intent the caller started, checks that it targets the expected screen, and builds
     * the screen from that same intent so its extras reach the screen.
     */
    private <T extends Activity> T open(Activity caller, Class<T> screen) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands the finished screen's result to its caller, as Android does. */
    private void back(Activity caller, Activity screen) {
        // The screen must have finished first. Its own intent is passed because receiveResult
        // matches it against the caller's started intents to find the request code.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Gives the profile the name "Work" before Done. It returns the profile re-read by id from the
     * database, so the checks cover the stored row and not only the parcel in the result.
     */
    private Profile save(NewProfileActivity caller, Activity screen) {
        back(caller, screen);
        ((EditText) caller.findViewById(R.id.edtTProfileName)).setText("Work");
        caller.findViewById(R.id.btDone).performClick();
        Profile saved = shadowOf(caller).getResultIntent().getParcelableExtra("PROFILE");
        return DataHelper.getInstance(app).getProfile(saved.getId());
    }

    // --- what a user does on the screens ---

    private static View step(Activity screen, int index) {
        // The steps of a multi-step screen are the children of workspace_setup in order: index 0
        // is the entry and 1 its confirmation.
        return ((ViewGroup) screen.findViewById(R.id.workspace_setup)).getChildAt(index);
    }

    /**
     * Idling the main looper runs whatever the click posted, such as a step change or a toast,
     * before the test looks at the screen again.
     */
    private static void next(Activity screen) {
        screen.findViewById(R.id.btn_setup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keypad button ids indexed by digit, so DIGITS[3] is button3.
     */
    private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

    /**
     * c - '0' turns each digit character into its index, so the string must hold digits only.
     */
    private static void keypad(View step, String digits) {
        for (char c : digits.toCharArray())
            step.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Drags a finger over the dots (0-8, row by row). */
    private static void draw(View pattern, int... dots) {
        // Each dot is touched at the centre of its cell in a 3 by 3 grid: dot 5 is column 5 % 3 =
        // 2 and row 5 / 3 = 1, at (2.5, 1.5) cells. A view with no size gives a cell of 0, hence
        // the check.
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot presses down and each later dot is a move; the up event at (0, 0) ends
            // the drag.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell * (dots[i] % 3 + 0.5f),
                    cell * (dots[i] / 3 + 0.5f), 0));
        }
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps a row that asks for a number and enters the value. */
    private static void row(Activity screen, int listId, int position, String value) {
        // The tap opens a number dialog whose edit_input takes the value and whose btn_ok submits
        // it. Idling then lets the screen update the row or show its refusal dialog.
        ListView list = (ListView) screen.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, 0);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_input)).setText(value);
        d.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a new view of the row, so the text reflects the adapter's current data
     * even if the list has not been laid out again.
     */
    private static String rowText(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_content))
                .getText().toString();
    }

    /**
     * Returns the message of the most recently shown alert dialog, which is where the screens put
     * their refusals.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
