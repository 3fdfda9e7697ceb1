/*
 * Shows the themes in a grid and lets the user apply one. The list is fetched again from the
 * subclass's ThemeManager on each onResume. The adapter reads mThemes directly, so a new list
 * shows through notifyDataSetChanged. Applying a theme calls the subclass's onThemeChange and then
 * redraws the grid so that the in-use mark follows the new choice.
 */
package com.mivavan.store.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.store.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the themes the ThemeManager finds (this app's own look first, then the installed theme
 * packages), marks the one in use, and hands the one the user applies to onThemeChange.
 */
public abstract class ThemeManagerActivity extends Activity {
	/**
	 * Empty until the first onResume, so the grid shows no items before then; it is replaced, not
	 * changed in place.
	 */
	private List<ThemeInfo> mThemes = new ArrayList<ThemeInfo>();
	private ThemeAdapter mAdapter;

	public abstract void onThemeChange(ThemeInfo theme);

	protected abstract ThemeManager getThemeManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_manager);
		mAdapter = new ThemeAdapter();
		((GridView) findViewById(R.id.grid_themes)).setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Found again on each return, so packages installed meanwhile show up.
		mThemes = getThemeManager().findThemes();
		mAdapter.notifyDataSetChanged();
	}

	private class ThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThemes.size();
		}

		@Override
		public ThemeInfo getItem(int position) {
			return mThemes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so each call below sets the label, the in-use
			// mark and the click listener again.
			View item = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.grid_item_theme, parent, false);
			final ThemeInfo theme = getItem(position);
			PackageManager pm = getPackageManager();
			ImageView preview = (ImageView) item.findViewById(R.id.image_theme_preview);
			TextView name = (TextView) item.findViewById(R.id.text_theme_name);
			try {
				preview.setImageDrawable(pm.getApplicationIcon(theme.packageName));
				name.setText(pm.getApplicationLabel(pm.getApplicationInfo(theme.packageName, 0)));
			} catch (PackageManager.NameNotFoundException e) {
				// For a package that can't be found, such as one removed since the list was made,
				// the package name is shown as the label.
				name.setText(theme.packageName);
			}
			String chosen = getThemeManager().getChosenThemePackageName();
			// An empty choice means the app's own look, so the row of this app's own package is
			// marked. For example, chosen "" and theme.packageName equal to getPackageName() gives
			// inUse true.
			boolean inUse = chosen.length() == 0 ? getPackageName().equals(theme.packageName)
					: chosen.equals(theme.packageName);
			item.findViewById(R.id.text_theme_in_use).setVisibility(inUse ? View.VISIBLE : View.GONE);
			item.findViewById(R.id.btn_active_theme).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onThemeChange(theme);
					// This runs after onThemeChange, so the redrawn rows read
					// getChosenThemePackageName once the subclass has handled the change.
					notifyDataSetChanged();
				}
			});
			return item;
		}
	}
}
