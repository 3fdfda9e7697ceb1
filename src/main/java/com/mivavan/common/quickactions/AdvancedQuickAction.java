package com.mivavan.common.quickactions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivavan.common.R;

/**
 * A popup showing the given content view, below the anchor it is shown at (above it when there is
 * no room below). A tap outside closes it.
 */
public class AdvancedQuickAction {
	private final PopupWindow mWindow;

	public AdvancedQuickAction(Activity activity, View content) {
		ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.advanced_quick_action, null);
		((ViewGroup) root.findViewById(R.id.containter)).addView(content);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Without a background the window ignores taps outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
