/*
 * Shows a list of apps in a dialog and adds each tapped app to the given profile through the
 * shared DataHelper, while the button only closes it. The dialog stays open after each tap, so
 * several apps can be added in one visit, and a tapped app stays in the shown list.
 */
package com.mivavan.applocker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.adapter.SimpleAppAdapter;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class AddAppDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	private DataHelper mHelper;
	private Profile mProfile;
	private ArrayList<App> mData;
	private ListView mList;
	private Button mButton;

	public AddAppDialog(Context context, ArrayList<App> listApp,
			Profile profile) {
		super(context);
		mData = listApp;
		mProfile = profile;
		mHelper = DataHelper.getInstance(context);
		setContentView(R.layout.layout_app_list);

		mList = (ListView) findViewById(R.id.listView1);
		mList.setAdapter(new SimpleAppAdapter(context, mData));
		mList.setOnItemClickListener(this);
		// When mData has no items, the list hides itself and this text view is shown instead.
		mList.setEmptyView(findViewById(R.id.textView2));
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// Each tap writes to the database at once, so tapping one entry twice calls
		// addApplicationIntoProfile twice.
		if (pos != AdapterView.INVALID_POSITION) {
			App selectedApp = (App) adapter.getItemAtPosition(pos);
			mHelper.addApplicationIntoProfile(mProfile, selectedApp);
		}

	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
