/*
 * Keeps the app locker's settings in one process-wide object created by getInstance. Most settings
 * are read and written through preference wrappers whose keys come from string resources, while
 * the security questions, answers and scan flag go to DataHelper's config store. It also builds
 * and saves the lock that guards the locker app itself, turning stored defaults into an App and
 * back; the lock method decides what the shared stored keys mean. Invisible mode ties one
 * preference to whether MainProfileListActivity is enabled and to which activity
 * getMainActivityClass returns. Public in-memory fields and mUnlockedCaches hold unlock state,
 * which background threads update per profile.
 */
package com.mivavan.applocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockInfo;
import com.mivavan.applocker.engine.model.LockMethod;
import com.mivavan.applocker.engine.model.Shared;
import com.mivavan.applocker.ui.activity.MainActivityWrapper;
import com.mivavan.applocker.ui.activity.MainProfileListActivity;
import com.mivavan.applocker.utils.DialogUtil;
import com.mivavan.applocker.utils.LockParser;
import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.common.utils.ComponentUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dalritro.ad.R;

/**
 * 
 * Singleton class holding configurations
 * 
 */
public class AppConfiguration {
    /**
     * Keys under which DataHelper stores the questions and answers; changing one of these strings
     * leaves values already saved under the old key unreachable.
     */
    public final static String ANSWER_1 = "answer_1";
    public final static String ANSWER_2 = "answwer_2";
    public final static String QUESTION_1 = "question_1";
    public final static String QUESTION_2 = "question_2";
    public final static String PREF_LAST_VERSION = "PREF_LAST_VERSION";
    private Context mContext;
    private static AppConfiguration mInstance = null;

    public static final int LOW_DENSITY = 51;
    public static final int MEDIUM_DENSITY = 52;
    public static final int HIGHT_DENSITY = 53;
    public static final int EXTRA_HIGHT_DENSITY = 54;

    public static final int SMALL_SCREEN = 61;
    public static final int MEDIUM_SCREEN = 62;
    public static final int LARGE_SCREEN = 63;
    public static final int EXTRA_LARGE_SCREEN = 64;

    /**
     * Click type codes; getClickType parses the stored text and returns SINGLE_CLICK when nothing
     * is stored.
     */
    public static final int SINGLE_CLICK = 101;
    public static final int LONG_CLICK = 202;

    private MCBooleanPreference mOnOffSliderActive;
    private MCBooleanPreference mLaunchApp;
    private MCBooleanPreference mQuesDefined;
    private MCBooleanPreference mUsingSecondQuestion;

    private MCBooleanPreference mIsLockerActive;
    private MCBooleanPreference mProfileMode;
    private MCBooleanPreference mIsConfigured;
    private MCBooleanPreference mInvisiblePattern;
    private MCStringPreference mWrongToClose;
    private MCStringPreference mRecoveryEmail;
    private MCStringPreference mClickType;
    private MCBooleanPreference mAutoUnlock;
    private MCBooleanPreference mShowWallpaper;
    private MCBooleanPreference mShowMultiProfileAppAlert;
    private MCBooleanPreference mInvisibleMode;
    private MCIntegerPreference mDefaultLockMethod;
    private MCStringPreference mDefaultLockContent;
    private MCIntegerPreference mDefaultLockContentExtra;
    private MCIntegerPreference mDefaultLockClickCount;
    private MCStringPreference mDefaultLockHint;

    private MCIntegerPreference mTextColor;
    private MCIntegerPreference mTextFont;
    private MCIntegerPreference mTextSize;
    private MCIntegerPreference mBackground;
    private MCStringPreference mPackageName;
    private MCIntegerPreference mTime;

    /**
     * Double-checked creation: only the first call's Context is kept, so every later call gets the
     * same object whatever context it passes. The second null check under the lock stops two
     * racing threads from each building an instance.
     */
    public static AppConfiguration getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppConfiguration.class) {
                if (mInstance == null)
                    mInstance = new AppConfiguration(context);
            }
        }

        return mInstance;
    }

    private AppConfiguration(Context context) {
        // Must be assigned first, because getString below reads mContext to resolve every
        // resource-based preference key.
        mContext = context;

        mIsLockerActive = new MCBooleanPreference(context, getString(R.string.PREF_KEY_LOCKER_IS_ACTIVE));
        mProfileMode = new MCBooleanPreference(context, getString(R.string.PREF_KEY_ADVANCED_MODE));
        mIsConfigured = new MCBooleanPreference(context, getString(R.string.PREF_KEY_CONFIGURED));
        mInvisiblePattern = new MCBooleanPreference(context, getString(R.string.PREF_KEY_INVISIBLE_PATTERN));

        mWrongToClose = new MCStringPreference(context, getString(R.string.PREF_KEY_WRONG_TO_CLOSE));
        mRecoveryEmail = new MCStringPreference(context, getString(R.string.PREF_KEY_RECOVERY_EMAIL));

        mClickType = new MCStringPreference(context, getString(R.string.PREF_KEY_CLICK_TYPE));
        mAutoUnlock = new MCBooleanPreference(context, getString(R.string.PREF_KEY_AUTO_UNLOCKED));
        mShowWallpaper = new MCBooleanPreference(context, getString(R.string.PREF_KEY_USE_WALLPAPER_AS_BG));
        mShowMultiProfileAppAlert = new MCBooleanPreference(context, getString(R.string.PREF_KEY_SHOW_MULTI_PROFILE_APP_DIALOG));
        mInvisibleMode = new MCBooleanPreference(context, getString(R.string.PREF_KEY_INVISIBLE_MODE));

        mDefaultLockMethod = new MCIntegerPreference(context, getString(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_METHOD));
        mDefaultLockContent = new MCStringPreference(context, getString(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_CONTENT));
        mDefaultLockContentExtra = new MCIntegerPreference(context, getString(R.string.PREF_KEY_LOCKER_DEFAULT_CONTENT_EXTRA));
        mDefaultLockClickCount = new MCIntegerPreference(context, getString(R.string.PREF_KEY_LOCKER_DEFAULT_CLICK_COUNT));
        mDefaultLockHint = new MCStringPreference(mContext, getString(R.string.PREF_KEY_LOCKER_DEFAULT_LOCK_HINT));
        mOnOffSliderActive = new MCBooleanPreference(mContext, getString(R.string.PREF_KEY_SLIDER_ACTIVE));

        // These wrappers receive a resource id or a literal key directly instead of a string
        // resolved through getString.
        mLaunchApp = new MCBooleanPreference(mContext, R.string.PREF_KEY_LAUNCH_PKG);
        mQuesDefined = new MCBooleanPreference(mContext, "key_questions_defined");
        mUsingSecondQuestion = new MCBooleanPreference(mContext, "using_second_question");

        mTextColor = new MCIntegerPreference(mContext, R.string.PREF_KEY_TEXT_COLOR);
        mTextFont = new MCIntegerPreference(mContext, R.string.PREF_KEY_TEXT_FONT);
        mTextSize = new MCIntegerPreference(mContext, R.string.PREF_KEY_TEXT_SIZE);
        mBackground = new MCIntegerPreference(mContext, R.string.PREF_KEY_TEXT_BACKROUND);
        mPackageName = new MCStringPreference(mContext, R.string.PREF_KEY_PACKAGE_NAME);
        mTime = new MCIntegerPreference(mContext, R.string.PREF_KEY_TIME);
    }

    public boolean isSliderActive() {
        return mOnOffSliderActive.getValue(true);
    }

    public boolean isLockerActive() {
        return mIsLockerActive.getValue(true);
    }

    /**
     * Reading has a side effect: when DataHelper reports no profiles, profile mode is stored as
     * true before it is read, so with an empty profile list this returns true whatever setMode
     * last wrote.
     */
    public boolean isProfileMode() {
        if (DataHelper.getInstance(mContext).isProfileEmpty()) {
            mProfileMode.setValue(true);
        }
        return mProfileMode.getValue(true);
    }

    public void setMode(boolean isMode) {
        mProfileMode.setValue(isMode);
    }

    public void setLockerStatus(boolean isActive) {
        mIsLockerActive.setValue(isActive);
    }

    /**
     * Questions and answers live in DataHelper's config store rather than in preferences, and each
     * getter reads back through getConfig with the same constant key.
     */
    public void setQuestion1(String question) {
        DataHelper.getInstance(mContext).saveConfig(QUESTION_1, question);
    }

    public String getQuestion1() {
        return DataHelper.getInstance(mContext).getConfig(QUESTION_1);
    }

    public void setQuestion2(String question) {
        DataHelper.getInstance(mContext).saveConfig(QUESTION_2, question);
    }

    public String getQuestion2() {
        return DataHelper.getInstance(mContext).getConfig(QUESTION_2);
    }

    public void setAnswer1(String anwser) {
        DataHelper.getInstance(mContext).saveConfig(ANSWER_1, anwser);
    }

    public String getAnswer1() {
        return DataHelper.getInstance(mContext).getConfig(ANSWER_1);
    }

    public void setAnswer2(String answer) {
        DataHelper.getInstance(mContext).saveConfig(ANSWER_2, answer);
    }

    public String getAnswer2() {
        return DataHelper.getInstance(mContext).getConfig(ANSWER_2);
    }

    /**
     * Stored as the text "1" or "0"; any other stored value, or none at all, reads as false.
     */
    public boolean isAppScan() {
        return "1".equals(DataHelper.getInstance(mContext).getConfig("APP_SCANNED"));
    }

    public void setAppScan(boolean isScan) {
        DataHelper.getInstance(mContext).saveConfig("APP_SCANNED", isScan ? "1" : "0");
    }

    public boolean isAppConfigured() {
        return mIsConfigured.getValue(true);
    }

    public void setConfigured(boolean configured) {
        mIsConfigured.setValue(configured);
    }

    public boolean isPatternInvisible() {
        return mInvisiblePattern.getValue(false);
    }

    /**
     * Starts from 3 and keeps it when the stored text does not parse; for example "5" gives 5,
     * while "abc" or an empty string gives 3.
     */
    public int getWrongToClose() {
        int value = 3;
        try {
            value = Integer.parseInt(mWrongToClose.getValue("3"));
        } catch (Throwable e) {
        }

        return value;
    }

    public String getRecoveryEmail() {
        return mRecoveryEmail.getValue("");
    }

    public void setRecoveryEmail(String email) {
        mRecoveryEmail.setValue(email);
    }

    /**
     * The default is the text of SINGLE_CLICK, so with nothing stored this returns 101; a stored
     * value must be numeric text, as written through setClickType.
     */
    public int getClickType() {
        return Integer.parseInt(mClickType.getValue(SINGLE_CLICK + ""));
    }

    public void setClickType(String value) {
        mClickType.setValue(value);
    }

    public boolean isAutoUnlock() {
        return mAutoUnlock.getValue(true);
    }

    public boolean isShowWallpaper() {
        return mShowWallpaper.getValue(false);
    }

    public boolean showMultiProfileAppAlert() {
        return mShowMultiProfileAppAlert.getValue(true);
    }

    public void setMultiProfileAppAlert(boolean value) {
        mShowMultiProfileAppAlert.setValue(value);
    }

    public boolean isInvisibleMode() {
        return mInvisibleMode.getValue(false);
    }

    /**
     * Persists the flag first, then toggles MainProfileListActivity through ComponentUtil:
     * disabled when invisible mode is turned on, enabled when it is turned off.
     */
    public void setInvisibleMode(boolean enable) {
        mInvisibleMode.setValue(enable);

        if (enable) {
            ComponentUtil.disableComponent(mContext, MainProfileListActivity.class);
        } else {
            ComponentUtil.enableComponent(mContext, MainProfileListActivity.class);
        }
    }

    public boolean isLaunchApp() {
        return mLaunchApp.getValue(false);
    }

    public void setLaunchApp(boolean isLaunchApp) {
        mLaunchApp.setValue(isLaunchApp);
    }

    public boolean isUsingSecondQuestion() {
        return mUsingSecondQuestion.getValue(true);
    }

    public void setUsingSecondQuestion(boolean isUsing) {
        mUsingSecondQuestion.setValue(isUsing);
    }

    public boolean isQuesdefined() {
        return mQuesDefined.getValue(false);
    }

    public void setQuesDefined(boolean isDefined) {
        mQuesDefined.setValue(isDefined);
    }

    /**
     * Follows the same flag as setInvisibleMode, returning the wrapper whenever
     * MainProfileListActivity has been disabled by it.
     */
    public Class<?> getMainActivityClass() {
        if (isInvisibleMode()) {
            return MainActivityWrapper.class;
        } else {
            return MainProfileListActivity.class;
        }
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Builds an App that describes the locker itself: this app's package and name, always locked,
     * ValidityPeriod 0, and lock settings from the default-lock preferences. The stored method
     * (default 1) is mapped by LockParser and selects which fields are filled. mDefaultLockContent
     * is one key shared by every method, holding a code, dial number, text or image path depending
     * on the method saved with it, so method and content must be written together, as
     * saveLockerLockInfo does.
     */
    public App getLockerLockInfo() {
        App app = new App();
        app.setPackage(mContext.getPackageName());
        app.setName(mContext.getString(R.string.app_name));

        Drawable icon = mContext.getApplicationInfo().loadIcon(mContext.getPackageManager());
        // Only a BitmapDrawable yields a Bitmap directly; any other drawable type leaves the App
        // without an icon.
        if (icon instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            app.setIcon(bitmap);
        }

        app.IsLocked = true;
        app.ValidityPeriod = 0;

        app.LockMethod = mDefaultLockMethod.getValue(1);
        switch (LockParser.fromInt(app.LockMethod)) {
            case PIN:
                // Each code-based method falls back to its own built-in content and matching hint
                // when nothing is stored.
                app.LockContent = mDefaultLockContent.getValue("888");
                app.LockHint = mDefaultLockHint.getValue("Default PIN is 888");
                break;
            case PASSWORD:
                app.LockContent = mDefaultLockContent.getValue("qaz");
                app.LockHint = mDefaultLockHint.getValue("Default password is qaz");
                break;
            case PATTERN:
                app.LockContent = mDefaultLockContent.getValue("1236");
                app.LockHint = mDefaultLockHint.getValue("Default pattern is 1236");
                break;
            case DIAL:
                app.DialNumber = mDefaultLockContent.getValue("123");
                break;
            case FORCE_CLOSE:
                // For the screen-style methods, LockContent carries the click count as text
                // (default "3") rather than a code.
                app.LockContent = String.valueOf(mDefaultLockClickCount.getValue(3));
                app.Time = mTime.getValue(0);
                break;
            case TEXT_SCREEN:
                app.LockContent = String.valueOf(mDefaultLockClickCount.getValue(3));
                // Text defaults to null when unset; colour falls back to the light_green resource,
                // with size 16, monospace font and black background as the other defaults.
                app.Text = mDefaultLockContent.getValue(null);
                app.TextColor = mTextColor.getValue(mContext.getResources().getColor(R.color.light_green));
                app.TextExtraInfo = mDefaultLockContentExtra.getValue(0);
                app.TextSize = mTextSize.getValue(16);
                app.TextFont = mTextFont.getValue(Shared.FONT.MONOSPACE);
                app.Background = mBackground.getValue(Shared.BACKGROUND.BLACK);
                app.Time = mTime.getValue(0);
                break;
            case IMAGE_SCREEN:
                app.LockContent = String.valueOf(mDefaultLockClickCount.getValue(3));
                app.ImagePath = mDefaultLockContent.getValue(null);
                app.ImageExtraInfo = mDefaultLockContentExtra.getValue(0);
                app.ImagePkg = mPackageName.getValue("");
                app.Time = mTime.getValue(0);
                break;
        }
        return app;
    }

    /**
     * Writes the method first, then only the keys that method uses, mirroring getLockerLockInfo;
     * keys the method does not use keep their earlier values.
     */
    public void saveLockerLockInfo(App app) {
        mDefaultLockMethod.setValue(app.LockMethod);
        switch (LockParser.fromInt(app.LockMethod)) {
            case PIN:
            case PASSWORD:
            case PATTERN:
                mDefaultLockContent.setValue(app.LockContent);
                mDefaultLockHint.setValue(app.LockHint);
                break;
            case DIAL:
                mDefaultLockContent.setValue(app.DialNumber);
                break;
            case FORCE_CLOSE:
                // LockContent must hold the click count as digits; unparseable text or null stores
                // 3, so "5" stores 5 and "" stores 3.
                try {
                    mDefaultLockClickCount.setValue(Integer.parseInt(app.LockContent));
                } catch (NumberFormatException e) {
                    mDefaultLockClickCount.setValue(3);
                }
                mTime.setValue(app.Time);
                break;
            case TEXT_SCREEN:
                try {
                    mDefaultLockClickCount.setValue(Integer.parseInt(app.LockContent));
                } catch (NumberFormatException e) {
                    mDefaultLockClickCount.setValue(3);
                }
                // Overwrites the shared content key with the text, replacing any code stored there
                // for another method.
                mDefaultLockContent.setValue(app.Text);

                mTextColor.setValue(app.TextColor);
                mDefaultLockContentExtra.setValue(app.TextExtraInfo);
                mTextFont.setValue(app.TextFont);
                mTextSize.setValue(app.TextSize);
                mBackground.setValue(app.Background);
                mTime.setValue(app.Time);
                break;
            case IMAGE_SCREEN:
                try {
                    mDefaultLockClickCount.setValue(Integer.parseInt(app.LockContent));
                } catch (NumberFormatException e) {
                    mDefaultLockClickCount.setValue(3);
                }
                mPackageName.setValue(app.ImagePkg);

                mDefaultLockContent.setValue(app.ImagePath);
                mDefaultLockContentExtra.setValue(app.ImageExtraInfo);
                mTime.setValue(app.Time);
                break;
        }
    }

    /**
     * True only when the stored default method (default 1) equals DIAL's integer code.
     */
    public boolean isInvisibleModeValid() {
        return mDefaultLockMethod.getValue(1) == LockParser.parseToInt(LockMethod.DIAL);
    }

    /**
     * When invisible mode is on but the locker's lock is not DIAL, turns invisible mode off and
     * shows a dialog built on the given context; otherwise nothing happens.
     */
    public void checkInvisibleMode(Context context) {
        if (isInvisibleMode() && !isInvisibleModeValid()) {
            setInvisibleMode(false);
            DialogUtil.showMessage(context, context.getString(R.string.invisible_mode), context.getString(R.string.invisible_mode_auto_off));
        }
    }

    /**
     * In-memory unlock and launch state shared through the singleton. None of it is written to
     * preferences, so it starts from these values each time the process starts.
     */
    public boolean mResetToDefault = true;
    public int mWGProfileId = 1;
    public boolean mWithDial = false;

    public boolean mHasUnLock = false;
    public Long mLastUnlock = -1L;
    public String mLastUnlockPkg = null;
    public int mLastUnlockMethod = 0;
    public String mLastResumingPkg = null;
    public String mCurrentUnLockPkg = null;
    /**
     * Keyed by package name. clearUnlockedCache removes entries by info.mPkg, so each key must
     * equal its entry's mPkg. Each call locks the map, as do the background updates below.
     */
    public Map<String, LockInfo> mUnlockedCaches = Collections.synchronizedMap(new HashMap<String, LockInfo>());
    public String mLaunchedPkg = null;
    public boolean mUnlock;

    /**
     * Selectors for updateUnlockedCache: UPDATE_TIME copies mTime, UPDATE_VALIDITY copies
     * mValidity, and any other value changes nothing.
     */
    public static int UPDATE_TIME = 1;
    public static int UPDATE_VALIDITY = 2;

    /**
     * Copies one field from li onto every cached entry that has li's profile id. Keys are
     * snapshotted on the caller's thread and the update runs on a new thread holding the map's
     * lock, so it can finish after this method returns. An empty map starts no thread.
     */
    public void updateUnlockedCache(final LockInfo li, final int type) {
        if (!mUnlockedCaches.isEmpty()) {
            // The one-element seed array is filled in place when the map has exactly one key; with
            // more keys, toArray allocates a new array of the right size.
            String[] keyList = { "" };
            keyList = mUnlockedCaches.keySet().toArray(keyList);
            final String[] keys = keyList;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mUnlockedCaches) {
                        for (int i = 0; i < keys.length; i++) {
                            // Entries removed since the snapshot come back null and are skipped.
                            LockInfo info = mUnlockedCaches.get(keys[i]);
                            if (info != null && info.mProfileId == li.mProfileId) {
                                if (UPDATE_TIME == type) {
                                    info.mTime = li.mTime;
                                } else if (UPDATE_VALIDITY == type) {
                                    info.mValidity = li.mValidity;
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Drops, on a background thread, every cached entry whose profile id equals pid. Callers may
     * still see those entries until that thread takes the lock and finishes.
     */
    public void clearUnlockedCache(final int pid) {
        if (!mUnlockedCaches.isEmpty()) {
            String[] keyList = { "" };
            keyList = mUnlockedCaches.keySet().toArray(keyList);
            final String[] keys = keyList;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mUnlockedCaches) {
                        for (int i = 0; i < keys.length; i++) {
                            LockInfo info = mUnlockedCaches.get(keys[i]);
                            if (info != null && info.mProfileId == pid) {
                                // The loop walks the copied key array, not the map, so removing
                                // entries here does not disturb the iteration.
                                mUnlockedCaches.remove(info.mPkg);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Removes one package's cached unlock entry on the calling thread; an unknown package changes
     * nothing.
     */
    public void removeApp(String packageName) {
        if (!mUnlockedCaches.isEmpty()) {
            if (mUnlockedCaches.containsKey(packageName) && mUnlockedCaches.containsKey(packageName)) {
                mUnlockedCaches.remove(packageName);
            }
        }
    }
}
