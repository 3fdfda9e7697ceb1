package com.mivavan.applocker.engine.service;

import android.app.IActivityWatcher;
import android.content.Context;
import android.os.RemoteException;

/**
 * The platform's callback when an activity comes to the front (resuming) and when the system
 * dialogs close, as on the home key (the front app is being left). Both go to LockHandler.
 */
public class ActivityWatcher extends IActivityWatcher.Stub {
	private static ActivityWatcher mInstance = null;

	private LockHandler mHandler;

	public static ActivityWatcher getInstance(Context context) {
		synchronized (ActivityWatcher.class) {
			if (mInstance == null)
				mInstance = new ActivityWatcher(context);
		}
		return mInstance;
	}

	private ActivityWatcher(Context context) {
		mHandler = LockHandler.getInstance(context);
	}

	@Override
	public void activityResuming(int activityId) throws RemoteException {
		mHandler.activityResuming();
	}

	@Override
	public void closingSystemDialogs(String reason) throws RemoteException {
		mHandler.activityPausing();
	}
}
