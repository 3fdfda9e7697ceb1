package vn.bribevik.lib.widget.gesture.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;

/**
 * Follows one drag at a time: an image of the picked item goes with the finger over the root
 * view, and letting go over a registered target hands the item to that target.
 */
public class DragDropObverser {
	private final ArrayList<GestureTarget> mTargets = new ArrayList<GestureTarget>();
	private View mRoot;
	private GestureSource mSource;
	private GestureArgs mArgs;
	private Bitmap mImage;
	private int mRawX, mRawY;

	public DragDropObverser(Context context) {
	}

	public void addDroppable(GestureTarget target) {
		mTargets.add(target);
	}

	public void setRoot(View root) {
		mRoot = root;
	}

	public boolean isDragging() {
		return mSource != null;
	}

	public void startDrag(GestureSource source, View item, GestureArgs args, int rawX, int rawY) {
		mSource = source;
		mArgs = args;
		mImage = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()),
				Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mImage));
		moveTo(rawX, rawY);
	}

	public void moveTo(int rawX, int rawY) {
		mRawX = rawX;
		mRawY = rawY;
		if (mRoot != null)
			mRoot.invalidate();
	}

	public void cancel() {
		mSource = null;
		mArgs = null;
		mImage = null;
		if (mRoot != null)
			mRoot.invalidate();
	}

	public void drop(int rawX, int rawY) {
		GestureSource source = mSource;
		GestureArgs args = mArgs;
		cancel();
		int[] at = new int[2];
		for (GestureTarget target : mTargets) {
			View v = (View) target;
			v.getLocationOnScreen(at);
			if (v.isShown() && rawX >= at[0] && rawX < at[0] + v.getWidth() && rawY >= at[1]
					&& rawY < at[1] + v.getHeight()) {
				target.onDrop(source, rawX - at[0], rawY - at[1], args);
				return;
			}
		}
	}

	/** Draws the dragged item centred under the finger; the root calls this after its children. */
	public void draw(Canvas canvas, View root) {
		if (mImage == null)
			return;
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		canvas.drawBitmap(mImage, mRawX - at[0] - mImage.getWidth() / 2, mRawY - at[1] - mImage.getHeight() / 2,
				null);
	}
}
