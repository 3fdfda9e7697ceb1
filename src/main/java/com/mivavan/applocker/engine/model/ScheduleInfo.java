/*
 * Holds one schedule for a profile: the linked profile id, an active flag, start and end times
 * kept as separate hour and minute fields, a list of day numbers and a repeat flag. It is a
 * mutable holder that checks nothing, so valid ranges for hours, minutes and days are left to its
 * callers.
 */
package com.mivavan.applocker.engine.model;

import java.util.ArrayList;

public class ScheduleInfo {
    /**
     * -1 means no profile is linked until setProfileId runs.
     */
    private int mProfileId = -1;
    private boolean mIsActive;
    private int mFromHour;
    private int mFromMinute;
    private int mToHour;
    private int mToMinute;
    /**
     * Null until setDays runs; setDays stores the caller's list itself and getDays hands that same
     * list back.
     */
    private ArrayList<Integer> mDays;

    private boolean mRepeatSchedule;

    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int id) {
        mProfileId = id;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public boolean getRepeatSchedule() {
        return mRepeatSchedule;
    }

    /**
     * 0 clears and 1 sets the flag; any other value leaves it unchanged.
     */
    public void setRepeatSchedule(int i) {
        switch (i) {
            case 0:
                mRepeatSchedule = false;
                break;
            case 1:
                mRepeatSchedule = true;
            default:
                break;
        }
    }

    public void setRepeatSchedule(boolean b) {
        mRepeatSchedule = b;
    }

    public int getFromHour() {
        return mFromHour;
    }

    public void setFromHour(int h) {
        mFromHour = h;
    }

    public int getFromMinute() {
        return mFromMinute;
    }

    public void setFromMinute(int m) {
        mFromMinute = m;
    }

    public int getToHour() {
        return mToHour;
    }

    public void setToHour(int h) {
        mToHour = h;
    }

    public int getToMinute() {
        return mToMinute;
    }

    public void setToMinute(int m) {
        mToMinute = m;
    }

    public ArrayList<Integer> getDays() {
        return mDays;
    }

    /**
     * Joins the day numbers with no separator, e.g. [1, 3, 5] gives "135" and an empty list gives
     * ""; setDays must have run first.
     */
    public String getDaysToString() {
        String r = "";
        for (Integer I : mDays) {
            r += I.intValue();
        }
        return r;
    }

    public void setDays(ArrayList<Integer> days) {
        mDays = days;
    }
}
