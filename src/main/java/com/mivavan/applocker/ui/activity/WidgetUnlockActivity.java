/*
 * Handles a widget's request to switch the app locker on or off. onCreate acts only when the
 * launching intent carries ACTION_CONFIG. If the locker is off, it is switched on at once. If it
 * is on, the lock settings stored for this app's own package pick an unlock screen, which must
 * return RESULT_OK before toggleEnable flips the state. toggleEnable both toggles and finishes, so
 * each path that changes the state also ends the activity.
 */
package com.mivavan.applocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.ui.activity.unlockactivity.DialUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.FCUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.ImageUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PasswordUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PatternUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.TextUnlockActivity;
import com.mivavan.common.utils.LocaleUtil;

public class WidgetUnlockActivity extends Activity {
    public static final String ACTION_CONFIG = "org.dalritro.applocker.ACTION_WIDGET_CONFIG";

    private AppConfiguration mConfig;
    private boolean mShouldCheckLockIntent = true;
    /**
     * Request code that onActivityResult matches to recognise the result of the unlock screen.
     */
    private static final int LOCK_INTENT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        mConfig = AppConfiguration.getInstance(getApplicationContext());
        if (ACTION_CONFIG.equals(getIntent().getAction())) {
            if (mConfig.isLockerActive()) {
                if (mShouldCheckLockIntent) {
                    // The locker's own package is looked up so the challenge uses the lock method
                    // set for this app; with no cached entry the state is toggled without any
                    // challenge.
                    App app = AppCache.getInstance(this).getApp(getPackageName());
                    Intent intent = null;
                    if (app != null) {
                        intent = getLockIntent(app);
                    }
                    if (intent != null) {
                        startActivityForResult(intent, LOCK_INTENT);
                    } else {
                        toggleEnable();
                    }
                }

                // Sets the flag back to its default so a later pass through onCreate checks the
                // lock intent again.
                mShouldCheckLockIntent = true;
            } else {
                toggleEnable();
            }
        }
    }

    /**
     * Maps the app's stored lock method to its unlock activity and attaches the method type and
     * the app as extras. A method with no matching case yields null, which onCreate treats as no
     * challenge needed.
     */
    private Intent getLockIntent(App app) {
        LockMethod method = LockMethod.getMethod(app.LockMethod);
        Intent intent = null;
        switch (method) {
            case PIN:
                intent = new Intent(this, PINUnlockActivity.class);
                break;
            case PASSWORD:
                intent = new Intent(this, PasswordUnlockActivity.class);
                break;
            case PATTERN:
                intent = new Intent(this, PatternUnlockActivity.class);
                break;
            case DIAL:
                intent = new Intent(this, DialUnlockActivity.class);
                break;
            case TEXT_SCREEN:
                intent = new Intent(this, TextUnlockActivity.class);
                break;
            case IMAGE_SCREEN:
                intent = new Intent(this, ImageUnlockActivity.class);
                break;
            case FORCE_CLOSE:
                intent = new Intent(this, FCUnlockActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("_lock_method", method.getType());
            intent.putExtra("_app", app);
        }
        return intent;
    }

    /**
     * Reads the current state from mConfig at call time, so the same call deactivates an active
     * locker and activates an inactive one, then finishes.
     */
    private void toggleEnable() {
        if (mConfig.isLockerActive()) {
            LockerApplication.deactiveLocker(this);
        } else {
            LockerApplication.activeLocker(this);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShouldCheckLockIntent = false;

        // Only RESULT_OK toggles; RESULT_CANCELED closes without a change, and any other result
        // code leaves the activity open.
        if (requestCode == LOCK_INTENT) {
            if (resultCode == RESULT_OK) {
                toggleEnable();
            }

            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }
}
