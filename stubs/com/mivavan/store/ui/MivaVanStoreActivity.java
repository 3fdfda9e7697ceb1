// Stand-in for the maker's online store screen: a plain screen with the store's name.
package com.mivavan.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mivavan.store.R;

public class MivaVanStoreActivity extends Activity {
	public static void show(Context context) {
		context.startActivity(new Intent(context, MivaVanStoreActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mivavan_store);
		TextView text = new TextView(this);
		text.setText(R.string.mivavan_store);
		setContentView(text);
	}
}
