package com.mivavan.common.quickactions;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mivavan.common.R;

/**
 * A popup holding a row of icons (ActionItems), shown below its anchor view, or above it when there
 * is no room below. A tap outside closes it.
 */
public class QuickAction {
	private final View mAnchor;
	private final PopupWindow mWindow;
	private final ViewGroup mTrack;
	private final LayoutInflater mInflater;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mInflater = LayoutInflater.from(anchor.getContext());
		View root = mInflater.inflate(R.layout.quick_action, null);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Without a background the window ignores taps outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View item = mInflater.inflate(R.layout.action_item, mTrack, false);
		((ImageView) item.findViewById(R.id.action_icon)).setImageDrawable(action.getIcon());
		item.setOnClickListener(action.getOnClickListener());
		mTrack.addView(item);
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
