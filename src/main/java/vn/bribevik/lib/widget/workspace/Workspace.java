package vn.bribevik.lib.widget.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Shows one child screen at a time, screen 0 first. Removing the shown screen shows the next one
 * at the same index (ViewAnimator does this).
 */
public class Workspace extends ViewAnimator {

	public Workspace(Context context) {
		super(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentScreen(int index) {
		setDisplayedChild(index);
	}

	/** Screens change from code only; this workspace takes no swipe, so there is nothing more to do. */
	public void lockCurrentScreen() {
	}
}
