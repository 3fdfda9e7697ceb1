/*
 * Draws each App of the list as an app_item row holding its icon and name, reusing recycled rows
 * through convertView.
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

/**
 * One row of icon and name per app.
 */
public class SimpleAppAdapter extends ArrayAdapter<App> {

	private LayoutInflater mInflater;

	public SimpleAppAdapter(Context context, ArrayList<App> objects) {
		super(context, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated. A recycled convertView already has the app_item layout,
		// and its icon and name are overwritten below.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.app_item, null);

		App app = getItem(position);
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageBitmap(app.getIcon());
		((TextView) convertView.findViewById(R.id.item_name)).setText(app.getName());
		return convertView;
	}
}
