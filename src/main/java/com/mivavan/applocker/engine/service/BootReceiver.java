/*
 * Handles three kinds of broadcast: a kill notice triggers three background attempts to start the
 * logcat recovery service, a lock request for another package is passed to LockHandler, and every
 * other action starts the watcher service. startRecoveryService makes the given number of start
 * attempts, sleeping one second after each.
 */
package com.mivavan.applocker.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BootReceiver extends BroadcastReceiver {
	private static final String KEY_HANDSHAKE = "locker_handsake";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivavan.intent.action.UAGR_KILLED".equals(action)) {
			// its tries sleep between them, so they run off the main thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					BootReceiver.startRecoveryService(context.getApplicationContext(), 3);
				}
			}).start();
		} else if ("com.mivavan.intent.action.LOCK_PACKAGES".equals(action)) {
			String pkg = intent.getStringExtra("pkg");
			// An empty package or this app's own package is ignored. Otherwise the lock is
			// requested with an empty activity name and without waiting for the app to close.
			if (!TextUtils.isEmpty(pkg) && !context.getPackageName().equals(pkg))
				LockHandler.getInstance(context).lockingFromLogcat(pkg, "", false);
		} else {
			// Every action other than the two above lands here.
			AppLockerService.startActivityWatcherService(context.getApplicationContext());
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(15000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}
	
	public static void startRecoveryService(Context context, int retriesTime) {
		
		// Failures are swallowed, so exactly retriesTime attempts are made, and zero or a negative
		// count makes none. The caller's thread is blocked about retriesTime seconds, e.g. 3
		// attempts take about 3 s.
		for (int i=0; i<retriesTime; i++) { 
			try {
				Intent i2 = new Intent("com.mivavan.intent.action.START_LOGCAT");
				context.startService(i2); 
				Thread.sleep(1000);
			} catch (Throwable e) {
				   
			}
					
		}
	}
}
