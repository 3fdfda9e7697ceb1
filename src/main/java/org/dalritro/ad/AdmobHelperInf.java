package org.dalritro.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What AdUtil needs of the ad helper, which it loads by name (org.dalritro.ad.AdmobHelper).
 */
public interface AdmobHelperInf {
	boolean hasAds();
	
	void setup(Activity activity, ViewGroup container, String adId, boolean requestAd);
	
	void onDestroy();
}
