/*
 * Touches are mapped to one of nine cells by a hit test on a square grid sized from the smaller
 * padded side. Each newly hit cell is appended to the pattern, any skipped middle cell first, and
 * the listener hears of every step. A down event clears the old pattern, and up or cancel reports
 * the finished one, which then stays until the next touch. Drawing reads the same pattern, display
 * mode and stealth flag in three layers. The five bitmaps must follow the order noted on their
 * field before the view is measured or drawn.
 */
package vn.bribevik.lib.widget.lockpattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivavan.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the finger joins into a pattern.
 */
public class LockPatternView extends View {

	public static class Cell {
		/**
		 * Nine shared instances, so the pattern's contains checks work through default identity
		 * equality.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++)
					sCells[r][c] = new Cell(r, c);
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Returns the shared instance; a row or column outside 0..2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInStealthMode;
	/**
	 * True from the first dot hit in a touch until up or cancel. It decides whether onPatternStart
	 * and onPatternDetected fire and whether a line trails the finger.
	 */
	private boolean mInProgress;
	/**
	 * Last finger position in view coordinates, used for the trailing line while a pattern is in
	 * progress.
	 */
	private float mFingerX, mFingerY;
	private OnPatternListener mListener;
	/** 0 button normal, 1 button touched, 2 ring normal, 3 ring right, 4 ring wrong. */
	private Bitmap[] mBitmaps;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmaps = new Bitmap[] { load(R.drawable.btn_code_lock_default), load(R.drawable.btn_code_lock_touched),
				load(R.drawable.indicator_code_lock_point_area_default),
				load(R.drawable.indicator_code_lock_point_area_green),
				load(R.drawable.indicator_code_lock_point_area_red) };
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	private Bitmap load(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	public void setBitmaps(Bitmap[] bitmaps) {
		mBitmaps = bitmaps;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void clearPattern() {
		mPattern.clear();
		mInProgress = false;
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	/** The last drawn pattern; it stays until the next touch or clearPattern(). */
	public List<Cell> getPattern() {
		// A copy, so neither listeners nor callers change the live pattern through it.
		return new ArrayList<Cell>(mPattern);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an unspecified spec the view asks for three normal-ring widths, e.g. 270 for 90px
		// rings. Taking the smaller side keeps it square.
		int def = 3 * mBitmaps[2].getWidth();
		int size = Math.min(size(widthMeasureSpec, def), size(heightMeasureSpec, def));
		setMeasuredDimension(size, size);
	}

	private static int size(int spec, int def) {
		return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? def : MeasureSpec.getSize(spec);
	}

	/**
	 * The grid is square and anchored at the top-left padding, so on a non-square view the spare
	 * space lies to the right or below.
	 */
	private float cellSize() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	/** The cell whose dot lies under the point, or null. */
	private Cell hit(float x, float y) {
		float cell = cellSize();
		// Math.floor rather than a cast, so a point left of or above the grid gives a negative
		// index and is rejected; a cast would turn -0.5 into 0.
		int column = (int) Math.floor((x - getPaddingLeft()) / cell);
		int row = (int) Math.floor((y - getPaddingTop()) / cell);
		if (row < 0 || row > 2 || column < 0 || column > 2)
			return null;
		float dx = x - centerX(column), dy = y - centerY(row);
		// Only a circle of radius 0.4 cell around the dot counts (0.4 squared is 0.16), so a
		// diagonal path can cross a cell's corner without taking it; with a 100px cell, a point
		// 35px from the centre hits and one 45px away misses.
		return dx * dx + dy * dy <= cell * cell * 0.16f ? Cell.of(row, column) : null;
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// a straight move over a dot between two others takes that dot too
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			// A middle cell exists only when neither step is 1: from (0,0) to (2,2) it takes
			// (1,1), and to (0,2) it takes (0,1), while a move of (2,1) takes nothing.
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
				Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
				if (!mPattern.contains(middle))
					addOne(middle);
			}
		}
		addOne(cell);
	}

	private void addOne(Cell cell) {
		mPattern.add(cell);
		// The listener gets a fresh copy after every cell, including an added middle one.
		if (mListener != null)
			mListener.onPatternCellAdded(getPattern());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		mFingerX = event.getX();
		mFingerY = event.getY();
		Cell cell = hit(mFingerX, mFingerY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onPatternCleared fires on every down, even when the pattern was already empty.
			clearPattern();
			if (mListener != null)
				mListener.onPatternCleared();
			// falls through: the touched dot starts the pattern
		case MotionEvent.ACTION_MOVE:
			// Cells already taken are ignored, so the finger can cross them again with no effect.
			if (cell != null && !mPattern.contains(cell)) {
				if (!mInProgress) {
					mInProgress = true;
					mDisplayMode = DisplayMode.Correct;
					if (mListener != null)
						mListener.onPatternStart();
				}
				addCell(cell);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch that never hit a dot never set the flag, so it reports no pattern.
			if (mInProgress) {
				mInProgress = false;
				if (mListener != null)
					mListener.onPatternDetected(getPattern());
			}
			break;
		}
		invalidate();
		// Consuming every event keeps the moves and the up of this gesture coming to this view.
		return true;
	}

	private void cellRect(int row, int column, float inset) {
		float half = cellSize() / 2 - inset;
		mRect.set(centerX(column) - half, centerY(row) - half, centerX(column) + half, centerY(row) + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		// Stealth hides the lit dots and the path, but a Wrong result is still shown.
		boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;

		// rings first, then the path over them, then the buttons on top
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				boolean on = showPath && mPattern.contains(Cell.of(r, c));
				Bitmap ring = !on ? mBitmaps[2] : mDisplayMode == DisplayMode.Wrong ? mBitmaps[4] : mBitmaps[3];
				// Rings are inset by a tenth of a cell and buttons by a third; with a 90px cell
				// that gives a 72px ring and a 30px button.
				cellRect(r, c, cell / 10);
				canvas.drawBitmap(ring, null, mRect, mPaint);
			}
		}

		if (showPath && !mPattern.isEmpty()) {
			mPathPaint.setStrokeWidth(cell / 8);
			mPathPaint.setColor(mDisplayMode == DisplayMode.Wrong ? 0xddffc107 : 0xddffffff);
			Cell prev = null;
			for (Cell c : mPattern) {
				if (prev != null)
					canvas.drawLine(centerX(prev.column), centerY(prev.row), centerX(c.column), centerY(c.row),
							mPathPaint);
				prev = c;
			}
			// The pattern is non-empty here, so prev is set; the extra segment runs from the last
			// dot to the finger.
			if (mInProgress)
				canvas.drawLine(centerX(prev.column), centerY(prev.row), mFingerX, mFingerY, mPathPaint);
		}

		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				boolean on = showPath && mPattern.contains(Cell.of(r, c));
				cellRect(r, c, cell / 3);
				canvas.drawBitmap(on ? mBitmaps[1] : mBitmaps[0], null, mRect, mPaint);
			}
		}
	}
}
