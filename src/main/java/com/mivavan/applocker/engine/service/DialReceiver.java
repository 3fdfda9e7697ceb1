/*
 * Watches outgoing call numbers. If a number equals the dial code of any dial-locked app, the call
 * is cancelled and DialUnlockActivity opens with the matching apps. Otherwise a fixed recovery
 * code cancels the call and mails the lock info to the configured recovery address on a background
 * task, which reports the outcome in a toast.
 */
package com.mivavan.applocker.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.ui.activity.unlockactivity.DialUnlockActivity;
import com.mivavan.applocker.utils.EmailUtil;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class DialReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a number extra nothing happens.
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		if (number != null) {
			ArrayList<App> apps = AppCache.getInstance(
					context.getApplicationContext()).getAppsByLockMethod(LockMethod.DIAL.getType());
			
			// Walks backwards so that removing index i does not shift the entries still to be
			// visited. For example, with apps at 0..2 where only 1 matches, 2 and then 0 are
			// removed, leaving the match.
			for (int i=apps.size()-1; i>=0; i--) {
				App app = apps.get(i);
				if (!number.equals(app.DialNumber)) {
					apps.remove(i);
				}
			}
			
			if (apps.size() > 0) {
				// Clearing the result data of the ordered outgoing-call broadcast cancels the
				// call.
				setResultData(null);
				Intent i = new Intent(context, DialUnlockActivity.class);
				// A receiver has no activity task to start into, so a new task is required.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putParcelableArrayListExtra("APPS", apps);
				context.startActivity(i);
			} else if (number.equals("#1234567890")){
				setResultData(null);
				AppConfiguration config = AppConfiguration.getInstance(context);
				if (!TextUtils.isEmpty(config.getRecoveryEmail())) {
					String message = EmailUtil.buildRecoveryMessage(context, config.getLockerLockInfo());
					// The argument order, address and then message, matches params[0] and
					// params[1] in doInBackground.
					new SendEmailTask(context).execute(config.getRecoveryEmail(), message);
				} else {
					Toast.makeText(context, "Ultimate App Guard: Recovery email is not provided", Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}


/**
 * Sends the recovery email off the main thread and shows a success or failure toast on the main
 * thread when done.
 */
static class SendEmailTask extends AsyncTask<String, Void, String> {
		Context mContext;
		
		public SendEmailTask (Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return EmailUtil.sendEmail(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Only the string "0" counts as success; any other result, null included, shows the
			// failure toast.
			if ("0".equals(result)) {
				Toast.makeText(mContext,mContext.getString(R.string.code_recovery_ok,
						AppConfiguration.getInstance(mContext).getRecoveryEmail()), Toast.LENGTH_LONG).show();				
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.code_recovery_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

}
