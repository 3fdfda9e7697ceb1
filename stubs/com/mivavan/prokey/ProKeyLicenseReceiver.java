// Stand-in for the pro-key app (the paid licence key): it answers every licence check with a
// refusal, and never with an acceptance. A run registers it as if that app were installed:
// context.registerReceiver(new ProKeyLicenseReceiver(),
//         new IntentFilter(context.getString(R.string.action_check_license)));
package com.mivavan.prokey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.common.R;

public class ProKeyLicenseReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(context.getString(R.string.action_reject_license)));
	}
}
