/*
 * Fronts an optional ad helper kept in one static field, which is created by reflection on the
 * first call to hasAd or setup. Each of those entry points catches every Throwable, so when the
 * helper class is absent or fails, the field stays null and hasAd returns false. destroy never
 * creates the helper, and remove only hides the container view without calling the helper.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdUtil {
	private static AdmobHelperInf ad = null;
	
	public static boolean hasAd() {
		try {
			if (ad == null) {
				// Creation is retried on each call while the field is null, so a missing class is
				// looked up again every time.
				init();
			}
			
			if (ad != null) return ad.hasAds();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}
	
	// Loaded reflectively so builds without the ad helper still work
	private static void init() {
		try {
			ad = (AdmobHelperInf) Class.forName("org.dalritro.ad.AdmobHelper").newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}
	
	public static void setup(Activity context, int containerId) {
		// The container is found by id, and an ad request is always made.
		setup(context, (ViewGroup) context.findViewById(containerId), true);
	}
	
	public static void remove(Activity context, int containerId) {
		View v = context.findViewById(containerId);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	public static void setup(Activity context, ViewGroup container, boolean isRequestAd) {
		try {
			if (ad == null) {
				init();
			}
			
			if (ad != null) {
				String adId = context.getString(R.string.ad_id);
				ad.setup(context, container, adId, isRequestAd);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void destroy() {
		try {
			if (ad != null) {
				ad.onDestroy();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
}
