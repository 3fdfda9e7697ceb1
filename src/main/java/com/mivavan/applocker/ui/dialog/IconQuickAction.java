/*
 * Shows a quick-action strip of icons anchored to a view and hands the chosen icon to a listener
 * as a Bitmap. Bitmaps supplied by the caller come first, followed by the built-in drawable set.
 * Every item closes the strip before calling the listener.
 */
package com.mivavan.applocker.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.mivavan.common.quickactions.ActionItem;
import com.mivavan.common.quickactions.QuickAction;

import org.dalritro.ad.R;

public class IconQuickAction {
	private static Integer[] mThumbIds = { R.drawable.icon_friend,
		R.drawable.icon_sun, R.drawable.icon_star, R.drawable.icon_heart,
		R.drawable.icon_house, R.drawable.icon_car,
		R.drawable.icon_ball,
		R.drawable.icon_leaf, R.drawable.icon_flower };

	public static interface OnIconSelectedListener {
		void onSelect(Bitmap icon);
	}

	public static void showIconQuickAction(Context context, View anchor,
			OnIconSelectedListener listener) {
		// The cast passes a null array rather than an array holding one null element, so the null
		// check below skips the extra icons entirely.
		showIconQuickAction(context, anchor, listener, (Bitmap[]) null);
	}

	public static void showIconQuickAction(final Context context, View anchor,
			final OnIconSelectedListener listener, Bitmap... moreIcons) {

		final QuickAction quickAction = new QuickAction(anchor);
		if (moreIcons != null) {
			for (final Bitmap bitmap : moreIcons) {
				ActionItem action = new ActionItem();
				action.setIcon(new BitmapDrawable(bitmap));
				action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quickAction.dismiss();
						listener.onSelect(bitmap);
					}
				});
				quickAction.addActionItem(action);
			}
		}

		// Built-in icons are shown from their drawables and turned into a Bitmap only when tapped.
		for (Integer id : mThumbIds) {
			final int resId = id;
			ActionItem action = new ActionItem();
			action.setIcon(context.getResources().getDrawable(resId));
			action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quickAction.dismiss();
					// Each tap decodes the resource again, so every selection hands over a new
					// Bitmap.
					listener.onSelect(BitmapFactory.decodeResource(context.getResources(), resId));
				}
			});
			quickAction.addActionItem(action);
		}

		quickAction.show();
	}
}
