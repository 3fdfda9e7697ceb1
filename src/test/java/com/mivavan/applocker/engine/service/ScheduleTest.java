/*
 * Tests profile schedules. A schedule stored in the database or set through the profile detail
 * dialog is armed as AlarmManager alarms, whose actions end in activate_, deactivate_ or a plain
 * SCHEDULE_ suffix with the profile id. Firing an alarm turns the profile on or off, or in simple
 * mode the whole locker, and posts a notification. Time is steered without touching the system
 * clock: clock() swaps the default time zone so local time reads the wanted hour. assertAt() then
 * builds the expected trigger in that zone. setUp saves the real zone and tearDown restores it
 * before the singletons are reset.
 */
package com.mivavan.applocker.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.ScheduleInfo;
import com.mivavan.applocker.ui.activity.MainActivityWrapper;
import com.mivavan.applocker.ui.adapter.ProfileDetailAdapter;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Position of the schedule row in ProfileDetailAdapter's list; a click there opens the
     * schedule dialog.
     */
    private static final int SCHEDULE_ROW = 5;
    private Application app = RuntimeEnvironment.getApplication();
    private DataHelper db;
    private ShadowAlarmManager alarms;
    private TimeZone zone;

    @Before
    public void setUp() {
        // Saved so tearDown can undo the zone changes clock() makes.
        zone = TimeZone.getDefault();
        db = DataHelper.getInstance(app);
        // The shadow records each alarm set or cancelled, so tests can read alarms back and fire
        // them by hand.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        Singletons.reset();
    }

    @Test
    public void scheduleFromTheDialogTurnsTheProfileOnAtItsStartAndOffAtItsEnd() {
        Profile work = profile("Work", false);
        // At 10:00 the 13:00–15:30 window is still ahead, so only the start alarm is set.
        clock(10, 0);
        Dialog dialog = openScheduleRow(work);
        ((CheckBox) dialog.findViewById(R.id.check_active_schedule)).setChecked(true);
        pickTime(dialog, R.id.txtVFromTime, 13, 0);
        pickTime(dialog, R.id.txtVToTime, 15, 30);
        dialog.findViewById(R.id.btDoneSchedule).performClick();
        // Runs the work the click posted to the main looper, which arms the alarms.
        ShadowLooper.idleMainLooper();

        ScheduledAlarm start = alarm(".action.SCHEDULE.activate_" + work.getId());
        // Zero days later means today at 13:00.
        assertAt(13, 0, 0, start);

        clock(13, 0);
        // The clock is moved to 13:00 first, so the receiver sees the start time when the alarm's
        // intent is delivered.
        alarms.fireAlarm(start);
        ShadowLooper.idleMainLooper();
        assertTrue(db.getProfile(work.getId()).isActivated());
        // Notification id 1 is the activation and id 2 below is the deactivation.
        assertEquals("Profile Work activated by its schedule", text(1));
        // Turning the profile on arms its end alarm for 15:30 today.
        assertAt(15, 30, 0, alarm(".action.SCHEDULE.deactivate_" + work.getId()));

        clock(15, 30);
        alarms.fireAlarm(alarm(".action.SCHEDULE.deactivate_" + work.getId()));
        ShadowLooper.idleMainLooper();
        assertFalse(db.getProfile(work.getId()).isActivated());
        assertEquals("Profile Work deactivated by its schedule", text(2));
        // a one-shot schedule is switched off after its end
        assertFalse(db.getScheduleInfo(work.getId()).isActive());
    }

    @Test
    public void turningTheScheduleOffInTheDialogCancelsItsAlarms() {
        Profile work = profile("Work", false);
        clock(13, 0);
        // saved on a day it does not repeat on: only the day re-check alarm is armed
        schedule(work, 13, 0, 15, 0, true, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1);
        ScheduleService.Helper.scheduleProfile(app, work);
        ShadowLooper.idleMainLooper();
        // The plain SCHEDULE_ action is the day re-check alarm, distinct from the activate_ and
        // deactivate_ alarms.
        assertNotNull(alarm(".action.SCHEDULE_" + work.getId()));

        // Reading the profile back from the database makes the dialog show the stored schedule.
        Dialog dialog = openScheduleRow(db.getProfile(work.getId()));
        assertEquals("13:00", ((TextView) dialog.findViewById(R.id.txtVFromTime)).getText().toString());
        CheckBox on = (CheckBox) dialog.findViewById(R.id.check_active_schedule);
        assertTrue(on.isChecked());
        on.setChecked(false);
        dialog.findViewById(R.id.btDoneSchedule).performClick();
        ShadowLooper.idleMainLooper();

        // Unchecking removed every alarm and cleared the profile's scheduled flag.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(db.getProfile(work.getId()).isScheduled());
    }

    @Test
    public void bootArmsEveryStoredScheduleAgain() {
        Profile later = profile("Later", false), now = profile("Now", false), past = profile("Past", false),
                ending = profile("Ending", false);
        // At 10:00: Later is ahead, Now is inside its window, Past is over, and Ending ends at
        // exactly this minute.
        schedule(later, 13, 0, 15, 0, false);
        schedule(now, 9, 0, 11, 0, false);
        schedule(past, 7, 0, 8, 0, false);
        schedule(ending, 8, 30, 10, 0, false);
        // Set after storing; only the boot broadcast reads the clock.
        clock(10, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertAt(13, 0, 0, alarm(".action.SCHEDULE.activate_" + later.getId()));
        // inside its window: on at once, off at its end
        assertTrue(db.getProfile(now.getId()).isActivated());
        assertAt(11, 0, 0, alarm(".action.SCHEDULE.deactivate_" + now.getId()));
        // Past's window ended at 8:00, so its next start is tomorrow at 7:00.
        assertAt(7, 0, 1, alarm(".action.SCHEDULE.activate_" + past.getId()));
        // ends this minute: armed for its start tomorrow
        assertAt(8, 30, 1, alarm(".action.SCHEDULE.activate_" + ending.getId()));
        // Four alarms in all: Now has only its end alarm and the other three only a start.
        assertEquals(4, alarms.getScheduledAlarms().size());
    }

    @Test
    public void repeatingScheduleSkipsDaysNotChosenAndIsArmedForItsNextStart() {
        Profile work = profile("Work", false);
        clock(13, 0);
        // Read in the moved zone, so this is the weekday that clock() produced.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        schedule(work, 13, 0, 15, 0, true, today % 7 + 1);
        ScheduleService.Helper.scheduleProfile(app, work);
        ShadowLooper.idleMainLooper();
        // not one of its days: stays off, asks again tomorrow at its start
        assertFalse(db.getProfile(work.getId()).isActivated());
        // At 13:00 tomorrow it checks again whether that day is one of the chosen days.
        assertAt(13, 0, 1, alarm(".action.SCHEDULE_" + work.getId()));

        // With today chosen, rescheduling turns the profile on at once, since 13:00 lies inside
        // the window.
        schedule(work, 13, 0, 15, 0, true, today);
        ScheduleService.Helper.scheduleProfile(app, work);
        ShadowLooper.idleMainLooper();
        assertTrue(db.getProfile(work.getId()).isActivated());
        clock(15, 0);
        alarms.fireAlarm(alarm(".action.SCHEDULE.deactivate_" + work.getId()));
        ShadowLooper.idleMainLooper();
        assertFalse(db.getProfile(work.getId()).isActivated());
        // A repeating schedule stays active after its end and is armed for the same start
        // tomorrow, unlike the one-shot schedule.
        assertAt(13, 0, 1, alarm(".action.SCHEDULE.activate_" + work.getId()));
        assertTrue(db.getScheduleInfo(work.getId()).isActive());
    }

    @Test
    public void wholeDayWindowEndsAtTheSameTimeNextDay() {
        Profile work = profile("Work", false);
        // Equal start and end make a 24-hour window, not an empty one.
        schedule(work, 13, 0, 13, 0, false);
        clock(13, 0);
        ScheduleService.Helper.scheduleProfile(app, work);
        ShadowLooper.idleMainLooper();
        assertTrue(db.getProfile(work.getId()).isActivated());
        assertAt(13, 0, 1, alarm(".action.SCHEDULE.deactivate_" + work.getId()));
    }

    @Test
    public void windowAcrossMidnightIsOnWhenScheduledOnEitherSideOfMidnightUntilItsEnd() {
        Profile night = profile("Night", false);
        // The end, 06:30, is earlier than the start, 22:00, so the window crosses midnight.
        schedule(night, 22, 0, 6, 30, false);
        clock(23, 0);
        ScheduleService.Helper.scheduleProfile(app, night);
        ShadowLooper.idleMainLooper();
        assertTrue(db.getProfile(night.getId()).isActivated());
        // Scheduled at 23:00, the end falls tomorrow.
        assertAt(6, 30, 1, alarm(".action.SCHEDULE.deactivate_" + night.getId()));

        night.setIsActivated(false);
        db.updateProfileStatus(night);
        // At 2:00 the window began yesterday and ends today at 6:30.
        clock(2, 0);
        ScheduleService.Helper.scheduleProfile(app, night);
        ShadowLooper.idleMainLooper();
        assertTrue(db.getProfile(night.getId()).isActivated());
        assertAt(6, 30, 0, alarm(".action.SCHEDULE.deactivate_" + night.getId()));
    }

    @Test
    public void inSimpleModeTheScheduleOfTheChosenProfileSwitchesTheLockerAndIsArmedAgainAtBoot() {
        profile("Other", false);
        Profile work = profile("Work", true);
        AppConfiguration config = AppConfiguration.getInstance(app);
        // The schedule of the chosen profile now switches the locker itself, which starts off.
        config.setMode(false);
        config.setInvisibleMode(true);
        config.setLockerStatus(false);
        clock(10, 0);
        // Repeats on today only.
        schedule(work, 13, 0, 15, 0, true, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ScheduleService.Helper.scheduleProfile(app, work);
        ShadowLooper.idleMainLooper();

        clock(13, 0);
        alarms.fireAlarm(alarm(".action.SCHEDULE.activate_" + work.getId()));
        ShadowLooper.idleMainLooper();
        assertTrue(config.isLockerActive());
        // Here the notification reports the locker on instead of naming the profile, and tapping
        // it opens MainActivityWrapper.
        assertEquals(app.getString(R.string.app_on), text(1));
        Notification on = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals(MainActivityWrapper.class.getName(),
                shadowOf(on.contentIntent).getSavedIntent().getComponent().getClassName());

        clock(15, 0);
        alarms.fireAlarm(alarm(".action.SCHEDULE.deactivate_" + work.getId()));
        ShadowLooper.idleMainLooper();
        assertFalse(config.isLockerActive());
        assertEquals(app.getString(R.string.app_off), text(2));
        assertAt(13, 0, 1, alarm(".action.SCHEDULE.activate_" + work.getId()));

        // a reboot drops the alarms
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling every alarm leaves none armed, as after a reboot.
        for (ScheduledAlarm a : alarms.getScheduledAlarms())
            manager.cancel(a.operation);
        // At 16:00 today's window is over, so boot arms tomorrow's start.
        clock(16, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertAt(13, 0, 1, alarm(".action.SCHEDULE.activate_" + work.getId()));
    }

    @Test
    public void alarmsOfADeletedProfileOrWhileTheLockerIsOffChangeNothing() {
        Profile gone = profile("Gone", false), work = profile("Work", false);
        schedule(gone, 13, 0, 15, 0, false);
        schedule(work, 13, 0, 15, 0, false);
        clock(10, 0);
        // Arms every stored schedule, so both profiles get a start alarm at 13:00.
        ScheduleService.Helper.activeSchedule(app);
        ShadowLooper.idleMainLooper();
        // The profile is deleted after its alarm was armed.
        db.deleteProfile(gone);

        clock(13, 0);
        alarms.fireAlarm(alarm(".action.SCHEDULE.activate_" + gone.getId()));
        ShadowLooper.idleMainLooper();
        AppConfiguration.getInstance(app).setLockerStatus(false);
        // With the locker off, Work's alarm does nothing either.
        alarms.fireAlarm(alarm(".action.SCHEDULE.activate_" + work.getId()));
        ShadowLooper.idleMainLooper();
        assertFalse(db.getProfile(work.getId()).isActivated());
        // Neither firing left any alarm armed.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Stored with no schedule; the id returned by insertProfile is kept on the object for later
     * lookups and alarm actions.
     */
    private Profile profile(String name, boolean on) {
        Profile p = new Profile();
        p.setName(name);
        p.setIsActivated(on);
        p.setId((int) db.insertProfile(p));
        return p;
    }

    private void schedule(Profile p, int fromHour, int fromMinute, int toHour, int toMinute, boolean repeat,
            Integer... days) {
        // The profile's schedule flag and its ScheduleInfo row are stored separately; the row is
        // read back by profile id and overwritten.
        p.setSchedule(true);
        db.updateProfile(p);
        ScheduleInfo s = db.getScheduleInfo(p.getId());
        s.setActive(true);
        s.setFromHour(fromHour);
        s.setFromMinute(fromMinute);
        s.setToHour(toHour);
        s.setToMinute(toMinute);
        s.setRepeatSchedule(repeat);
        // With no days given, the list is empty.
        s.setDays(new ArrayList<Integer>(Arrays.asList(days)));
        db.updateScheduleInfo(s);
    }

    private static Dialog openScheduleRow(Profile p) {
        // A bare activity is enough as host for the adapter's dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ProfileDetailAdapter(host, p).onItemClick(null, null, SCHEDULE_ROW, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void pickTime(Dialog dialog, int label, int hour, int minute) {
        // Clicking the label opens a TimePickerDialog, and the positive button hands the picked
        // time to the schedule dialog.
        dialog.findViewById(label).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets the local clock to hour:minute:00 today by moving the default time zone. */
    private static void clock(int hour, int minute) {
        long day = 24 * 3600 * 1000;
        // floorMod keeps the offset within one day, so local time reads hour:minute at this
        // instant. If UTC is 08:15 (29,700,000 ms into the day), 13:00 (46,800,000) gives an
        // offset of 17,100,000 ms, which is +4:45.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    private ScheduledAlarm alarm(String actionEnd) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Returns the first alarm whose saved intent action ends with the suffix, or null,
            // which assertAt rejects.
            if (shadowOf(a.operation).getSavedIntent().getAction().endsWith(actionEnd))
                return a;
        }
        return null;
    }

    private static void assertAt(int hour, int minute, int daysLater, ScheduledAlarm alarm) {
        assertNotNull(alarm);
        Calendar c = Calendar.getInstance();
        // Built in the moved zone, so 'today' is the date clock() set; the check below allows 1 s
        // either way.
        c.add(Calendar.DAY_OF_MONTH, daysLater);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), alarm.triggerAtTime, 1000);
    }

    private String text(int notificationId) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notificationId);
        // The notification's main text comes from its extras.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
