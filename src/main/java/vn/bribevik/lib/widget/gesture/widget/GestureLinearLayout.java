/*
 * Receives drops but starts none. An observer calls onDrop with coordinates relative to this
 * layout, and the call goes on to the listener with this layout named as the target. When no
 * listener is set, the drop is ignored and nothing else happens.
 */
package vn.bribevik.lib.widget.gesture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;

/**
 * A LinearLayout that takes dropped items and tells its listener.
 */
public class GestureLinearLayout extends LinearLayout implements GestureTarget {
	private GestureListener mListener;

	public GestureLinearLayout(Context context) {
		super(context);
	}

	public GestureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureListener(GestureListener listener) {
		mListener = listener;
	}

	public void onDrop(GestureSource source, int x, int y, GestureArgs args) {
		if (mListener != null)
			mListener.onGestureExcute(source, x, y, args, this);
	}
}
