/*
 * Tests the new-profile screen as opened by the first action-bar button of the main screen, built
 * from the intent that click started. One test fills in name, icon, pattern lock and validity,
 * presses done, checks the stored profile, and then checks that the main screen opens its detail
 * page when given the result. The other checks that blank and duplicate names are refused and that
 * dismiss stores nothing. setUp fills the shared fields main, screen and open, which both tests
 * use.
 */
package com.mivavan.applocker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.ui.activity.locksetup.SetupPatternActivity;

import org.dalritro.ad.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewProfileTest {
    private Application app;
    private MainProfileListActivity main;
    private NewProfileActivity screen;
    /**
     * The starting intent is kept so the new screen's result can be handed back to the main screen
     * with the same request.
     */
    private Intent open;

    @Before
    public void openFromTheMainScreen() {
        app = RuntimeEnvironment.getApplication();
        Screens.firstRun(app);
        main = Robolectric.buildActivity(MainProfileListActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.actBarMain);
        // The first ImageButton in the bar is the add-profile action.
        firstAction(bar).performClick();
        open = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(NewProfileActivity.class, open).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void doneStoresTheActivatedProfileAndTheMainScreenOpensIt() {
        ((EditText) screen.findViewById(R.id.edtTProfileName)).setText("Work");
        // imageView1 opens the icon popup. Its tracks group holds one view per icon, and the
        // second is picked.
        screen.findViewById(R.id.imageView1).performClick();
        ViewGroup icons = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks);
        icons.getChildAt(1).performClick();
        screen.findViewById(R.id.btChangeLock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_method_pattern).performClick();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetupPatternActivity.class.getName(), setup.getComponent().getClassName());
        // An empty result intent is enough for the pattern set-up. The lock-method label then
        // reads pattern.
        shadowOf(screen).receiveResult(setup, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.pattern),
                ((TextView) screen.findViewById(R.id.txtVEPLockMethod)).getText());
        screen.findViewById(R.id.btChangeValidity).performClick();
        // Item 4 of the validity list is expected to store 5, and the looper is idled so the
        // click's handling completes.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btDone).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The profile is reloaded from the database by the id in the result's PROFILE extra, so
        // the stored values are checked, not the parcel.
        Profile stored = DataHelper.getInstance(app).getProfile(((Profile) result.getParcelableExtra("PROFILE")).getId());
        assertEquals("Work", stored.getName());
        assertTrue(stored.isActivated());
        assertEquals(LockMethod.PATTERN, stored.getLockMethod());
        assertEquals(5, stored.getValidityPeriod());
        assertTrue(stored.getIcon() != null);
        // Default and Work are both active, so the count is 2.
        assertEquals(2, AppCache.ActivatedProfileAmount);

        // Handing the result to the main screen is expected to open the new profile's detail page.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Work", ((Profile) detail.getParcelableExtra("PROFILE")).getName());
    }

    @Test
    public void emptyAndTakenNamesAreRefusedAndCancelStoresNothing() {
        ((EditText) screen.findViewById(R.id.edtTProfileName)).setText("  ");
        screen.findViewById(R.id.btDone).performClick();
        // A name of only spaces counts as empty.
        assertEquals(app.getString(R.string.empty_profile_name), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edtTProfileName)).setText("Default");
        screen.findViewById(R.id.btDone).performClick();
        // Default already exists from the first run, so the name is refused and the screen stays
        // open.
        assertEquals(app.getString(R.string.existing_profile_name), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btDismiss).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Only Default remains after the cancel.
        assertEquals(1, DataHelper.getInstance(app).getAllProfiles().size());
    }

    /**
     * Depth-first search that returns the first ImageButton under v, or null if there is none.
     */
    private static android.view.View firstAction(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            android.view.View c = v.getChildAt(i);
            if (c instanceof android.widget.ImageButton)
                return c;
            if (c instanceof ViewGroup && firstAction((ViewGroup) c) != null)
                return firstAction((ViewGroup) c);
        }
        return null;
    }
}
