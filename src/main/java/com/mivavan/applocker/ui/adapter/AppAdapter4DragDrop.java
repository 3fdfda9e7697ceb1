/*
 * Same row binding as the plain app adapter, with a layout meant for drag and drop. Rows are
 * reused through a holder kept in the view tag.
 */
package com.mivavan.applocker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.App;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class AppAdapter4DragDrop extends ArrayAdapter<App> {

	private LayoutInflater mInflater;

	public AppAdapter4DragDrop(Context context, ArrayList<App> objects) {
		super(context, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			// This layout must hold the same three view ids as the plain row, because the holder
			// looks them up by those ids.
			convertView = mInflater.inflate(R.layout.item_app_profile_drag_drop, null);
			holder = new ItemHolder();
			holder.mAppIcon = (ImageView) convertView.findViewById(R.id.imgVAppIconP);
			holder.mAppName = (TextView) convertView.findViewById(R.id.txtVAppNameP);
			holder.mProfilesList = (TextView) convertView.findViewById(R.id.txtAppCount);

			convertView.setTag(holder);
		} else
			holder = (ItemHolder) convertView.getTag();

		App app = getItem(position);

		// A null icon leaves the image empty, since there is no stock fallback.
		holder.mAppIcon.setImageBitmap(app.getIcon());
		holder.mAppName.setText(app.getName());
		
		
		// The count view shows the profile list string, not a number.
		holder.mProfilesList.setText(app.getProfilesToString());
		
		return convertView;
	}

	private class ItemHolder {
		ImageView mAppIcon;
		TextView mAppName;
		TextView mProfilesList;
	}
}
