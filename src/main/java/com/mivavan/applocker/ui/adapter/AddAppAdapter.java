/*
 * List adapter for choosing apps. Every app starts out chosen, and a row click toggles both the
 * app's own chosen flag and the mChosen list, so the two stay in step. getView draws the check
 * mark from the flag, and getChosenList hands out the live list.
 */
package com.mivavan.applocker.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.App;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class AddAppAdapter extends BaseAdapter implements OnItemClickListener {
	
	private ArrayList<App> mData;
	private LayoutInflater mInflater;
	private ArrayList<App> mChosen = new ArrayList<App>();
	
	/**
	 * The apps passed in are changed here, with each one marked chosen.
	 */
	public AddAppAdapter(Context context, ArrayList<App> list) {
		mData = list;
		mInflater = LayoutInflater.from(context);
		
		for(App app: mData){
			app.setChosen(true);
			mChosen.add(app);
		}
		
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list returns null. Otherwise the position must be in range.
		return mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// An empty list gives id 0 in place of a row id.
		return mData.size() > 0 ? mData.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_app_item, null);
			holder = new ItemItemHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.item_name);
			// The check image is hidden with INVISIBLE, not GONE, so rows keep the same width
			// whether chosen or not.
			holder.mCheck = (ImageView) convertView.findViewById(R.id.image_check);
			convertView.setTag(holder);
		} else
			holder = (ItemItemHolder) convertView.getTag();
		
		App data = (App) getItem(position);
		holder.mName.setText(data.getName());
		Bitmap icon = data.getIcon();
		// A stock icon stands in when the app has no bitmap.
		if (icon == null)
			holder.mIcon.setImageResource(R.drawable.icon_app);
		else
			holder.mIcon.setImageBitmap(icon);
		
		if(data.isChosen())
			holder.mCheck.setVisibility(View.VISIBLE);
		else
			holder.mCheck.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	private static class ItemItemHolder {
		public ImageView mIcon;
		public TextView mName;
		public ImageView mCheck;
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so later clicks change what the caller holds.
	 */
	public ArrayList<App> getChosenList(){
		return mChosen;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		App app = mData.get(position);
		if(app.isChosen()){
			app.setChosen(false);
			// remove takes out the first element equal to this app.
			mChosen.remove(app);
		}
		else{
			app.setChosen(true);
			mChosen.add(app);
		}
		// Redraws the rows so the check mark follows the new flag.
		notifyDataSetChanged();
	}
}
