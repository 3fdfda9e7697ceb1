package com.mivavan.applocker.engine.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.ScheduleInfo;

import java.util.Calendar;

import org.dalritro.ad.R;

public class ScheduleService extends BroadcastReceiver {


    public static final int CANCEL_SCHEDULE_ID = 516;
    public static final int ACTIVATE_PROFILE_ID = 517;
    public static final int DEACTIVATE_PROFILE_ID = 515;
    public static final int SCHEDULE_PROFILE_ID = 514;
    public static final String SCHEDULE_PROFILE = "schedule_profile";

    private AlarmManager mAlarm;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppConfiguration config = AppConfiguration.getInstance(context);
        String action = intent.getAction();

        if (TextUtils.isEmpty(action))
            return;
        // In profile mode nothing is scheduled or cancelled while the locker is off, boot included;
        // alarms from an earlier run still fire but return here. In simple mode the schedule
        // switches the locker itself, so it is off between windows and every broadcast passes but
        // the stop that switching it off sends, which would cancel the schedule's next start.
        if (!config.isLockerActive() && (config.isProfileMode()
                || action.equals(context.getPackageName() + ".action.stop.SCHEDULE"))) {
            return;
        }

        // Set on every broadcast before any helper below runs, since all of them use mAlarm.
        mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Alarms do not survive a reboot, so every stored schedule is cancelled and then re-armed.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            cancelAll(context);
            scheduleAll(context);
        } else if (action.equals(context.getPackageName() + ".action.start.SCHEDULE")) {
            scheduleAll(context);
        } else if (action.equals(context.getPackageName() + ".action.stop.SCHEDULE")) {
            cancelAll(context);
        } else if (action.startsWith(context.getPackageName() + ".action.SCHEDULE")) {
            Bundle extra = intent.getExtras();
            // getInt yields 0 when the extra is absent, which matches no case, so the broadcast is
            // ignored.
            int type = extra.getInt(SCHEDULE_PROFILE);

            int id = extra.getInt("_id");
            DataHelper hp = DataHelper.getInstance(context);
            ScheduleInfo info = hp.getScheduleInfo(id);
            // the profile was deleted
            if (info == null)
                return;

            switch (type) {
                case SCHEDULE_PROFILE_ID:
                    scheduleProfile(context, info);
                    break;
                case DEACTIVATE_PROFILE_ID:
                    deactivateProfile(info, context);
                    break;
                case CANCEL_SCHEDULE_ID:
                    cancelSchedule(context, info);
                    break;
                case ACTIVATE_PROFILE_ID:
                    activateProfile(info, context);
                    break;
            }
        }

    }

    /**
     * cancel all schedule infos
     *
     * @param context
     */
    private void cancelAll(Context context) {
        DataHelper helper = DataHelper.getInstance(context);
        for (ScheduleInfo schedule : helper.getScheduleList()) {
            cancelSchedule(context, schedule);
        }
    }

    /**
     * schedule all schedule infos to activate profile
     *
     * @param context
     */
    private void scheduleAll(Context context) {
        DataHelper helper = DataHelper.getInstance(context);
        for (ScheduleInfo schedule : helper.getScheduleList()) {
            scheduleProfile(context, schedule);
        }
    }


    /**
     * schedule profile by info
     *
     * @param c
     * @param info
     */
    private void scheduleProfile(Context c, ScheduleInfo info) {

        // first of all, cancel schedule firstly if there is any
        cancelSchedule(c, info);

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // The window is one of three cases: start is now (activate), start is later today (alarm
        // at start), or end is already past (alarm at tomorrow's start). Any other time lies
        // inside the window and activates at once, as does a time inside a window that crosses
        // midnight, before or after midnight.
        int fromHour = info.getFromHour();
        int fromMin = info.getFromMinute();
        int toHour = info.getToHour();
        int toMin = info.getToMinute();
        int now = hour * 60 + min, from = fromHour * 60 + fromMin, to = toHour * 60 + toMin;

        // activate schedule
        if (fromHour == hour && fromMin == min || to < from && (now > from || now < to)) {
            activateProfile(info, c);
        }
        // start future schedule
        else if (fromHour >= hour && (fromHour != hour || fromMin >= min)) {
            if (fromHour > hour || (fromHour == hour && fromMin > min)) {
                // Example: now 09:20:15, start 10:05 gives 45 min, so 2,700,000 - 15,000 =
                // 2,685,000 ms, which lands on 10:05:00.
                long time = ((fromHour - hour) * 60 + (fromMin - min)) * 60000 - sec * 1000;
                long activateTime = cal.getTimeInMillis() + time;
                PendingIntent pi = getActiveActionIntent(c, info.getProfileId());
                mAlarm.set(AlarmManager.RTC_WAKEUP, activateTime, pi);
            }
        }

        // schedule already ended today, activate it again tomorrow
        else if (toHour <= hour && (toHour != hour || toMin <= min)) {
            // An end earlier than now or in the current minute arms the alarm for tomorrow's start.
            if (toHour < hour || (toHour == hour && toMin <= min)) {
                // Example: now 22:30:10, start 08:00 gives 1440 - 840 - 30 = 570 min, so
                // 34,200,000 - 10,000 ms, which lands on 08:00:00 tomorrow.
                long time = (1440 - (hour - fromHour) * 60 - (min - fromMin)) * 60000 - sec * 1000;
                long activateTime = cal.getTimeInMillis() + time;
                PendingIntent pi = getActiveActionIntent(c, info.getProfileId());
                mAlarm.set(AlarmManager.RTC_WAKEUP, activateTime, pi);
            }
        } else {
            // --should activate profile
            activateProfile(info, c);
            // -- should  wait until end time come
        }


    }

    /**
     * cancel schedule
     *
     * @param context
     * @param schedule
     */
    private void cancelSchedule(Context context, ScheduleInfo schedule) {
        // All three alarms are cancelled, so re-scheduling never leaves a stale activate,
        // deactivate or day re-check pending.
        PendingIntent pi = getActiveActionIntent(context, schedule.getProfileId());
        mAlarm.cancel(pi);
        pi = getDeactiveActionIntent(context, schedule.getProfileId());
        mAlarm.cancel(pi);
        mAlarm.cancel(getScheduleActionIntent(context, schedule.getProfileId()));
    }


    /**
     * Calculate schedule time and active the corresponding profile
     *
     * @param info
     * @param c
     */
    private void activateProfile(ScheduleInfo info, Context c) {


        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        int fromHour = info.getFromHour();
        int fromMinute = info.getFromMinute();
        int toHour = info.getToHour();
        int toMinute = info.getToMinute();

        long time;

        // A repeating schedule whose day list lacks today does not activate and is checked again
        // at the start time tomorrow.
        if (info.getRepeatSchedule() && !info.getDays().contains(new Integer(cal.get(Calendar.DAY_OF_WEEK)))) {
            // today is not a scheduled day, check again tomorrow
            if (hour > fromHour || (hour == fromHour && min > fromMinute)) {
                // Example: now 11:30:20, start 09:00 gives startSec 9,020, so 86,400 - 9,020 =
                // 77,380 s, which lands on 09:00:00 tomorrow.
                int startSec = (hour - fromHour) * 3600 + (min - fromMinute) * 60 + sec;
                time = (24 * 3600 - startSec) * 1000;
            } else {
                time = 24 * 3600 * 1000;
            }
            // Its action differs from the activate and deactivate ones, so it is a separate alarm;
            // cancelSchedule cancels it too.
            PendingIntent pi = getScheduleActionIntent(c, info.getProfileId());
            mAlarm.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + time, pi);
        } else {


            AppConfiguration config = AppConfiguration.getInstance(c);

            if (config.isProfileMode()) {
                DataHelper helper = DataHelper.getInstance(c);
                Profile p = helper.getProfile(info.getProfileId());

                if (!p.isActivated()) {
                    LockerApplication.activeProfile(c, p);
                    notify(c, p);
                }
            } else {
                // Outside profile mode only the schedule of the simple-mode profile is acted on, and
                // it switches the whole locker.
                Profile simple = DataHelper.getInstance(c).getSimpleModeProfile();
                if (simple == null || info.getProfileId() != simple.getId()) {
                    return;
                }
                if (!config.isLockerActive()) {
                    LockerApplication.activeLocker(c);
                    notify(c, true);
                }
            }


            // Moves the start up to the current time when it has passed, or when now lies after
            // midnight inside a window that crosses it, so the duration below counts from now.
            if (fromHour < hour || toHour * 60 + toMinute < fromHour * 60 + fromMinute
                    && hour * 60 + min < toHour * 60 + toMinute) {
                fromHour = hour;
                fromMinute = min;
            }
            if (fromHour == hour && fromMinute < min) {
                fromMinute = min;
            }

            // An end before the start means the window crosses midnight. Example: 22:00 to 06:30
            // gives 120 + 390 = 510 min.
            if (toHour < fromHour) {
                time = (24 - fromHour) * 60 + (0 - fromMinute) + toHour * 60 + toMinute;
            } else if (toHour == fromHour && toMinute < fromMinute) {
                time = (24 - fromHour) * 60 + (0 - fromMinute) + toHour * 60 + toMinute;
            } else if (toHour == fromHour && toMinute == fromMinute) {
                // that means toHour:toMinute is the end
                time = 24 * 60;
            } else {
                time = (toHour - fromHour) * 60 + (toMinute - fromMinute);
            }

            // Converts minutes to ms and subtracts the seconds already elapsed, so the alarm lands
            // on the end minute.
            time = time * 60000 - sec * 1000;

            // Schedule a alarm when this schedule ends
            long deactivateTime = cal.getTimeInMillis() + time;
            PendingIntent pending = getDeactiveActionIntent(c, info.getProfileId());
            mAlarm.set(AlarmManager.RTC_WAKEUP, deactivateTime, pending);
        }
    }

    /**
     * Calculate schedule time of current info and deactivate the corresponding profile
     *
     * @param info
     * @param c
     */
    private void deactivateProfile(ScheduleInfo info, Context c) {
        AppConfiguration config = AppConfiguration.getInstance(c);
        DataHelper helper = DataHelper.getInstance(c);
        if (config.isProfileMode()) {
            Profile p = helper.getProfile(info.getProfileId());

            if (p.isActivated()) {
                LockerApplication.deactiveProfile(c, p);
                notify(c, p);
            }
        } else {
            Profile simple = helper.getSimpleModeProfile();
            if (simple == null || info.getProfileId() != simple.getId()) {
                return;
            }
            if (config.isLockerActive()) {
                LockerApplication.deactiveLocker(c);
                notify(c, false);
            }
        }

        // A one-shot schedule is marked inactive and not re-armed; a repeating one is armed for
        // its next start.
        if (!info.getRepeatSchedule()) {
            info.setActive(false);
            helper.updateScheduleInfo(info);
        } else {
            int fromHour = info.getFromHour();
            int fromMinute = info.getFromMinute();

            int toHour = info.getToHour();
            int toMinute = info.getToMinute();

            long time;

            // Gap from end to next start. Example: 22:00 to 06:30 gives 960 - 30 = 930 min, so
            // 06:30 plus 15.5 h is 22:00.
            if (toHour < fromHour) {
                time = (fromHour - toHour) * 60 + (fromMinute - toMinute);
            } else if (toHour == fromHour && toMinute < fromMinute) {
                time = (fromHour - toHour) * 60 + (fromMinute - toMinute);
            } else {
                // Same-day window. Example: 09:00 to 17:00 gives 420 + 540 = 960 min until 09:00
                // tomorrow.
                time = (24 - toHour) * 60 + (0 - toMinute) + fromHour * 60 + fromMinute;
            }


            // The extra 1 ms places the alarm just after the start minute begins.
            time = time * 60000 + 1;

            long activateTime = Calendar.getInstance().getTimeInMillis() + time;

            PendingIntent pi = getActiveActionIntent(c, info.getProfileId());
            mAlarm.set(AlarmManager.RTC_WAKEUP, activateTime, pi);
        }
    }

    /**
     * Every PendingIntent here shares request code 1, so the action string, which includes the
     * profile id, is what keeps activate, deactivate and retry alarms apart per profile.
     * FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
     */
    private PendingIntent getActiveActionIntent(Context context, int pid) {
        Intent intent = new Intent(context, ScheduleService.class);
        intent.putExtra("_id", pid);
        intent.putExtra(SCHEDULE_PROFILE, ACTIVATE_PROFILE_ID);
        intent.setAction(context.getPackageName() + ".action.SCHEDULE.activate_" + pid);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getDeactiveActionIntent(Context context, int pid) {
        Intent intent = new Intent(context, ScheduleService.class);
        intent.putExtra(SCHEDULE_PROFILE, DEACTIVATE_PROFILE_ID);
        intent.putExtra("_id", pid);
        intent.setAction(context.getPackageName() + ".action.SCHEDULE.deactivate_" + pid);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getScheduleActionIntent(Context context, int pid) {
        Intent intent = new Intent(context, ScheduleService.class);
        intent.putExtra(SCHEDULE_PROFILE, ACTIVATE_PROFILE_ID);
        intent.putExtra("_id", pid);
        intent.setAction(context.getPackageName() + ".action.SCHEDULE_" + pid);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * One notification slot per direction; a later one of the same kind replaces the earlier.
     */
    private static final int ACTIVATE_ALERT_ID = 1;
    private static final int DEACTIVATE_ALERT_ID = 2;

    /**
     * Icon and text follow the profile's activated flag as it stands when this is called.
     */
    private static void notify(Context context, Profile profile) {
        boolean isActive = profile.isActivated();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = isActive ? R.drawable.icon_lock : R.drawable.icon_unlock_status;
        CharSequence tickerText = context.getText(R.string.app_name);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = context.getText(R.string.app_name);
        CharSequence contentText = String.format(context.getString(R.string.schedule_notification_content), profile.getName(), (isActive ? context.getString(R.string.activated) : context.getString(R.string.deactivated)));

        Intent notificationIntent = new Intent(context, AppConfiguration.getInstance(context).getMainActivityClass());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(isActive ? ACTIVATE_ALERT_ID : DEACTIVATE_ALERT_ID, notification);

    }

    /**
     * Variant for the whole locker outside profile mode; isActive picks the icon, text and slot.
     */
    private static void notify(Context context, boolean isActive) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = isActive ? R.drawable.icon_lock : R.drawable.icon_unlock_status;
        CharSequence tickerText = context.getText(R.string.app_name);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = context.getText(R.string.app_name);
        CharSequence contentText = isActive ? context.getString(R.string.app_on) : context.getString(R.string.app_off);

        Intent notificationIntent = new Intent(context, AppConfiguration.getInstance(context).getMainActivityClass());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(isActive ? ACTIVATE_ALERT_ID : DEACTIVATE_ALERT_ID, notification);

    }

    /**
     * Helper class to send schedule commands to this receiver
     */
    public static class Helper {
        public static void scheduleProfile(Context context, Profile profile) {
            Intent i = new Intent(context, ScheduleService.class);
            i.putExtra("_id", profile.getId());
            i.putExtra(SCHEDULE_PROFILE, SCHEDULE_PROFILE_ID);
            i.setAction(context.getPackageName() + ".action.SCHEDULE");
            context.sendBroadcast(i);
        }

        public static void unscheduleProfile(Context context, Profile profile) {
            Intent i = new Intent(context, ScheduleService.class);
            i.putExtra("_id", profile.getId());
            i.putExtra(SCHEDULE_PROFILE, CANCEL_SCHEDULE_ID);
            i.setAction(context.getPackageName() + ".action.SCHEDULE");
            context.sendBroadcast(i);
        }

        /**
         * only active schedule manager
         *
         * @param context
         */
        public static void activeSchedule(Context context) {
            Intent i = new Intent(context, ScheduleService.class);
            i.setAction(context.getPackageName() + ".action.start.SCHEDULE");
            context.sendBroadcast(i);
        }

        /**
         * only deactive schedule manager
         *
         * @param context
         */
        public static void deactiveSchedule(Context context) {
            // Drops every unlocked entry before scheduling stops, so apps unlocked earlier must be
            // unlocked again.
            AppConfiguration.getInstance(context).mUnlockedCaches.clear();
            Intent i = new Intent(context, ScheduleService.class);
            i.setAction(context.getPackageName() + ".action.stop.SCHEDULE");
            context.sendBroadcast(i);
        }

    }

}
