/*
 * Draws filled pie wedges over an image for time ranges on a 12-hour dial, showing either the
 * morning or the afternoon half of a 24-hour day. setIsAM picks the half and must be called before
 * addTime or setTime, because ranges are clipped and shifted when they are added, not when drawn.
 * setTime replaces the stored ranges and addTime appends one. onDraw fits a square into the view
 * once per size change and draws each stored range as a clockwise wedge starting from 12 o'clock.
 */
package vn.bribevik.lib.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class TimeArc extends ImageView {
	private RectF mRect = new RectF();
	private boolean mPrepared = false;
	private ArrayList<BasicTime[]> mTimes;
	private Paint mArcPaint;
	private int markColor = 0x999d0807;
	private boolean mIsAM = true;

	public TimeArc(Context context) {
		super(context);
		initialize();
	}

	public TimeArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		mTimes = new ArrayList<BasicTime[]>();
		mArcPaint = new Paint();
		mArcPaint.setAntiAlias(true);
		mArcPaint.setColor(markColor);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	protected boolean isInclude(BasicTime time) {
		return mIsAM ? isAM(time) : isPM(time);
	}
	
	protected boolean isInclude(BasicTime time1, BasicTime time2) {
		if (mIsAM) {
			return isAM(time1) || isAM(time2);
		} else {
			return isPM(time1) || isPM(time2);
		}
	}

	/**
	 * This neither redraws nor re-clips ranges that are already stored.
	 */
	public void setIsAM(boolean isAM) {
		mIsAM = isAM;
	}

	public void setMarkColor(int color) {
		this.markColor = color;
		mArcPaint.setColor(color);
		invalidate();
	}

	public void setTime(BasicTime time1, BasicTime time2) {
		mTimes.clear();
		addTime(time1, time2);
	}

	// Clips the range to the current half of the day and maps it onto a 12-hour dial
	public void addTime(BasicTime time1, BasicTime time2) {
		// An end earlier than the start is treated as crossing midnight. Ends outside the chosen
		// half are clamped to 0:00 or 12:00; a range that enters the chosen half only at its 0:00
		// end, such as 9:00 to 12:00 on the afternoon dial, adds nothing.
		boolean goAhead = time2.compareTo(time1) >= 0;
		BasicTime start;
		BasicTime end;
		if (goAhead) {
			// A forward range lying entirely in the other half adds nothing. On the afternoon
			// dial, 13:30 to 15:00 is stored as 1:30 to 3:00.
			if (isInclude(time1) || isInclude(time2)) {
				if (mIsAM) {
					start = new BasicTime(time1.getHour(), time1.getMinute());
					if (isInclude(time2)) {
						end = new BasicTime(time2.getHour(), time2.getMinute());
					} else {
						end = new BasicTime(12, 0);
					}
				} else {
					if (isInclude(time1)) {
						start = new BasicTime(time1.getHour() - 12, time1.getMinute());
					} else {
						start = new BasicTime(0, 0);
					}
					// Here time2 is at or after time1 and one of them is in the afternoon, so
					// time2 is always in the afternoon and its shifted hour falls between 0 and
					// 11.
					end = new BasicTime(time2.getHour() - 12, time2.getMinute());
				}
				if (isInclude(time1) || start.compareTo(end) != 0)
					mTimes.add(new BasicTime[] { start, end });
			}
		} else {
			// On the morning dial, 22:00 to 2:00 has its start clamped to 0:00 and its end kept at
			// 2:00, giving a 60-degree wedge.
			if (isInclude(time1)) {
				start = new BasicTime(time1.getHour(), time1.getMinute());
			} else {
				start = new BasicTime(0, 0);
			}
			
			if (isInclude(time2)) {
				end = new BasicTime(time2.getHour(), time2.getMinute());
			} else {
				end = new BasicTime(12, 0);
			}
			// If neither end is in the chosen half, the range covers that whole half across
			// midnight. For example, 14:00 to 13:00 on the morning dial becomes 0:00 to 12:00.
			if (isInclude(time1) || start.compareTo(end) != 0)
				mTimes.add(new BasicTime[] { start, end });
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This only marks the square as stale; onDraw recomputes it lazily.
		mPrepared = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The square is fitted on the first draw after each size change, and centred along the
		// longer side. A 300×200 view gets a 200 square at left 50.
		if (!mPrepared) {
			int top, left, height, width, vHeight, vWidth;
			vHeight = getHeight();
			vWidth = getWidth();
			if (vWidth > vHeight) {
				height = width = vHeight;
				top = 0;
				left = (vWidth - vHeight) / 2;
			} else if (vWidth < vHeight) {
				height = width = vWidth;
				top = (vHeight - vWidth) / 2;
				left = 0;
			} else {
				height = vHeight;
				width = vWidth;
				top = 0;
				left = 0;
			}

			mRect.top = top;
			mRect.right = left + width;
			mRect.bottom = top + height;
			mRect.left = left;
			mPrepared = true;
		}

		float a1, a2, a;

		for (BasicTime[] time : mTimes) {
			a1 = toDegree(time[0]);
			a2 = toDegree(time[1]);

			// An end that is not after the start wraps past 12 o'clock, so 10:00 to 2:00 gives 60
			// − 300 + 360 = 120 degrees, and an equal start and end draws a full circle.
			if (time[1].compareTo(time[0]) > 0) {
				a = a2 - a1;
			} else {
				a = a2 - a1 + 360;
			}

			// Arcs start at 12 o'clock, so shift by -90 degrees
			canvas.drawArc(mRect, a1 - 90, a, true, mArcPaint);
		}
	}

	public static boolean isAM(BasicTime time) {
		return time.getHour() >= 0 && time.getHour() <= 11;
	}
	
	public static boolean isPM(BasicTime time) {
		return time.getHour() >= 12 && time.getHour() <= 23;
	}

	/**
	 * Each hour is 30 degrees and each minute adds half a degree, so 3:30 gives 90 + 15 = 105.
	 * Hour 12 maps to 360, and unshifted afternoon hours map past it.
	 */
	public static float toDegree(BasicTime time) {
		float h, m;
		h = time.getHour() / 12.0f * 360.0f;
		m = time.getMinute() / 60.0f * 30.0f;
		return h + m;
	}

	public static class BasicTime implements Comparable<BasicTime> {
		public BasicTime(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}

		private int hour;
		private int minute;

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		/**
		 * Orders by hour, then by minute. Only the sign of the difference matters to callers.
		 */
		@Override
		public int compareTo(BasicTime another) {
			int result = hour - another.getHour();

			if (result == 0) {
				result = minute - another.getMinute();
			}

			return result;
		}
		
		@Override
		public String toString() {
			return String.format("%d:%d", hour, minute);
		}
	}
}
