/*
 * Shows a text screen over a locked app that unlocks through a hidden tap sequence. Tapping the
 * second text view the configured number of times unlocks; tapping the main text resets that count
 * and records a failed try. onCreate picks the window theme and text styling from the App passed
 * in the intent. onResume reveals the message through an AsyncTask and, when a time limit is set,
 * starts a timer after which the hidden taps stop working. In preview mode no taps are handled and
 * back just finishes.
 */
package com.mivavan.applocker.ui.activity.unlockactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Shared;
import com.mivavan.applocker.theme.AppLockerThemeManager;
import com.mivavan.applocker.theme.CommonTheme;
import com.mivavan.applocker.utils.L;
import com.mivavan.common.utils.LocaleUtil;

import java.util.Date;

import org.dalritro.ad.R;

public class TextUnlockActivity extends UnlockActivity implements
        View.OnClickListener {

    private TextView mTextView;
    /**
     * The number of times that user has attempted the lock input
     */
    private int mTryCount = 0;

    /**
     * Preview flag read from "_pm"; when true it turns off click handling and the countdown, and
     * makes back finish the screen.
     */
    private Boolean mPreview;

    /**
     * The App and the preview flag travel as the "_app" and "_pm" extras, which onCreate reads
     * back.
     */
    public static void startActivity(final Activity caller, App app,
            boolean preview) {
        Intent intent = new Intent(caller, TextUnlockActivity.class);
        intent.putExtra("_pm", preview);
        intent.putExtra("_app", app);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mApp = getIntent().getParcelableExtra("_app");
        // The theme is set before super.onCreate and setContentView so that it applies; other
        // Background values keep the default theme.
        if (mApp.Background == Shared.BACKGROUND.USE_WP) {
            setTheme(android.R.style.Theme_Wallpaper);
        } else if (mApp.Background == Shared.BACKGROUND.WHITE) {
            setTheme(android.R.style.Theme_Light);
        }
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);

        setContentView(R.layout.activity_text_screen_unlock);

        mPreview = getIntent().getBooleanExtra("_pm", false);

        L.e(mApp.LockContent);

        mTextView = (TextView) findViewById(R.id.text_view1);

        // No click handling while previewing
        if (!mPreview) {
            findViewById(R.id.text_view2).setOnClickListener(this);
            mTextView.setOnClickListener(this);
        }

        mTextView.setTextColor(mApp.TextColor);

        // Set Font and Size
        mTextView.setTypeface(Shared.getFont(mApp.TextFont));
        mTextView.setTextSize(mApp.TextSize);

        // Orientation is judged by comparing display width and height: a 720x1280 display uses the
        // portrait background, and a square display uses the landscape one. The background is
        // applied only when a theme is in use and a CommonTheme was found.
        if (mApp.Background == Shared.BACKGROUND.USE_THEME_BG) {
            AppLockerThemeManager m = AppLockerThemeManager
                    .getInstance(getApplicationContext());
            CommonTheme theme = (CommonTheme) m
                    .getChosenTheme(CommonTheme.class);
            if (m.isUsingTheme() && theme != null) {
                Display d = getWindowManager().getDefaultDisplay();
                int width = d.getWidth();
                int height = d.getHeight();
                Drawable drawable = null;
                if (width < height) {
                    drawable = theme.getPortraitBackground();
                } else {
                    drawable = theme.getLandscapeBackground();
                }
                findViewById(R.id.parent).setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is rebuilt on every resume so that #date# shows the current date.
        final String text = getMessage(mApp);

        // A new task starts on each resume; publishProgress hands the partial text to
        // onProgressUpdate, which sets it on the UI thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onProgressUpdate(final String... values) {
                super.onProgressUpdate(values);
                mTextView.setText(values[0]);
            }

            @Override
            protected String doInBackground(final String... params) {
                final String s = params[0];
                if (s != null) {
                    // A value of 1 reveals one more line each second: "Hi\nBye" shows "Hi\n"
                    // first, then "Hi\nBye\n". Any other value waits one second and then shows the
                    // whole text.
                    if (mApp.TextExtraInfo == 1) {
                        final String[] array = s.split("\n");
                        final StringBuffer buff = new StringBuffer();
                        for (final String a : array) {
                            buff.append(a).append("\n");
                            publishProgress(buff.toString());
                            try {
                                Thread.sleep(1000);
                            } catch (final InterruptedException e) {
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                        }
                        publishProgress(s);
                    }
                }
                return null;
            }

        }.execute(text);

        // Time is in seconds; a value of 0 or 1 starts no timer.
        if ((mApp.Time > 1) && !mPreview) {
            startCountDown(mApp.Time);
        }

    }

    /**
     * Uses the text_template string when Text is empty, then replaces the #app_name#, #package#
     * and #date# placeholders.
     */
    private String getMessage(final App app) {
        String message = app.Text;
        // Load default message if it's needed
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.text_template);
        }
        if (message != null) {
            message = message.replace("#app_name#", app.getName());
            message = message.replace("#package#", app.getPackage());
            message = message.replace("#date#", DateFormat
                    .getLongDateFormat(this).format(new Date(System
                            .currentTimeMillis())));
        }
        return message;
    }

    @Override
    public void onBackPressed() {
        if (mPreview) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.text_view2) {
            mClickCount++;
            // LockContent holds the required tap count as a decimal string, and Integer.parseInt
            // throws if it is not one. With "3", the third tap unlocks.
            if (mClickCount >= Integer.parseInt(mApp.LockContent)) {
                unlock(mApp);
                finish();
            }
        } else if (v.getId() == R.id.text_view1) {
            // Tapping the main text resets progress, so the hidden taps must come without
            // interruption; mTryCount keeps growing across resets and is passed to
            // checkLaunchLauncher.
            mClickCount = 0;
            mTryCount++;
            checkLaunchLauncher(mTryCount, mApp);
        }
    }

    private void startCountDown(final int time) {
        final int timeInMili = time * 1000;
        // For time 5, the timer runs 5000 ms with a 3000 ms tick; onTick does nothing, so only
        // onFinish matters.
        final int tick = Math.max(time - 2, 1) * 1000;
        new CountDownTimer(timeInMili, tick) {

            @Override
            public void onFinish() {
                // Once time runs out, taps on text_view2 no longer count toward unlocking, while
                // taps on the main text still count as tries.
                findViewById(R.id.text_view2).setOnClickListener(null);
            }

            @Override
            public void onTick(final long millisUntilFinished) {

            }

        }.start();
    }

    /**
     * Number of taps on text_view2 since the last reset.
     */
    long mClickCount = 0;
}
