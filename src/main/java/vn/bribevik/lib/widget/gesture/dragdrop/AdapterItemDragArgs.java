/*
 * Wraps one adapter item so a drag can carry it from its source to whichever target receives the
 * drop.
 */
package vn.bribevik.lib.widget.gesture.dragdrop;

import vn.bribevik.lib.widget.gesture.GestureArgs;

/**
 * Carries the dragged adapter item.
 */
public class AdapterItemDragArgs implements GestureArgs {
	private final Object mObject;

	public AdapterItemDragArgs(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}
