package vn.bribevik.lib.widget.gesture;

/**
 * A view that items can be dragged from.
 */
public interface GestureSource {
}
