/*
 * Decides when an unlock screen must be shown. activityResuming reads the newest recent task and,
 * unless it is one of this app's unlock or setup screens, sends task ids below 2 to unlocking and
 * all others to locking. locking works on shared AppConfiguration state: the launched package, the
 * just-unlocked package, and cached unlock records whose validity is in minutes. If no still-valid
 * unlock exists, it starts the unlock activity matching the app's lock method. A single
 * process-wide instance keeps the first context and the last requested package.
 */
package com.mivavan.applocker.engine.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockInfo;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.ui.activity.SetupWizardActivity;
import com.mivavan.applocker.ui.activity.WidgetUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.DialUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.FCUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.ImageUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PasswordUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PatternUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.TextUnlockActivity;
import com.mivavan.applocker.utils.L;

import java.util.Iterator;
import java.util.List;

public class LockHandler {
	public static final String LOCK_METHOD 	= "_lock_method";
	public static final String APP 				= "_app";
	/**
	 * These extra keys are put on every intent built by lockIntent.
	 */
	public static final String WAIT_TO_APP_CLOSE = "_w";
	
	private Context		mContext;
	private ActivityManager			mAM;
    /**
     * Set by each locking call that gets past the launched-package check. lockingFromLogcat drops
     * requests for this same package, so only a change of package locks again through that path.
     */
    private String mLastLockRequestPackage;
    private String mThisPackage;
	
	private AppConfiguration	mConfig;
	
	private static LockHandler mInstance = null;
	
	/**
	 * Lazily creates the single instance. The context from the first call is kept for its whole
	 * life, and later contexts are ignored.
	 */
	public static LockHandler getInstance(Context context) {
		if (mInstance == null) {
            synchronized (ActivityWatcher.class) {
                if (mInstance == null)
                    mInstance = new LockHandler(context);
            }
        }
		return mInstance;
	}
	
	private LockHandler(Context context) {
		mThisPackage = "";
		mContext = context;
		mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mThisPackage = context.getPackageName();
		mConfig = AppConfiguration.getInstance(context.getApplicationContext());
	}

	public void activityResuming() throws RemoteException {
		L.d("an activity is activated - %d", (int) System.currentTimeMillis());        
		// Before returning the newest task, getLatestTask itself runs unlocking on the
		// second-newest task when that task's id is below 2.
		RecentTaskInfo taskInfo = getLatestTask();
		String pkg = taskInfo.baseIntent.getComponent().getPackageName();
		String act = taskInfo.baseIntent.getComponent().getClassName();
		L.d("inspect recent task: %s | %s | id=%d - %d", pkg, act, taskInfo.id, (int) System.currentTimeMillis());
		
		// This app's own lock and setup screens are skipped, so showing a lock screen does not
		// trigger another lock.
		if (act.equals(PINUnlockActivity.class.getName()) ||
			act.equals(PasswordUnlockActivity.class.getName()) ||
			act.equals(PatternUnlockActivity.class.getName()) || 
			act.equals(DialUnlockActivity.class.getName()) || 
			act.equals(FCUnlockActivity.class.getName())   ||
			act.equals(TextUnlockActivity.class.getName()) ||
			act.equals(ImageUnlockActivity.class.getName()) ||
			act.equals(WidgetUnlockActivity.class.getName()) ||
			act.equals(SetupWizardActivity.class.getName())) {
			return;
		} else	if (mConfig.isLockerActive() || pkg.equals(mThisPackage)) {
			if (mConfig.isLockerActive()) {
				if (DataHelper.getInstance(mContext).getActivatedProfilesAmount() < 1 && !pkg.equals(mThisPackage)) 
					return;
			}
			
			L.d("before lock or unlock - task id: " + taskInfo.id);
			
			// A task id below 2 takes the unlock path; any other id locks with waiting for the app
			// to close.
			if (taskInfo.id < 2) {
				unlocking(act, pkg);
			}
			else {
				locking(pkg, act, true);
			}
		}
	}
	
	/**
	 * For a foreign package with a cached record, stamps the current time. Validity 0 clears
	 * mHasUnlocked so the next visit asks again, and any other validity persists the time. For
	 * this app, any screen other than a lock or setup screen clears mUnlock and mLaunchedPkg, so
	 * the app locks itself again.
	 */
	private void unlocking(String act, String pkg) {
		L.d("==================== Start LockHandler.unlocking(%s) ====================", pkg==null?"":pkg.toUpperCase());
		L.d("unlocking %s | %s - %d", pkg, act, (int) System.currentTimeMillis());
		if (!pkg.equals(mThisPackage)) {
			// Update the cached lock info of this package, if any
			if (mConfig.mUnlockedCaches.containsKey(pkg)){
				LockInfo li = mConfig.mUnlockedCaches.get(pkg);
				li.mTime = System.currentTimeMillis();
				if (li.mValidity == 0) {
					li.mHasUnlocked = false;
				} else {
					mConfig.updateUnlockedCache(li, AppConfiguration.UPDATE_TIME);
				}
			}
		} else { // this package
			if (act.equals(PINUnlockActivity.class.getName()) ||
				act.equals(PasswordUnlockActivity.class.getName()) ||
				act.equals(PatternUnlockActivity.class.getName()) || 
				act.equals(DialUnlockActivity.class.getName()) || 
				act.equals(FCUnlockActivity.class.getName())   ||
				act.equals(TextUnlockActivity.class.getName()) ||
				act.equals(ImageUnlockActivity.class.getName()) ||
				act.equals(WidgetUnlockActivity.class.getName()) ||
				act.equals(SetupWizardActivity.class.getName()))
				return;
			mConfig.mUnlock = false;
			if (mConfig.mLaunchedPkg != null) mConfig.mLaunchedPkg = null;
		}
		L.d("finish unlocking %s | %s - %d", pkg, act, (int) System.currentTimeMillis());
	}

	public void lockingFromLogcat(String pkg, String act, boolean waitToAppClose) {
		// Null requests, and repeats of the last requested package, are dropped.
		if (pkg!= null && !pkg.equals(mLastLockRequestPackage))
			locking(pkg, act, waitToAppClose);
	}
	
	public void locking(String pkg, String act, boolean waitToAppClose) {
		L.d("locking " + pkg);
		
		// A launched package equal to pkg is exempt from locking. Any other pkg clears that
		// exemption, so it lasts only until a different package comes through.
		if (mConfig.mLaunchedPkg != null) {
			if (mConfig.mLaunchedPkg.equals(pkg))
				return;
			else
				mConfig.mLaunchedPkg = null;
		}
	
		// Recorded before the active check, so even a request made while the locker is inactive
		// counts as the last one.
		mLastLockRequestPackage = pkg;
		// When the locker is inactive, this app's own package is still locked.
		if (!mConfig.isLockerActive() && !pkg.equals(mThisPackage)) {
			L.d("Locker is unactive");
		} else {            	
			
			L.d("begin to lock activity %s | %s - %d", pkg, act, (int) System.currentTimeMillis());
			if (pkg == null) {
				L.d("pkg null, return");	
			} else {
				L.d("current unlocked pkg: " + mConfig.mCurrentUnLockPkg);

				// Check to determine if this application is the mThisPackage
				if (pkg.equals(mThisPackage)) {
					// mUnlock true means this app has already been unlocked.
					if (mConfig.mUnlock) {
						L.e("advapplocker is unlocked, return");
						return;
					}
					App app = AppCache.getInstance(mContext.getApplicationContext()).getApp(pkg);
					Intent i = lockIntent(mContext, app, false, waitToAppClose);
					// If no unlock activity matches the lock method, the method falls through to
					// the general path below.
					if (i != null) {
						mContext.startActivity(i);
						L.e("lock succeed %s | %s - %d", pkg, act, (int) System.currentTimeMillis());
						return;
					}
				}
				
				L.d("not thisPackage %s", pkg);
	
				// Any other package clears mUnlock, so coming back to this app asks for unlocking
				// again.
				mConfig.mUnlock = false;
				// There is a package has just been unlocked
				if (mConfig.mCurrentUnLockPkg != null
						&& !pkg.equals(mConfig.mCurrentUnLockPkg)
						&& !mConfig.mUnlockedCaches.isEmpty() 
						&& mConfig.mUnlockedCaches.containsKey(mConfig.mCurrentUnLockPkg)) {
					// Check to determine if we should update latest visit for
					// just-unlocked package
					LockInfo li = mConfig
							.mUnlockedCaches.get(mConfig.mCurrentUnLockPkg);
					if (li.mValidity == 0) {
						li.mHasUnlocked = false;
					}
					li.mTime = System.currentTimeMillis();
					if (li.mUnlockOneAll) {
						// Update CacheUnlocked which has been relocked
						mConfig.updateUnlockedCache(li, AppConfiguration.UPDATE_TIME);
					}
				}
					
				// App is contained in mUnlockedCaches
				if (mConfig.mUnlockedCaches.containsKey(pkg)) {
					LockInfo li = mConfig
							.mUnlockedCaches.get(pkg);
					// A nonzero validity means a time window that is checked by isAvailable.
					// Validity 0 lasts for one session and skips locking while mUnlockOneAll or
					// mHasUnlocked is set.
					if (li.mValidity != 0) {
						if (isAvailable(pkg)) {
							L.e("validity available");
							return;
						}
	
					} else {
						if (li.mUnlockOneAll)
							return;
						if (li.mHasUnlocked)
							return;

					}
				}
				
						
				L.d("app is not contained in mUnlockedCaches");
				Intent intent = null;

				// Packages missing from the app cache are never locked.
				App app = AppCache.getInstance(mContext.getApplicationContext()).getApp(pkg);
				if (app != null) {
					intent = lockIntent(mContext, app, false, waitToAppClose);
				}
				
				if (intent!= null)
					mContext.startActivity(intent);
			}
		}
	}


	/**
	 * Validity is in minutes counted from li.mTime. For example, with mTime 1,000,000 ms and
	 * validity 5, the limit is 1,000,000 + 300,000 = 1,300,000. At 1,299,999 the unlock still
	 * holds, and at 1,300,000 it has expired.
	 */
	private boolean isAvailable(String pkg) {
		LockInfo li = mConfig.mUnlockedCaches.get(pkg);
		// -1 means no expiry
		if (li.mValidity == -1) {
			return true;
		}
		else {
			long current = System.currentTimeMillis();
			long validity = li.mTime + li.mValidity * 60 * 1000;
			if (current < validity)
				return true;
			else
				return false;
		} 
	}

	/**
	 * The match uses startsWith, so any package whose name begins with this app's name is left out
	 * too.
	 */
	protected void assignLastResumingPackage(String pkg) {
		if (!pkg.startsWith(mThisPackage))
			mConfig.mLastResumingPkg = pkg;
	}

	/**
	 * Restamps the just-unlocked package when it is left, so isAvailable measures its validity
	 * window from this moment.
	 */
	public void activityPausing() throws RemoteException {
		
		// Get the task information again
		RecentTaskInfo taskInfo = getLatestTask();
		if (taskInfo != null) {
			String pkg = taskInfo.baseIntent.getComponent().getPackageName();					
			// Check to determine if this is the just-unlocked package
			if (pkg.equals(mConfig.mCurrentUnLockPkg)) {
				LockInfo li = mConfig.mUnlockedCaches.get(pkg);
				li.mTime = System.currentTimeMillis();
			}
		}
	}

	private Intent lockIntent(Context context, App app, boolean master, boolean waitToAppClose) {
		Intent unlock = null;
		// A lock method with no case below leaves the intent null, and callers then start nothing.
		LockMethod lockMethod = LockMethod.getMethod(app.LockMethod);
		switch (lockMethod) {
		case PIN:
			unlock = new Intent(context, PINUnlockActivity.class);
			break;
		case PASSWORD:
			unlock = new Intent(context, PasswordUnlockActivity.class);
			break;
		case PATTERN:
			unlock = new Intent(context, PatternUnlockActivity.class);
			break;
		case DIAL:
			unlock = new Intent(context, DialUnlockActivity.class);
			break;
		case TEXT_SCREEN:
			unlock = new Intent(context, TextUnlockActivity.class);
			break;
		case IMAGE_SCREEN:
			unlock = new Intent(context, ImageUnlockActivity.class);
			break;
		case FORCE_CLOSE:
			unlock = new Intent(context, FCUnlockActivity.class);
			break;
		}
		
		if (unlock != null) {
			unlock.putExtra(LOCK_METHOD, lockMethod.getType());
			unlock.putExtra(APP, app);
			unlock.putExtra(WAIT_TO_APP_CLOSE, waitToAppClose);
			// The context is not always an activity, so the unlock screen is started in a new
			// task.
			unlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
			
		return unlock;
	}
	
	private RecentTaskInfo getLatestTask() {
		// At most two entries are returned, newest first: index 0 is the current task and index 1
		// the previous one.
		List<RecentTaskInfo> listTasks = mAM.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
		
		RecentTaskInfo taskInfo;
		taskInfo = listTasks.size() > 1 ? listTasks.get(1) : null;
		// A previous task with id below 2 is handed to unlocking as a side effect of this lookup.
		if (taskInfo != null && taskInfo.id < 2) {
			// Get the task of being resumed
			String pkg = taskInfo.baseIntent.getComponent().getPackageName();					
			String act = taskInfo.baseIntent.getComponent().getClassName();
			
			unlocking(act, pkg);
		}
		
		// Returns the newest task, or null when the list is empty.
		Iterator<RecentTaskInfo> it = listTasks.iterator();
		if (it.hasNext()) {
			return it.next();
		}
		else return null;		
	}
}
