/*
 * Runs a sticky background service that, on each start command, loads the app cache, tries to
 * register an activity watcher with the system activity manager by reflection, and makes one
 * attempt to start the logcat recovery service. The static start and stop helpers set and clear a
 * static started flag. The start helper also registers a screen on/off receiver, but only when
 * that flag was false. When destroyed, the service starts another service by a kill-notice action.
 */
package com.mivavan.applocker.engine.service;

import android.app.ActivityManagerNative;
import android.app.IActivityWatcher;
import android.app.IActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.mivavan.applocker.AppCache;

public class AppLockerService extends Service {
	/**
	 * Shared by the static helpers. It is set only after startService returns without throwing and
	 * cleared only by stopActivityWatcherService, so onDestroy alone leaves it true.
	 */
	static boolean isStarted = false;
	
	// ==================== Inherit ====================
	
	AppCache mAppCache;

	ActivityWatcher mWatcher;
	String thispackage = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		thispackage = getPackageName();
		// The cache and watcher are set up on every start command rather than once, so a restarted
		// service reloads them.
		mAppCache = AppCache.getInstance(getApplicationContext());
		registerActivityWatcher(getApplicationContext());
		
		// startRecoveryService sleeps a second after each attempt, so this call blocks the start
		// command for about one second.
		BootReceiver.startRecoveryService(getApplicationContext(), 1);
		
		// START_STICKY asks the system to recreate the service after the process is killed.
		return START_STICKY;
	}
	
	// ==================== Public functions ====================
	
	public static boolean isStarted() {
		return isStarted;
	}
	
	public static void startActivityWatcherService(Context context) {
		if (!isStarted) {
			try {
				Intent i = new Intent(context, AppLockerService.class);
				context.startService(i);
				isStarted = true;
			} catch (SecurityException ex) {
				Toast.makeText(context, "Can not start AppLockerService" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			} catch (Throwable ex) {
				Toast.makeText(context, "Can not start AppLockerService" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
			
			
			// This registration sits inside the same flag guard, so repeated calls while the flag
			// is set add no second receiver. It still runs when the startService attempt above
			// threw.
			try {
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		        filter.addAction(Intent.ACTION_SCREEN_OFF);

		        BroadcastReceiver mReceiver = new ScreenReceiver();
		        context.registerReceiver(mReceiver, filter);

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void stopActivityWatcherService(Context context) {
		try {
			Intent i = new Intent(context, AppLockerService.class);
			context.stopService(i);
			// The flag is cleared only if stopService did not throw; otherwise a later start call
			// is still skipped.
			isStarted = false;
		} catch (SecurityException ex) {
			Toast.makeText(context, "Can not start AppLockerService" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		} catch (Throwable ex) {
			Toast.makeText(context, "Can not start AppLockerService" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		
	}
	
	public void registerActivityWatcher(Context context) {
		try {
			// Any failure in fetching the manager, the watcher singleton or the reflective call is
			// only printed, and the service keeps running without a watcher.
			IActivityManager am = ActivityManagerNative.getDefault();
			
			ActivityWatcher mActivityWatcher = ActivityWatcher.getInstance(context);
			// Only the 2.x platform declares it: called by name, it fails (caught) elsewhere.
			IActivityManager.class.getMethod("registerActivityWatcher", IActivityWatcher.class).invoke(am, mActivityWatcher);

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// Starting by an implicit action lets whichever service handles it react to this service
		// going down.
		startService(new Intent("com.mivavan.intent.action.UAG_KILLED"));
		super.onDestroy();
	}
	
	
}
