/*
 * Checks the first launch: the launcher intent leads to MainProfileListActivity. On a fresh
 * install this stores the 'no licence' status, starts the watcher service and opens the app scan
 * screen. tearDown clears the app's static singletons so the next test's Application builds them
 * again.
 */
package com.mivavan.applocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivavan.applocker.engine.service.AppLockerService;
import com.mivavan.applocker.ui.activity.AppScanActivity;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.common.utils.LicenseUtil;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void freshInstallStoresNoLicenceStartsTheWatcherAndOpensTheAppScan() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainProfileListActivity.class.getName(), launch.getComponent().getClassName());

        MainProfileListActivity main = Robolectric.buildActivity(MainProfileListActivity.class, launch)
                .setup().get();

        // The key app is not installed, so the Application stored NO.
        assertEquals(LicenseUtil.LICENSE_STATUS_NO, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.license_status_key), -1));
        // getNextStartedService takes the oldest recorded start off the queue, so this is the
        // first service started since the Application came up.
        assertEquals(AppLockerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppScanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // once stopped, the watcher service can be started again
        AppLockerService.stopActivityWatcherService(app);
        // The start after the stop must record a fresh service start, which the next assertion
        // reads from the same queue.
        AppLockerService.startActivityWatcherService(app);
        assertEquals(AppLockerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
