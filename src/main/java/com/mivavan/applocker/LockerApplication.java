/*
 * Runs process-level start-up and holds the static switches that turn the locker and its profiles
 * on or off. On creation it builds the AppCache and theme manager singletons with the application
 * context and starts the watcher service. It records a NO license status when the package named by
 * pro_package lacks a matching signature. Each static helper persists the new state, refreshes
 * dependent parts such as schedule or widget, shows a short toast, then brings AppCache in line.
 */
package com.mivavan.applocker;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.engine.service.AppLockerService;
import com.mivavan.applocker.engine.service.ScheduleService;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.ui.widget.AppLockerWidget;
import com.mivavan.applocker.utils.L;
import com.mivavan.common.utils.LicenseUtil;

import org.dalritro.ad.R;

public class LockerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        AppCache.getInstance(getApplicationContext());
        AppLockerThemeManager.getInstance(getApplicationContext());

        AppLockerService.startActivityWatcherService(getApplicationContext());

        // checkSignatures is negative when the other package is missing, its signature differs, or
        // only one side is signed. Zero or above means a match or neither package signed, and then
        // no status is written here.
        if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.pro_package)) < 0) {
            LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
            L.e("Key package not found");
        } else {
            L.e("Key package found");
        }
    }

    /**
     * The flag is saved first, then the service, schedule and widget are updated, and AppCache
     * reloads its data last.
     */
    public static void activeLocker(Context context) {
        AppConfiguration.getInstance(context).setLockerStatus(true);
        AppLockerService.startActivityWatcherService(context.getApplicationContext());
        ScheduleService.Helper.activeSchedule(context);
        AppLockerWidget.updateRemoteView(context);

        Toast.makeText(context, org.dalritro.ad.R.string.app_on, Toast.LENGTH_SHORT).show();

        AppCache.getInstance(context.getApplicationContext()).loadData();
    }

    /**
     * Leaves the watcher service running; only the stored flag, the schedule, the widget and
     * AppCache change.
     */
    public static void deactiveLocker(Context context) {
        AppConfiguration.getInstance(context).setLockerStatus(false);
        ScheduleService.Helper.deactiveSchedule(context);
        AppLockerWidget.updateRemoteView(context);

        Toast.makeText(context, org.dalritro.ad.R.string.app_off, Toast.LENGTH_SHORT).show();

        AppCache.getInstance(context.getApplicationContext()).clear();
    }

    /**
     * Mutates the given Profile, persists its status through DataHelper, then updates AppCache;
     * the toast formats the profile name into the notification text.
     */
    public static void activeProfile(Context context, Profile profile) {
        profile.setIsActivated(true);
        DataHelper.getInstance(context).updateProfileStatus(profile);

        Toast.makeText(context, String.format(context.getString(R.string.activate_notification_content), profile.getName()), Toast.LENGTH_SHORT)
                .show();

        AppCache.getInstance(context.getApplicationContext()).activeProfile(profile);
    }

    public static void deactiveProfile(Context context, Profile profile) {
        profile.setIsActivated(false);
        DataHelper.getInstance(context).updateProfileStatus(profile);

        Toast.makeText(context, String.format(context.getString(R.string.deactivate_notification_content), profile.getName()), Toast.LENGTH_SHORT)
                .show();

        AppCache.getInstance(context.getApplicationContext()).deactiveProfile(profile);
    }
}
