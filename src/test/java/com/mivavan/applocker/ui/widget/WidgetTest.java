/*
 * Checks the home-screen widget's toggle: a widget is created through Robolectric's
 * AppWidgetManager shadow, its status area is tapped, and the WidgetUnlockActivity that tap starts
 * is built and run. While the locker is off, one tap turns it on; while it is on, the screen first
 * starts the locker's own PINUnlockActivity, and only a RESULT_OK reply turns the locker off. The
 * widget's image is read back after each change to confirm it shows the new state.
 */
package com.mivavan.applocker.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.ui.activity.WidgetUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set inside the test before shownImage or tap is called, and those helpers
     * read them.
     */
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    private int shownImage() {
        ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.image_enable);
        // Returns the drawable's resource id so it can be compared with R.drawable.locked or
        // R.drawable.unlocked.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget and returns the screen it opens. */
    private ActivityController<WidgetUnlockActivity> tap() {
        widgets.getViewFor(widgetId).findViewById(R.id.status_layout).performClick();
        // The tap starts the screen through the application, so the started intent is taken from
        // the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetUnlockActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetUnlockActivity.class, opened).setup();
    }

    @Test
    public void tapWhileOffTurnsTheLockerOnAndTapWhileOnNeedsTheLockersOwnUnlock() {
        AppConfiguration config = AppConfiguration.getInstance(app);
        config.setLockerStatus(false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Created after the locker is switched off, so the first layout already shows the off
        // state.
        widgetId = widgets.createWidget(AppLockerWidget.class, R.layout.widget);
        assertEquals(R.drawable.unlocked, shownImage());

        WidgetUnlockActivity toggle = tap().get();
        assertTrue(config.isLockerActive());
        assertTrue(toggle.isFinishing());
        assertEquals(app.getString(R.string.app_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.locked, shownImage());

        // on: the locker's own lock (the default PIN) is asked first
        toggle = tap().get();
        Intent unlock = shadowOf(toggle).getNextStartedActivity();
        assertEquals(PINUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(config.isLockerActive());
        shadowOf(toggle).receiveResult(unlock, Activity.RESULT_CANCELED, null);
        assertTrue(config.isLockerActive());

        toggle = tap().get();
        unlock = shadowOf(toggle).getNextStartedActivity();
        // Only this accepted result turns the locker off and sets the widget back to the unlocked
        // image.
        shadowOf(toggle).receiveResult(unlock, Activity.RESULT_OK, null);
        assertFalse(config.isLockerActive());
        assertEquals(R.drawable.unlocked, shownImage());
    }
}
