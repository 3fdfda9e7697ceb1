/*
 * Stand-in for the hidden android.app.IActivityWatcher of the Android 2.x platform: the callback
 * that IActivityManager.registerActivityWatcher takes. No served SDK has it; written from its one
 * implementer, engine.service.ActivityWatcher. On a platform that has it, the platform's own class
 * is the one loaded.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityWatcher extends IInterface {
	void activityResuming(int activityId) throws RemoteException;

	void closingSystemDialogs(String reason) throws RemoteException;

	abstract class Stub extends Binder implements IActivityWatcher {
		public IBinder asBinder() {
			return this;
		}
	}
}
