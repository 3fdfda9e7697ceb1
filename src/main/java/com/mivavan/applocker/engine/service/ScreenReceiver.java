package com.mivavan.applocker.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.model.App;

import java.util.ArrayList;

/**
 * receiver that turns off the unlock entries when the screen turns off.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On screen off the unlock flag is cleared and apps with validity 0 or -1 are removed from
        // the unlocked cache. Apps with any other validity keep their entries.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            //To prevent the transient app is still unlocked
            AppConfiguration mConfig = AppConfiguration.getInstance(context.getApplicationContext());
            mConfig.mUnlock = false;
            //So we lock all unlock transient here
            ArrayList<App> shouldLockApps = new ArrayList<App>();
            shouldLockApps.addAll(AppCache.getInstance(context.getApplicationContext()).getAppsByValidity(0));
            shouldLockApps.addAll(AppCache.getInstance(context.getApplicationContext()).getAppsByValidity(-1));
            for (App app : shouldLockApps) {
                if (mConfig.mUnlockedCaches.containsKey(app.getPackage())) {
                    mConfig.mUnlockedCaches.remove(app.getPackage());
                }
            }
        }
    }
}
