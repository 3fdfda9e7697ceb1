package vn.bribevik.lib.widget.gesture;

/**
 * A view that dragged items can be dropped on; x and y are in the target's own coordinates.
 */
public interface GestureTarget {
	void onDrop(GestureSource source, int x, int y, GestureArgs args);
}
