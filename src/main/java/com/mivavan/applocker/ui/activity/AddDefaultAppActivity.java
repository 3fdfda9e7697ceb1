/*
 * Takes the app list from the launching intent, shows it through AddAppAdapter, and when the
 * button is pressed hands the adapter's chosen list back to the caller through setResult.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.ui.adapter.AddAppAdapter;
import com.mivavan.common.utils.LocaleUtil;

import java.util.ArrayList;

import org.dalritro.ad.R;

/**
 * Offers the given apps ("APPS"), all ticked; a tap unticks or ticks one. Done returns RESULT_OK
 * with the ticked ones under "APPS".
 */
public class AddDefaultAppActivity extends Activity implements View.OnClickListener {

	private AddAppAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.layout_app_list);
		setTitle(R.string.add_app_to_default);

		// The list arrives as a Parcelable extra under App.APPS, the same key the result is
		// returned under, so the caller reads the answer with the key it sent.
		ArrayList<App> apps = getIntent().getParcelableArrayListExtra(App.APPS);
		mAdapter = new AddAppAdapter(this, apps);
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(mAdapter);
		// The adapter is also the item click listener, so the ticked state lives in the adapter
		// and getChosenList reads it back in onClick.
		list.setOnItemClickListener(mAdapter);
		// textView2 is shown in place of the list when the adapter has no rows.
		list.setEmptyView(findViewById(R.id.textView2));
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The result Intent holds only the chosen list. Leaving by the back key instead gives the
		// platform's default RESULT_CANCELED with no data.
		Intent data = new Intent();
		data.putParcelableArrayListExtra(App.APPS, mAdapter.getChosenList());
		setResult(RESULT_OK, data);
		finish();
	}
}
