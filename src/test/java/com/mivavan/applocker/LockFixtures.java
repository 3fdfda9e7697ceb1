package com.mivavan.applocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.service.ActivityWatcher;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Stored profiles and the platform's part (recent tasks, watcher call, broadcasts) for the lock tests. */
public final class LockFixtures {
    public static final String MAIL = "com.example.mail";
    public static final String CHAT = "com.example.chat";
    public static final String HOME = "com.example.home";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An active profile (PIN 1234, password "secret", pattern 1235) holding the given packages, stored
     * as the app's own screens store it (AppScanActivity: insertProfile, then addApplicationIntoProfile).
     */
    public static Profile profile(LockMethod method, int validity, boolean oneAll, String... pkgs) {
        DataHelper db = DataHelper.getInstance(app());
        Profile p = new Profile("1234", "pin hint", "secret", "password hint", "1235", "pattern hint", "");
        p.setName("Profile " + method);
        p.setLockMethod(method);
        p.setValidityPeriod(validity);
        p.setUnlockOneAll(oneAll);
        p.setId((int) db.insertProfile(p));
        for (String pkg : pkgs) {
            App a = new App();
            a.setPackage(pkg);
            a.setName(pkg.substring(pkg.lastIndexOf('.') + 1));
            db.insertApplication(a);
            db.addApplicationIntoProfile(p, db.getApp(pkg));
        }
        return p;
    }

    /** The helper app's report that pkg was started; returns the screen the locker opened, or null. */
    public static Intent reportStarted(String pkg) {
        app().sendBroadcast(new Intent("com.mivavan.intent.action.LOCK_PACKAGES").putExtra("pkg", pkg));
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The platform brings pkg/act to the front (over the home task); returns the screen opened, or null. */
    public static Intent bringToFront(String pkg, String act) throws Exception {
        return resume(task(5, pkg, act), task(2, HOME, HOME + ".Launcher"));
    }

    /** The watcher's call with these recent tasks, the front one first; returns the screen opened, or null. */
    public static Intent resume(ActivityManager.RecentTaskInfo... recent) throws Exception {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        for (ActivityManager.RecentTaskInfo t : recent)
            tasks.add(t);
        shadowOf((ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        ActivityWatcher.getInstance(app()).activityResuming(0);
        return shadowOf(app()).getNextStartedActivity();
    }

    public static ActivityManager.RecentTaskInfo task(int id, String pkg, String act) {
        ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
        t.id = id;
        t.baseIntent = new Intent().setComponent(new ComponentName(pkg, act));
        return t;
    }

    private LockFixtures() {
    }
}
