package com.mivavan.applocker.engine.service;

import static com.mivavan.applocker.LockFixtures.CHAT;
import static com.mivavan.applocker.LockFixtures.MAIL;
import static com.mivavan.applocker.LockFixtures.app;
import static com.mivavan.applocker.LockFixtures.bringToFront;
import static com.mivavan.applocker.LockFixtures.profile;
import static com.mivavan.applocker.LockFixtures.reportStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivavan.applocker.Singletons;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.ui.activity.unlockactivity.PINUnlockActivity;
import com.mivavan.applocker.ui.activity.unlockactivity.PasswordUnlockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void helperReportOpensTheUnlockScreenOfTheProfilesMethodWithTheApp() {
        profile(LockMethod.PIN, 5, false, MAIL);

        Intent screen = reportStarted(MAIL);

        assertEquals(PINUnlockActivity.class.getName(), screen.getComponent().getClassName());
        App locked = screen.getParcelableExtra(LockHandler.APP);
        assertEquals(MAIL, locked.getPackage());
        assertEquals("1234", locked.LockContent);
        assertEquals("pin hint", locked.LockHint);
    }

    @Test
    public void watcherLocksTheFrontTaskOfTheRecentTasks() throws Exception {
        profile(LockMethod.PASSWORD, 5, false, MAIL);

        Intent screen = bringToFront(MAIL, MAIL + ".Inbox");

        assertEquals(PasswordUnlockActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("secret", ((App) screen.getParcelableExtra(LockHandler.APP)).LockContent);
        assertNull(bringToFront(CHAT, CHAT + ".Main"));
    }
}
