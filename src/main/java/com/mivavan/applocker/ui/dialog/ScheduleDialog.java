/*
 * Shows a dialog for editing a profile's time-window schedule: a start time, an end time, an
 * optional set of weekdays to repeat on, and an active flag. The constructor loads the stored
 * ScheduleInfo through DataHelper, seeds the hour and minute fields and the day checkboxes from
 * it, and binds the views. The two time-picker listeners write the shared hour and minute fields
 * back and refresh the labels through updateDisplay. On Done, onClick copies the edited state into
 * the loaded ScheduleInfo and passes it to the OnScheduleChangeListener; nothing is written back
 * to DataHelper here.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Day;
import com.mivavan.applocker.engine.model.ScheduleInfo;
import com.mivavan.applocker.ui.adapter.DaysListAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.dalritro.ad.R;

/**
 * Handles clicks for the two time labels and both buttons itself; the repeat checkbox is also
 * routed here but matches no branch.
 */
public class ScheduleDialog extends Dialog implements
		View.OnClickListener {
	private DataHelper mHelper;
	private OnScheduleChangeListener mListener;
	private TextView mTextViewFromTime;
	private TextView mTextViewToTime;
	private Button mButtonDoneSchedule;
	private Button mButtonDismissSchedule;
	private CheckBox mCheckBoxRepeatSchedule;
	private ListView mListViewDays;
	private ArrayList<Day> mData;
	private CheckBox mCheckBoxActiveSchedule;
	private ScheduleInfo mSchedule;

	/**
	 * Working copy of the window in 24-hour form, shared by the constructor, the picker callbacks,
	 * updateDisplay and the Done handler.
	 */
	private int fromHour, fromMinute, toHour, toMinute;
    /**
     * Refreshes only the start label (target 0) so the end label is left untouched.
     */
    private TimePickerDialog.OnTimeSetListener mFromTimeSetListener =
        new TimePickerDialog.OnTimeSetListener()
        {
			public void onTimeSet(TimePicker view, int hours,
									int minutes) {
				fromHour = hours;
				fromMinute = minutes;
				updateDisplay(0);
			}
        };
		private TimePickerDialog.OnTimeSetListener mToTimeSetListener =
            new TimePickerDialog.OnTimeSetListener()
            {
				public void onTimeSet(TimePicker view, int hours,
										int minutes) {
					toHour = hours;
					toMinute = minutes;
					updateDisplay(1);
				}
            };

	/**
	 * profileId selects which stored schedule is loaded; l receives the result when Done is
	 * pressed.
	 */
	public ScheduleDialog(Context context, int profileId,
							OnScheduleChangeListener l) {
		super(context);
		// Must run before setContentView, since window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_schedule);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mListener = l;
		mHelper = DataHelper.getInstance(getContext());
		mSchedule = mHelper.getScheduleInfo(profileId);
		mListViewDays = (ListView) findViewById(R.id.lstVDays);
		mTextViewFromTime = (TextView) findViewById(R.id.txtVFromTime);
		mTextViewFromTime.setOnClickListener(this);
		mTextViewToTime = (TextView) findViewById(R.id.txtVToTime);
		mTextViewToTime.setOnClickListener(this);
		mButtonDoneSchedule = (Button) findViewById(R.id.btDoneSchedule);
		mButtonDoneSchedule.setOnClickListener(this);
		mButtonDismissSchedule = (Button) findViewById(R.id.btDismissSchedule);
		// The layout may not contain a dismiss button, so the listener is attached only when the
		// view exists.
		if (mButtonDismissSchedule != null) {
			mButtonDismissSchedule.setOnClickListener(this);
		}

		mCheckBoxRepeatSchedule = (CheckBox) findViewById(R.id.chckBRepeatSchedule);
		// The checked-change listener is not attached yet, so the day list must be made visible
		// here directly.
		if (mSchedule.getRepeatSchedule()) {
			mCheckBoxRepeatSchedule.setChecked(true);
			mListViewDays.setVisibility(View.VISIBLE);
		}
		mCheckBoxActiveSchedule = (CheckBox) findViewById(R.id.check_active_schedule);
		mCheckBoxActiveSchedule.setChecked(mSchedule.isActive());

		mCheckBoxRepeatSchedule.setOnClickListener(this);
		mCheckBoxRepeatSchedule
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mListViewDays.setVisibility(View.VISIBLE);
						} else {
							mListViewDays.setVisibility(View.GONE);
						}

					}
				});

		// Weekday rows run Monday to Sunday, each carrying its Calendar day constant so stored day
		// numbers can be matched and saved back.
		mData = new ArrayList<Day>();
		mData.add(new Day("Monday", Calendar.MONDAY, false));
		mData.add(new Day("Tuesday", Calendar.TUESDAY, false));
		mData.add(new Day("Wednesday", Calendar.WEDNESDAY, false));
		mData.add(new Day("Thursday", Calendar.THURSDAY, false));
		mData.add(new Day("Friday", Calendar.FRIDAY, false));
		mData.add(new Day("Saturday", Calendar.SATURDAY, false));
		mData.add(new Day("Sunday", Calendar.SUNDAY, false));
		if (mSchedule != null){
			// An inactive schedule does not supply times; both ends start at the current time
			// instead, e.g. 14:05 to 14:05.
			if (mSchedule.isActive()){
				fromHour = mSchedule.getFromHour();
				fromMinute = mSchedule.getFromMinute();
				toHour = mSchedule.getToHour();
				toMinute = mSchedule.getToMinute();
			} else {
				Calendar c = Calendar.getInstance();
				fromHour = c.get(Calendar.HOUR_OF_DAY);
				fromMinute = c.get(Calendar.MINUTE);
				toHour = c.get(Calendar.HOUR_OF_DAY);
				toMinute = c.get(Calendar.MINUTE);
			}
			// Marks a row checked when the stored day list holds its Calendar constant, e.g. a
			// stored 2 checks Monday.
			for (int i =0;i< mData.size(); i++){
				int d = mData.get(i).value;
				if (mSchedule.getDays().contains(new Integer(d))){
					mData.get(i).check = true;
				}
			}
		}else {
			Calendar c = Calendar.getInstance();
			fromHour = c.get(Calendar.HOUR_OF_DAY);
			fromMinute = c.get(Calendar.MINUTE);
			toHour = c.get(Calendar.HOUR_OF_DAY);
			toMinute = c.get(Calendar.MINUTE);
		}
		// Target 2 fills both labels once after the fields are seeded.
		updateDisplay(2);


		mListViewDays.setAdapter(new DaysListAdapter(getContext(), mData));
	}

    /**
     * Formats the four time fields as two-digit strings and writes them to the label chosen by
     * target: 0 start, 1 end, 2 both. Any other target changes nothing.
     */
    private void updateDisplay(int target) {
        String fh, fm;
        // Values under 10 get a leading zero, so hour 7 becomes "07" and 0 becomes "00", while 14
        // stays "14".
        if (fromHour /10>0)
            fh = fromHour+"";
        else
        	fh = "0"+fromHour;
		if (fromMinute /10>0)
			fm = fromMinute+"";
		else
			fm = "0"+fromMinute;
        String th, tm;
        if (toHour /10>0)
            th = toHour+"";
        else
            th = "0"+toHour;
        if (toMinute /10>0)
        	tm = toMinute+"";
        else
        	tm = "0"+toMinute;
        //update displayed times
        switch (target){
            case 0:
                mTextViewFromTime.setText(
                        new StringBuilder().append(fh).append(":")
                                .append(fm));
                break;
            case 1:
                mTextViewToTime.setText(
                        new StringBuilder().append(th).append(":")
                                .append(tm));
                break;
            case 2:
                mTextViewFromTime.setText(
                        new StringBuilder().append(fh).append(":")
                                .append(fm));
                mTextViewToTime.setText(
                        new StringBuilder().append(th).append(":")
                                .append(tm));
                break;
        }

    }
	@Override
	public void onClick(View v) {
		// Passing false shows the picker in 12-hour mode; the callback still delivers an hour from
		// 0 to 23.
		if (v.getId() == R.id.txtVFromTime) {
            new TimePickerDialog(getContext(),
                    mFromTimeSetListener, fromHour, fromMinute, false).show();
        } else if (v.getId() == R.id.txtVToTime){
            new TimePickerDialog(getContext(),
                    mToTimeSetListener, toHour, toMinute, false).show();
        } else if (v.getId() == R.id.btDoneSchedule) {
			// An unchecked active box discards every edit and reports (false, null) instead of a
			// schedule.
			if (mCheckBoxActiveSchedule.isChecked()){
				mSchedule.setActive(mCheckBoxActiveSchedule.isChecked());
				mSchedule.setFromHour(fromHour);
				mSchedule.setFromMinute(fromMinute);
				mSchedule.setToHour(toHour);
				mSchedule.setToMinute(toMinute);
				mSchedule.setRepeatSchedule(mCheckBoxRepeatSchedule.isChecked());
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (Day d : mData) {
					if (d.check)
						list.add(new Integer(d.value));
				}
				mSchedule.setDays(list);
				// Repeat is turned off when no weekday is checked, even if its box was ticked.
				if (list.size() < 1){
					mSchedule.setRepeatSchedule(false);
				}
				mListener.onScheduleChange(true, mSchedule);
			}else {
				mListener.onScheduleChange(false, null);
			}
			dismiss();
		} else if (v.getId() == R.id.btDismissSchedule) {
			dismiss();
		}
	}

	public interface OnScheduleChangeListener {
		public void onScheduleChange(boolean active, ScheduleInfo mSchedule);
	}
}
