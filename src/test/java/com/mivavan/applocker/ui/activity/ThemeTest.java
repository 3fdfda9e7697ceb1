/*
 * Tests theme activation under Robolectric by faking an installed theme package, opening the theme
 * list from the main screen's action bar and pressing a theme's activate button. installTheme
 * registers the package, an activity carrying version and pro_only meta-data, an intent filter
 * built from the app's action and category strings, and a Resources object that answers for that
 * package. The tests then check the toast, the pro alert, the chosen theme and the look of the PIN
 * unlock screen. tearDown removes the fake resources and resets the singletons, so each test
 * installs its own theme.
 */
package com.mivavan.applocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private static final String THEME = "com.example.appguard.theme.night";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single instance is kept so that a test can assert, by identity, that the unlock screen
     * shows exactly this drawable.
     */
    private final Drawable background = new ColorDrawable(Color.DKGRAY);

    @After
    public void tearDown() throws Exception {
        // ShadowPackageManager.resources is static, so the entry would outlive the test unless it
        // is removed here.
        ShadowPackageManager.resources.remove(THEME);
        Singletons.reset();
    }

    /** A theme package as the theme manager finds it, with a background and a text colour. */
    private void installTheme(int version, boolean proOnly) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = THEME;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = THEME;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = THEME;
        activity.name = THEME + ".ThemeActivity";
        activity.applicationInfo = pkg.applicationInfo;
        activity.metaData = new Bundle();
        activity.metaData.putInt("version", version);
        activity.metaData.putBoolean("pro_only", proOnly);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(pkg);
        pm.addOrUpdateActivity(activity);
        // The filter uses the app's own action and category strings, so a query for them finds the
        // theme activity.
        IntentFilter filter = new IntentFilter(app.getString(R.string.action));
        filter.addCategory(app.getString(R.string.category));
        pm.addIntentFilterForActivity(new ComponentName(THEME, activity.name), filter);
        // the theme package's own resource table
        ShadowPackageManager.resources.put(THEME, new Resources(new AssetManager(), null, null) {
            @Override
            public int getIdentifier(String name, String type, String pkgName) {
                // Returns 1 for background_portrait and 2 for text_color, but only for the theme
                // package; any other name or package gets 0. For example, text_color in THEME
                // gives 2, and text_color in any other package gives 0.
                return !THEME.equals(pkgName) ? 0 : name.equals("background_portrait") ? 1
                        : name.equals("text_color") ? 2 : 0;
            }

            @Override
            public Drawable getDrawable(int id) {
                // Every id gives the same drawable, and every colour lookup below returns yellow.
                return background;
            }

            @Override
            public int getColor(int id) {
                return Color.YELLOW;
            }
        });
    }

    /** Opens the theme list from the main screen's action bar. */
    private AGThemeManagerActivity openThemes() {
        MainProfileListActivity main = Robolectric.buildActivity(MainProfileListActivity.class).setup().get();
        ViewGroup actions = (ViewGroup) main.findViewById(R.id.actionbar_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View action = actions.getChildAt(i);
            // Every child of the action bar is treated as an ImageView; the one whose drawable
            // came from icon_theme is clicked.
            if (shadowOf(((android.widget.ImageView) action).getDrawable()).getCreatedFromResId() == R.drawable.icon_theme)
                action.performClick();
        }
        Intent opened;
        // Building the main screen may start other activities first, so started intents are
        // skipped until the theme list's intent appears.
        while (!(opened = shadowOf(main).getNextStartedActivity()).getComponent().getClassName()
                .equals(AGThemeManagerActivity.class.getName()))
            ;
        // The theme list is built with the very intent the main screen sent.
        return Robolectric.buildActivity(AGThemeManagerActivity.class, opened).setup().get();
    }

    private View themeItem(AGThemeManagerActivity themes, String pkg) {
        GridView grid = (GridView) themes.findViewById(com.mivavan.store.R.id.grid_themes);
        for (int i = 0; i < grid.getCount(); i++)
            if (pkg.equals(((com.mivavan.common.theme.model.ThemeInfo) grid.getItemAtPosition(i)).packageName))
                return grid.getAdapter().getView(i, null, grid);
        return null;
    }

    @Test
    public void anInstalledFreeThemeIsAppliedAndTheUnlockScreenTakesItsLook() {
        installTheme(2, false);
        AGThemeManagerActivity themes = openThemes();
        GridView grid = (GridView) themes.findViewById(com.mivavan.store.R.id.grid_themes);
        // Two entries: the app's own theme and the installed one.
        assertEquals(2, grid.getCount());

        // Activating the free theme shows the change warning, closes the list and records the
        // package as the chosen theme.
        themeItem(themes, THEME).findViewById(com.mivavan.store.R.id.btn_active_theme).performClick();
        assertEquals(app.getString(R.string.change_theme_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());
        assertEquals(THEME, AppLockerThemeManager.getInstance(app).getChosenThemePackageName());

        Intent unlock = new Intent(app, PINUnlockActivity.class)
                .putExtra("_app", AppConfiguration.getInstance(app).getLockerLockInfo());
        // The unlock screen gets the locker's own lock info as its "_app" extra, then takes its
        // background and title colour from the theme's resources.
        PINUnlockActivity pin = Robolectric.buildActivity(PINUnlockActivity.class, unlock).setup().get();
        assertSame(background, pin.findViewById(R.id.top_view).getBackground());
        assertEquals(Color.YELLOW, ((TextView) pin.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void aForeignOrProOnlyThemeAsksToGoProWhileTheOwnThemeIsFree() {
        // Pro-only themes with meta-data version 1 and 2 must both be refused with the pro alert,
        // leaving no theme in use and showing no toast.
        for (int version = 1; version <= 2; version++) {
            installTheme(version, true);
            AGThemeManagerActivity themes = openThemes();
            themeItem(themes, THEME).findViewById(com.mivavan.store.R.id.btn_active_theme).performClick();
            assertEquals(app.getString(R.string.theme_manager_msg),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(AppLockerThemeManager.getInstance(app).isUsingTheme());
            assertNull(ShadowToast.getTextOfLatestToast());
        }

        AGThemeManagerActivity themes = openThemes();
        // The app's own theme activates without the pro alert; unlike the installed theme, the
        // list stays open.
        themeItem(themes, app.getPackageName()).findViewById(com.mivavan.store.R.id.btn_active_theme).performClick();
        assertEquals(app.getString(R.string.change_theme_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(themes.isFinishing());
    }
}
