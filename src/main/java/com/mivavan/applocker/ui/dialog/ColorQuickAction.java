/*
 * Pops up a quick-action strip of colour swatches anchored to a view and reports the chosen swatch
 * to a listener. Each thumb drawable is paired by index with a colour resource, and one action
 * item is built per thumb, each closing the strip after reporting.
 */
package com.mivavan.applocker.ui.dialog;

import android.content.Context;
import android.view.View;

import com.mivavan.common.quickactions.ActionItem;
import com.mivavan.common.quickactions.QuickAction;

import org.dalritro.ad.R;

public class ColorQuickAction {
	public static interface OnColorSelectedListener {
		void OnSelected(int thumb, int color);
	}

	private static Integer[] mColorThumbs = { R.drawable.color_aqua,
			R.drawable.color_blue, R.drawable.color_fuchsia,
			R.drawable.color_green, R.drawable.color_orange,
			R.drawable.color_red, R.drawable.color_violet,
			R.drawable.color_yellow, R.drawable.color_black,
			R.drawable.color_gray, R.drawable.color_white };
	/**
	 * mColorValues[i] is the colour for mColorThumbs[i], so both arrays must keep the same order
	 * and length because the loop runs over the thumbs' length.
	 */
	private static Integer[] mColorValues = { R.color.aqua, R.color.blue,
			R.color.fuchsia, R.color.light_green, R.color.orange, R.color.red,
			R.color.purple, R.color.yellow, R.color.black, R.color.gray,
			R.color.white };

	public static void showColorQuickAction(Context context, View anchor,
			final OnColorSelectedListener listener) {

		final QuickAction quickAction = new QuickAction(anchor);
		for (int i = 0; i < mColorThumbs.length; i++) {
			final int resId = mColorThumbs[i];
			// A final copy of the loop index is captured by the click listener, so a tap on the
			// third swatch reports color_fuchsia with R.color.fuchsia.
			final int index = i;
			ActionItem action = new ActionItem();
			action.setIcon(context.getResources().getDrawable(resId));
			action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener receives resource ids, not resolved colour values.
					listener.OnSelected(mColorThumbs[index], mColorValues[index]);
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(action);
		}

		quickAction.show();
	}
}
