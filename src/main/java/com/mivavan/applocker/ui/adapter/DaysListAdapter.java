/*
 * Checklist of days. Each row shows a Day's name and its check flag. Clicking the checkbox flips
 * the flag on the Day kept in the checkbox tag, so the model always follows what the user sees.
 */
package com.mivavan.applocker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.Day;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class DaysListAdapter extends ArrayAdapter<Day> {
	protected LayoutInflater mInflater;

	public DaysListAdapter(Context context, ArrayList<Day> objects) {
		super(context, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_day, null);
			holder = new ItemHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.txtVDay);
			holder.mCheck = (CheckBox) convertView.findViewById(R.id.chckBDay);
			// The listener is attached only once, when the row is inflated. It reads the Day from
			// the tag, so a recycled row acts on whichever day it currently shows.
			holder.mCheck.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Day d = (Day) v.getTag();
					// The Day object itself is changed, so the adapter's list keeps the choice
					// after the row scrolls away.
					d.check = !d.check;
					((CheckBox)v).setChecked(d.check);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Day d = getItem(position);
		holder.mTitle.setText(d.name);
		// setChecked does not fire the click listener, so binding the box does not toggle the Day.
		holder.mCheck.setChecked(d.check);
		// Rebound on every getView so the listener finds the Day for this position.
		holder.mCheck.setTag(d);
		return convertView;
	}
	
	private class ItemHolder {
		TextView mTitle;
		CheckBox mCheck;
	}
}
