package com.mivavan.common.quickactions;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One icon of a QuickAction row and what a tap on it does.
 */
public class ActionItem {
	private Drawable mIcon;
	private View.OnClickListener mListener;

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}
}
