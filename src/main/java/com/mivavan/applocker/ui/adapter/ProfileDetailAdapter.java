/*
 * Shows and edits the settings of one profile as a fixed list of six rows: name, icon, lock
 * method, unlock-one-all, validity period and schedule. getView picks one of three row layouts by
 * position and fills it from mProfile, with the schedule row also reading its ScheduleInfo through
 * DataHelper. onItemClick opens an editor for the tapped row. Most editors report back through a
 * listener that changes mProfile, saves it with updateProfile and then calls notifyDataSetChanged,
 * so the rows are drawn again from the changed object. The lock-method editor instead opens a
 * setup activity, and it needs the context to be an Activity.
 */
package com.mivavan.applocker.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockInfo;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.model.ScheduleInfo;
import com.mivavan.applocker.engine.service.ScheduleService;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupDialActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupForceCloseActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupImageActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPasswordActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupPinActivity;
import com.mivavan.applocker.ui.activity.locksetup.SetupTextScreenActivity;
import com.mivavan.applocker.ui.dialog.IconQuickAction;
import com.mivavan.applocker.ui.dialog.LockMethodDialog;
import com.mivavan.applocker.ui.dialog.ScheduleDialog;
import com.mivavan.applocker.ui.dialog.TextInputDialog;
import com.mivavan.applocker.ui.dialog.ValidityDialog;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.LockParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.dalritro.ad.R;

import vn.bribevik.lib.widget.time.WeekView;

public class ProfileDetailAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {

    /**
     * View types must run from 0 to getViewTypeCount() minus 1, so the list keeps one recycle pool
     * per type and getView gets back a convertView of the matching layout.
     */
    private static final int VIEW_TEXT = 0;
    private static final int VIEW_ICON = 1;
    private static final int VIEW_SCHEDULE = 2;

    /**
     * These positions fix the row order and must stay in step with getCount, getItemViewType,
     * getTitle, getContent and onItemClick when a row is added or moved.
     */
    private static final int POS_NAME = 0;
    private static final int POS_ICON = 1;
    private static final int POS_LOCK_METHOD = 2;
    private static final int POS_UNLOCK_ALL = 3;
    private static final int POS_VALIDITY = 4;
    private static final int POS_SCHEDULE = 5;

    /**
     * Shared instance from getInstance, used to read schedule and app data and to save every edit.
     */
    private DataHelper mHelper;
    private LayoutInflater mInflater;
    /**
     * Every editor listener changes this object in place and then saves it, and each redraw reads
     * the rows straight from it.
     */
    private Profile mProfile;
    /**
     * Cast to Activity when a lock setup screen is opened, so the adapter must be built with an
     * Activity for the lock-method row to work.
     */
    private Context mContext;

    public ProfileDetailAdapter(Context context, Profile profile) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mProfile = profile;
        mHelper = DataHelper.getInstance(context);
    }

    @Override
    public int getCount() {
        // One row for each POS constant, 0 through 5.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Rows are handled only by position, so there is no backing item and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays IGNORE_ITEM_VIEW_TYPE only for a position outside 0..5, which getCount() never produces.
        int t = IGNORE_ITEM_VIEW_TYPE;
        switch (position) {
        case POS_NAME:
        case POS_LOCK_METHOD:
        case POS_UNLOCK_ALL:
        case POS_VALIDITY:
            t = VIEW_TEXT;
            break;
        case POS_ICON:
            t = VIEW_ICON;
            break;
        case POS_SCHEDULE:
            t = VIEW_SCHEDULE;
            break;
        default:
            break;
        }
        return t;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sends each position to the builder for its layout. Because the types come from
        // getItemViewType, a recycled convertView always has the layout that builder expects.
        int type = getItemViewType(position);
        View v = null;
        switch (type) {
        case VIEW_TEXT:
            v = getTextView(position, convertView);
            break;
        case VIEW_ICON:
            v = getIconView(position, convertView);
            break;
        case VIEW_SCHEDULE:
            v = getScheduleView(convertView);
            break;
        default:
            break;
        }
        return v;
    }

    /**
     * Used for rows 0, 2, 3 and 4, and reuses the recycled view when there is one. Title and
     * content strings both come from the position.
     */
    private View getTextView(int position, View convertView) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_details_text,
                    null);

        ((TextView) convertView.findViewById(R.id.text_detail_title))
                .setText(getTitle(position));
        ((TextView) convertView.findViewById(R.id.text_detail_content))
                .setText(getContent(position));
        return convertView;
    }

    /**
     * The icon row shows the profile's bitmap in place of text, so getContent returns nothing for
     * it.
     */
    private View getIconView(int position, View convertView) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_details_photo,
                    null);

        ((TextView) convertView.findViewById(R.id.text_detail_title))
                .setText(getTitle(position));
        ((ImageView) convertView.findViewById(R.id.image_detail_content))
                .setImageBitmap(mProfile.getIcon());

        return convertView;
    }

    /**
     * Shows a placeholder text when the profile is not scheduled. Otherwise it shows the time
     * range, and the weekday strip only for a repeating schedule. Both branches set the visibility
     * of both views, because a recycled row may have been left in the other state.
     */
    private View getScheduleView(View convertView) {
        if (convertView == null)
            convertView = mInflater.inflate(
                    R.layout.list_item_profile_details_schedule, null);

        if (!mProfile.isScheduled()) {
            convertView.findViewById(R.id.text_schedule_unactive)
                    .setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_schedule).setVisibility(
                    View.GONE);
        } else {
            convertView.findViewById(R.id.text_schedule_unactive)
                    .setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_schedule).setVisibility(
                    View.VISIBLE);
            TextView textSchedule = (TextView) convertView
                    .findViewById(R.id.text_schedule_detail);
            WeekView week = (WeekView) convertView.findViewById(R.id.weekview);

            // Read from the database each time this row is drawn. A scheduled profile is expected
            // to have a stored ScheduleInfo, because its getters are called directly.
            ScheduleInfo schedule = mHelper.getScheduleInfo(mProfile.getId());
            textSchedule.setText(LockParser.timeToString(mContext,
                    schedule.getFromHour(), schedule.getFromMinute(),
                    schedule.getToHour(), schedule.getToMinute()));

            if (schedule.getRepeatSchedule()) {
                week.setVisibility(View.VISIBLE);
                // Slots run Monday (0) to the last slot (6). For example, getDays() of
                // {Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.SUNDAY} marks slots 0, 2 and 6. Values not
                // handled in the switch below mark nothing.
                boolean[] days = new boolean[] {false, false, false, false,
                        false, false, false};
                for (int day : schedule.getDays()) {
                    switch (day) {
                    case Calendar.SUNDAY:
                        days[6] = true;
                        break;
                    case Calendar.MONDAY:
                        days[0] = true;
                        break;
                    case Calendar.TUESDAY:
                        days[1] = true;
                        break;
                    case Calendar.WEDNESDAY:
                        days[2] = true;
                        break;
                    case Calendar.THURSDAY:
                        days[3] = true;
                        break;
                    case Calendar.FRIDAY:
                        days[4] = true;
                        break;
                    case Calendar.SATURDAY:
                        days[5] = true;
                        break;
                    }
                }
                week.setWeekDay(days);
            } else {
                week.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Covers only rows 0 to 4. The schedule row has its own layout and never asks for a title.
     */
    private String getTitle(int position) {
        String title = null;
        switch (position) {
        case POS_NAME:
            title = mContext.getString(R.string.profile_edit_layout_nameTextView);
            break;
        case POS_ICON:
            title = mContext.getString(R.string.profile_edit_layout_iconTextView);
            break;
        case POS_LOCK_METHOD:
            title = mContext.getString(R.string.EP_lockmethod);
            break;
        case POS_UNLOCK_ALL:
            title = mContext.getString(R.string.unlock_one_all);
            break;
        case POS_VALIDITY:
            title = mContext.getString(R.string.validity_period);
            break;
        default:
            break;
        }
        return title;
    }

    /**
     * Called only from getTextView, so the icon and schedule positions fall to the default and
     * return null.
     */
    private String getContent(int position) {
        String content = null;
        switch (position) {
        case POS_NAME:
            content = mProfile.getName();
            break;
        case POS_LOCK_METHOD:
            content = LockParser.parseToString(mContext,
                    mProfile.getLockMethod());
            break;
        case POS_UNLOCK_ALL:
            // The on/off flag is shown as the active or unactive string, not as a boolean.
            int actStr = mProfile.isUnlockOneAll() ? R.string.active
                    : R.string.unactive;
            content = mContext.getString(actStr);
            break;
        case POS_VALIDITY:
            content = LockParser.getValidityString(mContext,
                    mProfile.getValidityPeriod());
            break;
        default:
            break;
        }
        return content;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int pos, long id) {
        // Each case opens its own editor. Editors that report a value change mProfile, save it,
        // and only then call notifyDataSetChanged, because the redraw reads mProfile.
        switch (pos) {
        case POS_NAME:
            TextInputDialog.OnTextInputListener nameListener = new TextInputDialog.OnTextInputListener() {
                @Override
                public void onInput(String text) {
                    mProfile.setName(text);
                    mHelper.updateProfile(mProfile);
                    notifyDataSetChanged();
                }
            };
            TextInputDialog nameDialog = new TextInputDialog(mContext,
                    mContext.getString(R.string.profile_edit_layout_nameTextView),
                    mProfile.getName(),
                    nameListener);
            nameDialog.show();
            break;
        case POS_ICON:

            IconQuickAction.OnIconSelectedListener listener = new IconQuickAction.OnIconSelectedListener() {

                @Override
                public void onSelect(Bitmap icon) {
                    mProfile.setIcon(icon);
                    mHelper.updateProfile(mProfile);
                    notifyDataSetChanged();
                }
            };

            // Stays null when the profile has no apps, so the quick action gets null rather than
            // an empty array. With three apps it gets three bitmaps, in the order getAppOfProfile
            // returns them.
            Bitmap[] addition = null;
            ArrayList<App> appList = mHelper.getAppOfProfile(mProfile);
            if (appList.size() > 0) {
                addition = new Bitmap[appList.size()];
                for (int i = 0; i < appList.size(); i++) {
                    addition[i] = appList.get(i).getIcon();
                }
            }

            // The popup is anchored on the tapped row's image view.
            IconQuickAction.showIconQuickAction(mContext,
                    item.findViewById(R.id.image_detail_content), listener,
                    addition);
            break;
        case POS_LOCK_METHOD:

            LockMethodDialog.OnLockMethodChangeListener methodListener = new LockMethodDialog.OnLockMethodChangeListener() {

                @Override
                public void onChange(LockMethod method) {
                    // PIN, PASSWORD and PATTERN open their setup screen directly. FORCE_CLOSE,
                    // DIAL, IMAGE_SCREEN and TEXT_SCREEN first check the license and show the
                    // go-pro dialog when it is invalid. This listener does not change mProfile
                    // itself; the setup screen receives the profile and its own request code.
                    switch (method) {
                    case PIN:
                        SetupPinActivity.showActivity((Activity) mContext,
                                mProfile,
                                PIN_SETTING);
                        break;
                    case PASSWORD:
                        SetupPasswordActivity.showActivity(
                                (Activity) mContext, mProfile, PASSWORD_SETTING);
                        break;
                    case PATTERN:
                        SetupPatternActivity.showActivity(
                                (Activity) mContext, mProfile, PATTERN_SETTING);
                        break;
                    case FORCE_CLOSE:
                        if (MainProfileListActivity.isInvalidLicense(mContext)) {
                            DialogUtil.showGoProDialog(
                                    (Activity) mContext,
                                    mContext.getString(R.string.pro_package));
                        } else {
                            SetupForceCloseActivity.showActivity(
                                    (Activity) mContext, mProfile,
                                    FORCE_CLOSE_SETTING);
                        }
                        break;
                    case DIAL:
                        if (MainProfileListActivity.isInvalidLicense(mContext)) {

                            DialogUtil.showGoProDialog(
                                    (Activity) mContext,
                                    mContext.getString(R.string.pro_package));
                        } else {
                            SetupDialActivity.showActivity(
                                    (Activity) mContext, mProfile, DIAL_SETTING);
                        }
                        break;
                    case IMAGE_SCREEN:
                        if (MainProfileListActivity.isInvalidLicense(mContext)) {
                            DialogUtil
                                    .showGoProDialog(
                                            mContext,
                                            mContext.getString(R.string.pro_package));
                        } else {
                            SetupImageActivity.showActivity(
                                    (Activity) mContext,
                                    mProfile, IMAGE_SETTING);
                        }
                        break;
                    case TEXT_SCREEN:
                        if (MainProfileListActivity.isInvalidLicense(mContext)) {
                            DialogUtil
                                    .showGoProDialog(
                                            mContext,
                                            mContext.getString(R.string.pro_package));
                        } else {
                            SetupTextScreenActivity.showActivity(
                                    (Activity) mContext,
                                    mProfile, TEXT_SETTING);
                        }
                        break;
                    }

                }
            };
            LockMethodDialog methodDialog = new LockMethodDialog(mContext, methodListener);
            methodDialog.show();
            break;
        case POS_UNLOCK_ALL:

            // Flips the flag, saves it and redraws. It then calls clearUnlockedCache with this
            // profile's id on the AppConfiguration got from the application context.
            mProfile.setUnlockOneAll(!mProfile.isUnlockOneAll());
            mHelper.updateProfile(mProfile);
            notifyDataSetChanged();
            AppConfiguration.getInstance(mContext.getApplicationContext())
                    .clearUnlockedCache(mProfile.getId());

            break;
        case POS_VALIDITY:

            ValidityDialog.OnValidityChangeListener validityListener = new ValidityDialog.OnValidityChangeListener() {

                @Override
                public void onChange(int validity) {
                    mProfile.setValidityPeriod(validity);
                    mHelper.updateProfile(mProfile);
                    notifyDataSetChanged();

                    // Only the profile id and the new validity are filled in. UPDATE_VALIDITY
                    // tells updateUnlockedCache which field of this LockInfo to apply.
                    LockInfo li = new LockInfo();
                    li.mProfileId = mProfile.getId();
                    li.mValidity = validity;
                    AppConfiguration
                            .getInstance(mContext.getApplicationContext())
                            .updateUnlockedCache(li,
                                    AppConfiguration.UPDATE_VALIDITY);

                }
            };

            ValidityDialog.showDialog(mContext, validityListener,
                    mProfile.getValidityPeriod());

            break;
        case POS_SCHEDULE:

            ScheduleDialog.OnScheduleChangeListener scheduleListener = new ScheduleDialog.OnScheduleChangeListener() {

                @Override
                public void onScheduleChange(boolean isOn, ScheduleInfo s) {
                    // Turning the schedule on saves the flag and the new ScheduleInfo before
                    // asking ScheduleService to schedule the profile. Turning it off saves the
                    // flag and unschedules the profile, but leaves the stored ScheduleInfo as it
                    // is. Both branches then redraw, so the schedule row shows the new state.
                    if (isOn) {
                        mProfile.setSchedule(true);
                        mHelper.updateProfile(mProfile);
                        mHelper.updateScheduleInfo(s);
                        ScheduleService.Helper.scheduleProfile(
                                mContext.getApplicationContext(), mProfile);
                    } else {
                        mProfile.setSchedule(false);
                        mHelper.updateProfile(mProfile);
                        ScheduleService.Helper.unscheduleProfile(
                                mContext.getApplicationContext(), mProfile);
                    }
                    notifyDataSetChanged();
                }
            };
            // The dialog gets only the profile id and loads its current schedule from that.
            ScheduleDialog scheduleDialog = new ScheduleDialog(mContext,
                    mProfile.getId(), scheduleListener);
            scheduleDialog.show();

            break;
        default:
            break;
        }
    }

    /**
     * A distinct code for each lock setup screen, passed to its showActivity. Keep them unique so
     * the screens can be told apart.
     */
    private static final int PIN_SETTING = 701;
    private static final int PASSWORD_SETTING = 702;
    private static final int PATTERN_SETTING = 703;
    private static final int FORCE_CLOSE_SETTING = 704;
    private static final int TEXT_SETTING = 705;
    private static final int IMAGE_SETTING = 706;
    private static final int DIAL_SETTING = 707;
}
