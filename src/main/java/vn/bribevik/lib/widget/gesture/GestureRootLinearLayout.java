/*
 * A LinearLayout that hands its canvas to a DragDropObverser after drawing its children, so what
 * the observer draws lands on top of them. setGestureObserver also gives the observer this layout
 * as its root.
 */
package vn.bribevik.lib.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import vn.bribevik.lib.widget.gesture.dragdrop.DragDropObverser;

/**
 * The layout over which a dragged item is drawn.
 */
public class GestureRootLinearLayout extends LinearLayout {
	private DragDropObverser mObserver;

	public GestureRootLinearLayout(Context context) {
		super(context);
	}

	public GestureRootLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureObserver(DragDropObverser observer) {
		mObserver = observer;
		observer.setRoot(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Until an observer is set, the layout draws as a plain LinearLayout.
		if (mObserver != null)
			mObserver.draw(canvas, this);
	}
}
