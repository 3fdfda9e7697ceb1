/*
 * The grid records the raw screen position of every touch, so its long-press handler can start a
 * drag on the shared observer at the finger's position. While the observer is dragging, move
 * events reposition the dragged image and are consumed, and up or cancel end the drag. As a
 * target, drops passed in by the observer go to the listener with this grid named as the target.
 * Both the observer and the listener are optional. Without an observer, long presses are not
 * consumed and go on to the grid's normal handling.
 */
package vn.bribevik.lib.widget.gesture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.dragdrop.AdapterItemDragArgs;
import vn.bribevik.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;

/**
 * A GridView whose items are picked up by a long press and dragged with the finger; it also
 * takes items dropped on it and tells its listener.
 */
public class GestureGridView extends GridView implements GestureSource, GestureTarget {
	private DragDropObverser mObserver;
	private GestureListener mListener;
	/**
	 * Raw screen coordinates of the latest touch event, kept because the long-click callback
	 * receives no coordinates.
	 */
	private int mRawX, mRawY;

	public GestureGridView(Context context) {
		this(context, null);
	}

	public GestureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mObserver == null)
					return false;
				// Passes the pressed item view so the observer can snapshot it, and wraps the
				// adapter's item at that position as the drag payload.
				mObserver.startDrag(GestureGridView.this, view, new AdapterItemDragArgs(getItemAtPosition(position)),
						mRawX, mRawY);
				return true;
			}
		});
	}

	public void setGestureObserver(DragDropObverser observer) {
		mObserver = observer;
	}

	public void setGestureListener(GestureListener listener) {
		mListener = listener;
	}

	public void onDrop(GestureSource source, int x, int y, GestureArgs args) {
		if (mListener != null)
			mListener.onGestureExcute(source, x, y, args, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Recorded before the drag check, so a long press that fires during this gesture starts
		// from the latest finger position.
		mRawX = (int) ev.getRawX();
		mRawY = (int) ev.getRawY();
		if (mObserver != null && mObserver.isDragging()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mObserver.moveTo(mRawX, mRawY);
				return true;
			case MotionEvent.ACTION_UP:
				// Unlike a move, up and cancel are not consumed after ending the drag; the event
				// still reaches the grid's own handling below.
				mObserver.drop(mRawX, mRawY);
				break;
			case MotionEvent.ACTION_CANCEL:
				mObserver.cancel();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
