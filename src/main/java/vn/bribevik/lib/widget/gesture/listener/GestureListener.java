package vn.bribevik.lib.widget.gesture.listener;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;

/**
 * Told when an item from source is dropped on target at (x, y).
 */
public interface GestureListener {
	void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target);

	public static class LazyGestureListener implements GestureListener {
		public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
		}
	}
}
