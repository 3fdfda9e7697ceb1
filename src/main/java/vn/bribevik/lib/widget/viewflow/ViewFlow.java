/*
 * Lays out each adapter view as a full-width page in one horizontal row and shows one page at a
 * time by scrolling the group itself. setAdapter builds the pages, and onMeasure and onLayout size
 * them and place them at multiples of the width. The touch methods drag the scroll position, then
 * snapTo settles on a page through the Scroller, which computeScroll steps on each frame. mCurrent
 * is the page shown, and the optional indicator is told about it whenever it is set.
 */
package vn.bribevik.lib.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Pages from an adapter, side by side; a sideways swipe moves to the next or previous page.
 */
public class ViewFlow extends ViewGroup {
	private final Scroller mScroller;
	private final int mTouchSlop;
	private CircleFlowIndicator mIndicator;
	private int mCurrent;
	private float mDownX;
	private int mDownScroll;
	private boolean mDragging;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		// Each view is built with no recycled view, and all pages stay attached at once.
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		mCurrent = 0;
		scrollTo(0, 0);
		if (mIndicator != null)
			mIndicator.update(getChildCount(), mCurrent);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator must be non-null; it gets the page count at once, which is 0 before
		// setAdapter.
		indicator.update(getChildCount(), mCurrent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly this group's width, and the tallest child sets the height:
		// children of 200 and 300 px give 300 unless the spec limits it.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// Re-aligning only when no snap is running keeps a layout pass from cutting an animation
		// short.
		if (mScroller.isFinished())
			scrollTo(mCurrent * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownScroll = getScrollX();
			// A down during a running snap is claimed at once, so the user can catch the moving
			// pages.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a sideways move beyond the touch slop claims the gesture; smaller moves leave
			// the touch to the child.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap, so the drag starts from where the pages are now.
			mScroller.forceFinished(true);
			mDownX = ev.getX();
			mDownScroll = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped to the first and last page: 3 pages of 480 px give a max of 960, and moving
			// 100 px left from scroll 480 gives 580.
			scrollTo(Math.max(0, Math.min(max, mDownScroll + (int) (mDownX - ev.getX()))), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// a swipe over a quarter of the width turns the page
			float moved = getScrollX() - mCurrent * getWidth();
			int page = mCurrent;
			// With width 480 the threshold is 120: scroll 610 from page 1 gives moved 130, so page
			// 2.
			if (moved > getWidth() / 4)
				page++;
			else if (moved < -getWidth() / 4)
				page--;
			// Clamped, so a swipe past either end snaps back; with no children max(0, -1) gives 0.
			snapTo(Math.max(0, Math.min(getChildCount() - 1, page)));
			break;
		}
		return true;
	}

	private void snapTo(int page) {
		mCurrent = page;
		mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		// The redraw makes the framework call computeScroll, which applies the first step.
		invalidate();
		if (mIndicator != null)
			mIndicator.update(getChildCount(), mCurrent);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Asks for another frame until the scroller reports it is done.
			postInvalidate();
		}
	}
}
