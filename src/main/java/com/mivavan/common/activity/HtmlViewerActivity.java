package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

import com.mivavan.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Shows a raw HTML resource full screen, without a title bar.
 */
public class HtmlViewerActivity extends Activity {

    private final static String HTML_DOC_ID = "_p";

    private int mHtmlDocId = -1;

    /**
     * Show activity that contains an HTML file, if a newer version code of
     * the app is installed.
     * 
     * @param context
     * @param rawHtmlDocId The raw resource id of the HTML document
     * @param versionCode Version code of the new version
     */
    public static void showAsChangeLogActivity(Context context, int rawHtmlDocId,
            int versionCode) {
        // The key includes the package name, so each app keeps its own last-shown version.
        String preferenceCode = context.getPackageName() + "_change_logs";
        showAsChangeLogActivity(context, rawHtmlDocId, preferenceCode, versionCode);
    }

    /**
     * Show activity that contains an HTML file, if a newer version code of
     * the app is installed.
     * 
     * @param context
     * @param rawHtmlDocId The raw resource id of the HTML document
     * @param preferenceCode The preference key
     * @param versionCode Version code of the new version
     */
    public static void showAsChangeLogActivity(Context context, int rawHtmlDocId,
            String preferenceCode, int versionCode) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of -1 means any version code of 0 or more is shown on the first run.
        int oldVersion = pref.getInt(preferenceCode, -1);
        if (versionCode > oldVersion) {

            // The version is saved before launching, so the page appears once per version even if
            // the launch is cut short. A lower or equal version never shows it again.
            pref.edit().putInt(preferenceCode, versionCode).commit();

            Intent intent = new Intent(context, HtmlViewerActivity.class);
            intent.putExtra(HTML_DOC_ID, rawHtmlDocId);
            context.startActivity(intent);
        }
    }

    /**
     * Show activity that contains an HTML file, if a newer version code of
     * the app is installed.
     * 
     * @param context
     * @param rawHtmlDocId The raw resource id of the HTML document
     * @param preferenceCode The preference key
     * @param versionCode Version code of the new version
     * @param requestCode request code when the activity finish
     * @return true if the activity will be launched
     */
    public static boolean showAsChangeLogActivity(Activity context, int rawHtmlDocId,
            String preferenceCode, int versionCode, int requestCode) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int oldVersion = pref.getInt(preferenceCode, -1);
        boolean shown = false;
        if (versionCode > oldVersion) {

            pref.edit().putInt(preferenceCode, versionCode).commit();

            Intent intent = new Intent(context, HtmlViewerActivity.class);
            intent.putExtra(HTML_DOC_ID, rawHtmlDocId);
            // Returns true only when the activity was started.
            context.startActivityForResult(intent, requestCode);
            shown = true;
        }
        return shown;
    }

    public static void showActivity(Context context, int rawHtmlDocId) {
        Intent intent = new Intent(context, HtmlViewerActivity.class);
        intent.putExtra(HTML_DOC_ID, rawHtmlDocId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page);

        Intent intent = getIntent();

        if (intent != null) {
            // A missing extra gives id 0. The resource read then fails and the page loads empty.
            mHtmlDocId = getIntent().getIntExtra(HTML_DOC_ID, 0);
        }
        WebView wv1 = (WebView) findViewById(R.id.webView1);
        // set ENCODING_TYPE
        wv1.getSettings().setDefaultTextEncodingName("utf-8");
        wv1.loadDataWithBaseURL("fake://not/needed", readRawFile(mHtmlDocId), "text/html", "utf-8",
                "");
    }

    /**
     * readLine drops line breaks, so lines are joined with no separator; for example, "a\nb"
     * becomes "ab". On any error, whatever was read so far is returned, which may be empty.
     */
    String readRawFile(int resId) {
        StringBuffer buff = new StringBuffer("");
        String line;
        try {
            InputStream s = getResources().openRawResource(resId);
            BufferedReader in = new BufferedReader(new InputStreamReader(s, Charset.forName("UTF-8")));
            while ((line = in.readLine()) != null) {
                buff.append(line);
            }
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return buff.toString();
    }

}
