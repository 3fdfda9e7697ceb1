package com.mivavan.applocker;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * The app keeps its singletons in static fields for the life of the process, while Robolectric gives
 * each test a new Application in the same JVM. Tests call reset() in @After so the next test's
 * Application builds them anew.
 */
public final class Singletons {
    private static final String[][] FIELDS = {
            {"com.mivavan.applocker.engine.database.DataHelper", "mDbHelper"},
            {"com.mivavan.applocker.engine.service.LockHandler", "mInstance"},
            {"com.mivavan.applocker.engine.service.ActivityWatcher", "mInstance"},
            {"com.mivavan.applocker.AppCache", "instance"},
            {"com.mivavan.applocker.AppConfiguration", "mInstance"},
            {"com.mivavan.applocker.theme.AppLockerThemeManager", "mInstance"},
            {"org.dalritro.ad.AdUtil", "ad"},
    };

    public static void reset() throws Exception {
        Field data = Class.forName(FIELDS[0][0]).getDeclaredField("mData");
        data.setAccessible(true);
        for (String[] field : FIELDS) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            if (f.get(null) != null && field[1].equals("mDbHelper"))
                ((SQLiteDatabase) data.get(f.get(null))).close();
            f.set(null, null);
        }
        Field started = Class.forName("com.mivavan.applocker.engine.service.AppLockerService")
                .getDeclaredField("isStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        AppCache.ActivatedProfileAmount = 0;
    }
}
