/*
 * Draws mCount dots in a centred row, filling the one at mCurrent and outlining the rest. update,
 * reachable only within this package, sets both values and redraws. The height follows the radius
 * and the width comes from the parent.
 */
package vn.bribevik.lib.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page of a ViewFlow; the current page's dot is filled.
 */
public class CircleFlowIndicator extends View {
	private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius = 4;
	private int mCount;
	private int mCurrent;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActive.setColor(0xff33b5e5);
		mInactive.setColor(Color.GRAY);
		mInactive.setStyle(Paint.Style.STROKE);
		mInactive.setStrokeWidth(2);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	void update(int count, int current) {
		mCount = count;
		// A current index outside 0..count-1 leaves every dot outlined.
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Diameter plus 4 pixels plus padding; a radius of 4 gives 12 before padding.
		int height = (int) (2 * mRadius + 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres are four radii apart, and the first is offset so the whole row is centred; width
		// 100, three dots and radius 4 give step 16 and dots at 34, 50 and 66.
		float step = 4 * mRadius;
		float x = (getWidth() - step * (mCount - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++)
			canvas.drawCircle(x + i * step, y, mRadius - 1, i == mCurrent ? mActive : mInactive);
	}
}
