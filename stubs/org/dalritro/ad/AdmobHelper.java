// Stand-in for the ad SDK helper (an AdMob banner), which is not rebuilt here. AdUtil loads this
// class by name; it puts a plain placeholder banner into the container.
package org.dalritro.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdmobHelper implements AdmobHelperInf {
	private TextView mBanner;
	
	@Override
	public boolean hasAds() {
		return true;
	}
	
	@Override
	public void setup(Activity activity, ViewGroup container, String adId, boolean requestAd) {
		onDestroy();
		mBanner = new TextView(activity);
		mBanner.setText("Ad");
		mBanner.setGravity(Gravity.CENTER);
		mBanner.setTextColor(Color.BLACK);
		mBanner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x80));
		mBanner.setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		container.addView(mBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onDestroy() {
		if (mBanner != null && mBanner.getParent() != null) {
			((ViewGroup) mBanner.getParent()).removeView(mBanner);
		}
	}
}
