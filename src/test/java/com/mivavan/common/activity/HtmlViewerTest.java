/*
 * Checks the HTML viewer: showActivity starts it with a raw resource whose text reaches the
 * WebView through loadDataWithBaseURL, and showAsChangeLogActivity starts it only for a version
 * not yet shown. Each test captures the started intent from a plain host activity.
 */
package com.mivavan.common.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivavan.applocker.Singletons;
import com.mivavan.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewerTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void showsTheRawHtmlDocument() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlViewerActivity.showActivity(host, R.raw.eula);
        Intent intent = shadowOf(host).getNextStartedActivity();

        HtmlViewerActivity viewer = Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup().get();

        WebView page = (WebView) viewer.findViewById(R.id.webView1);
        // Only a known phrase of the raw file is checked, so the markup around it can change.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Placeholder licence text."));
    }

    @Test
    public void changeLogIsShownOncePerVersion() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity started = shadowOf(host);

        HtmlViewerActivity.showAsChangeLogActivity(host, R.raw.eula, 3);
        assertNotNull(started.getNextStartedActivity());
        // The same version a second time starts nothing, so the shown version is remembered
        // between calls.
        HtmlViewerActivity.showAsChangeLogActivity(host, R.raw.eula, 3);
        assertNull(started.getNextStartedActivity());
        // A new version number starts the viewer again.
        HtmlViewerActivity.showAsChangeLogActivity(host, R.raw.eula, 4);
        assertNotNull(started.getNextStartedActivity());
    }
}
