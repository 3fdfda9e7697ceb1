package vn.bribevik.lib.widget.gesture;

/**
 * What a drag carries from its source to its target.
 */
public interface GestureArgs {
}
