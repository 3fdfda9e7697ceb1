package com.mivavan.applocker.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.mivavan.applocker.AppCache;
import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.engine.database.DataHelper;
import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.Profile;

import java.io.FileOutputStream;

import org.dalritro.ad.R;

/** The state after a first run, made through the app's own code as AppScanActivity does. */
final class Screens {

    /** Scans three apps, stores the "Default" profile holding the first one, and marks the scan done. */
    static Profile firstRun(Context c) {
        DataHelper helper = DataHelper.getInstance(c);
        App mail = app("com.example.mail", "Mail");
        App maps = app("com.example.maps", "Maps");
        helper.insertApplication(mail);
        helper.insertApplication(maps);
        helper.insertApplication(app("com.example.notes", "Notes"));
        Profile profile = new Profile(c.getString(R.string.def_PIN_content),
                c.getString(R.string.def_PIN_hint_content), c.getString(R.string.def_pass_content),
                c.getString(R.string.def_pass_hint_content), c.getString(R.string.def_pattern_content),
                c.getString(R.string.def_pattern_hint_content), c.getString(R.string.def_dial_number));
        profile.setName("Default");
        profile.setIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.icon_app));
        profile.setIsActivated(true);
        profile.setId((int) helper.insertProfile(profile));
        helper.addApplicationIntoProfile(profile, helper.getApp("com.example.mail"));
        AppConfiguration.getInstance(c).setAppScan(true);
        // The cache was built when the Application started, before the profile existed; the app's
        // next start loads it with the profile.
        AppCache.getInstance(c).loadData();
        return helper.getProfile(profile.getId());
    }

    private static App app(String pkg, String name) {
        App a = new App();
        a.setPackage(pkg);
        a.setName(name);
        a.setVersion("1.0");
        return a;
    }

    /** Saves the screen under target/ for a look. */
    static void png(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
