/*
 * Lists every stored profile from DataHelper in a full-width dialog and returns the tapped one to
 * a listener after closing. The list is read once during construction, so changes made while the
 * dialog is open are not shown. The private adapter draws each row with the profile's icon, name,
 * readable lock method and app count, and reuses recycled rows through a view holder.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.adapter.ArrayAdapter;
import com.mivavan.applocker.utils.LockParser;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class ProfileSelectionDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	private ListView mProfileList;
	private OnProfileSelectListener mListener;

	public static interface OnProfileSelectListener {
		void onSelect(Profile profile);
	}

	public ProfileSelectionDialog(Context context, OnProfileSelectListener onProfileSelectListener) {
		super(context);
		mProfileList = (ListView) LayoutInflater.from(context).inflate(
				R.layout.dialog_profile_list, null);

		// set content first
		setContentView(mProfileList);
		// The window width is set after the content view, so the list spans the screen and wraps
		// its height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setTitle("Select profile to use");

		// load list
		mProfileList.setAdapter(new ProfileAdapter(getContext(), DataHelper
				.getInstance(getContext()).getAllProfiles()));
		mProfileList.setOnItemClickListener(this);
		mListener = onProfileSelectListener;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int pos, long id) {
		// The cast relies on every item in the adapter being a Profile.
		Profile profile = (Profile) list.getItemAtPosition(pos);
		dismiss();
		mListener.onSelect(profile);
	}

	// Adapter
	private static class ProfileAdapter extends ArrayAdapter<Profile> {
		/**
		 * The inflater is created once per adapter, not once per row.
		 */
		protected LayoutInflater mInflater;

		public ProfileAdapter(Context context, ArrayList<Profile> data) {
			super(context, data);

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			ProfileItemHolder holder;
			// Only a new row view pays for the findViewById lookups, and its holder is stored in
			// the tag for later reuse.
			if (view == null) {
				view = mInflater.inflate(R.layout.list_item_profile_lite, null);

				holder = new ProfileItemHolder();
				holder.mIcon = (ImageView) view
						.findViewById(R.id.imgVProfileIcon);
				holder.mName = (TextView) view
						.findViewById(R.id.txtVProfileNameMain);
				holder.mLockMethod = (TextView) view
						.findViewById(R.id.txt_lock_method);
				holder.mAmountOfApps = (TextView) view.findViewById(R.id.txtVAmountOfApps);
				view.setTag(holder);
			} else {
				// A recycled view keeps its holder, and every field is set again below, so no data
				// from the previous row remains.
				holder = (ProfileItemHolder) view.getTag();
			}
			final Profile p = getItem(pos);
			holder.mIcon.setImageBitmap(p.getIcon());
			holder.mName.setText(p.getName());
			holder.mLockMethod.setText(LockParser.parseToString(getContext(),
					p.getLockMethod()));
			// A profile with 3 apps shows "3 applications".
			holder.mAmountOfApps.setText(p.getAmountOfApps() + " applications");
			return view;
		}
	}

	/**
	 * Caches the row's child views, so getView does not search the view tree for rows that are
	 * reused.
	 */
	private static class ProfileItemHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mLockMethod;
		public TextView mAmountOfApps;
	}
}
