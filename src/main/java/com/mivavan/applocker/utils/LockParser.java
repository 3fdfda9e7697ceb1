/*
 * Converts lock methods between their stored integer codes 0 to 7, the LockMethod enum and
 * localized labels, and formats lock validity periods and daily time ranges for display. fromInt
 * and parseToInt are inverses for codes 0 to 7, while getMethodString gives the label straight
 * from a code. Unknown input falls back to NONE, 0, "None" or null, depending on the method.
 */
package com.mivavan.applocker.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.mivavan.applocker.engine.model.LockMethod;

import java.util.Date;

import org.dalritro.ad.R;

public class LockParser {

    /**
     * Codes outside 0 to 7 map to NONE, so a corrupt stored value yields NONE rather than an
     * error.
     */
    public static LockMethod fromInt(int method) {
        switch (method) {
            case 0:
                return LockMethod.NONE;
            case 1:
                return LockMethod.PIN;
            case 2:
                return LockMethod.PASSWORD;
            case 3:
                return LockMethod.PATTERN;
            case 4:
                return LockMethod.FORCE_CLOSE;
            case 5:
                return LockMethod.DIAL;
            case 6:
                return LockMethod.TEXT_SCREEN;
            case 7:
                return LockMethod.IMAGE_SCREEN;
        }
        return LockMethod.NONE;
    }

    /**
     * NONE falls through to 0, which matches fromInt(0). A null lm throws NullPointerException at
     * the switch.
     */
    public static int parseToInt(LockMethod lm) {
        switch (lm) {
            case PIN:
                return 1;
            case PASSWORD:
                return 2;
            case PATTERN:
                return 3;
            case FORCE_CLOSE:
                return 4;
            case DIAL:
                return 5;
            case TEXT_SCREEN:
                return 6;
            case IMAGE_SCREEN:
                return 7;
        }

        return 0;
    }

    /**
     * NONE gets the literal "None", which is not taken from resources and so is not localized.
     */
    public static String parseToString(Context context, LockMethod lm) {
        switch (lm) {
            case PIN:
                return context.getString(R.string.pin);
            case PASSWORD:
                return context.getString(R.string.password);
            case PATTERN:
                return context.getString(R.string.pattern);
            case FORCE_CLOSE:
                return context.getString(R.string.force_close);
            case DIAL:
                return context.getString(R.string.dial);
            case TEXT_SCREEN:
                return context.getString(R.string.text_lock);
            case IMAGE_SCREEN:
                return context.getString(R.string.image_lock);
        }
        return "None";
    }

    /**
     * Unlike parseToString, code 0 and unknown codes return null, so callers must handle null.
     */
    public static String getMethodString(Context context, int method) {
        switch (method) {
            case 1:
                return context.getString(R.string.pin);
            case 2:
                return context.getString(R.string.password);
            case 3:
                return context.getString(R.string.pattern);
            case 4:
                return context.getString(R.string.force_close);
            case 5:
                return context.getString(R.string.dial);
            case 6:
                return context.getString(R.string.text_lock);
            case 7:
                return context.getString(R.string.image_lock);
        }
        return null;
    }

    /**
     * Positive values are minutes from the set 1, 2, 5, 10 and 20. 0 maps to app_go_background, -1
     * maps to validity_screen_off, and any other value returns null.
     */
    public static String getValidityString(Context context, int validity) {
        switch (validity) {
            case 0:
                return context.getString(R.string.app_go_background);
            case 1:
                return context.getString(R.string.validity_1min);
            case 2:
                return context.getString(R.string.validity_2min);
            case 5:
                return context.getString(R.string.validity_5min);
            case 10:
                return context.getString(R.string.validity_10min);
            case 20:
                return context.getString(R.string.validity_20min);
            case -1:
                return context.getString(R.string.validity_screen_off);
        }
        return null;
    }

    public static String timeToString(Context context, int hour, int minute) {
        // The date part plays no role; only hour and minute reach the output, formatted in the
        // device's 12 or 24 hour style.
        Date d = new Date(2000, 1, 1, hour, minute);
        return DateFormat.getTimeFormat(context).format(d);
    }

    public static String timeToString(Context context, int fromHour, int fromMinute,
            int toHour, int toMinute) {
        String from = timeToString(context, fromHour, fromMinute);
        String to = timeToString(context, toHour, toMinute);
        // A range whose end is earlier than its start uses the next-day string. 22:00 to 06:30
        // takes this branch, and 09:30 to 09:15 reaches it through the minute check below. Equal
        // start and end, such as 09:30 to 09:30, use the plain from_to string.
        if (toHour < fromHour) {
            return context.getString(R.string.from_to_next_day__, from, to);
        } else if (toHour == fromHour) {
            if (toMinute < fromMinute) {
                return context.getString(R.string.from_to_next_day__, from, to);
            } else {
                return context.getString(R.string.from_to__, from, to);
            }
        } else {
            return context.getString(R.string.from_to__, from, to);
        }
    }
}
