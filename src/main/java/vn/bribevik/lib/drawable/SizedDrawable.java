/*
 * Presents another drawable at a fixed width and height, and reports those as its intrinsic and
 * minimum size. The constructor gives the inner drawable bounds equal to its own intrinsic size.
 * It then works out one matrix for CENTER_INSIDE or CENTER_CROP, and draw applies that matrix
 * around the inner draw. Alpha and color filters are ignored, and opacity is always translucent.
 */
package vn.bribevik.lib.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SizedDrawable extends Drawable {
	private final Drawable mDrawable;
	private final int mWidth;
	private final int mHeight;

	/**
	 * This stays null for scale types other than the two handled ones, and when the inner drawable
	 * is null.
	 */
	private Matrix mDrawMatrix = null;

	public SizedDrawable(Drawable drawable, int width, int height,
			ImageView.ScaleType scaleType) {
		mDrawable = drawable;
		mWidth = width;
		mHeight = height;

		setBounds(0, 0, width, height);

		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight());

			switch (scaleType) {
			case CENTER_INSIDE: {

				mDrawMatrix = new Matrix();

				int dwidth = drawable.getIntrinsicWidth();
				int dheight = drawable.getIntrinsicHeight();

				float scale;
				float dx, dy;

				// CENTER_INSIDE only shrinks: an image that already fits keeps scale 1 and is
				// centred. A 200×100 image in a 100×100 box gets min(0.5, 1) = 0.5, is drawn
				// 100×50, and dy = (int)((100 − 50) × 0.5 + 0.5) = 25.
				if (dwidth <= mWidth && dheight <= mHeight) {
					scale = 1.0f;
				} else {
					scale = Math.min((float) mWidth / dwidth, (float) mHeight
							/ dheight);
				}

				dx = (int) ((mWidth - dwidth * scale) * 0.5f + 0.5f);
				dy = (int) ((mHeight - dheight * scale) * 0.5f + 0.5f);

				mDrawMatrix.setScale(scale, scale);
				mDrawMatrix.postTranslate(dx, dy);
				break;
			}
			case CENTER_CROP: {
				mDrawMatrix = new Matrix();

				int dwidth = drawable.getIntrinsicWidth();
				int dheight = drawable.getIntrinsicHeight();

				float scale;
				float dx = 0, dy = 0;

				// Comparing cross products compares aspect ratios without division. When the box
				// is relatively taller than the image, height sets the scale and the extra width
				// is split on both sides. For example, a 100×200 box with a 100×100 image gives
				// 200·100 > 100·100, so scale is 2 and dx = (100 − 200) × 0.5 = −50.
				if (mHeight * dwidth > mWidth * dheight) {
					scale = (float) mHeight / (float) dheight;
					dx = (mWidth - dwidth * scale) * 0.5f;
				} else {
					scale = (float) mWidth / (float) dwidth;
					dy = (mHeight - dheight * scale) * 0.5f;
				}

				mDrawMatrix.setScale(scale, scale);
				mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
				break;
			}
			default:
				break;
			}
		}
	}

	public SizedDrawable(Drawable drawable, int width, int height) {
		this(drawable, width, height, ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mDrawable != null) {
			int saveCount = canvas.getSaveCount();
			canvas.save();

			canvas.concat(mDrawMatrix);
			mDrawable.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public int getMinimumWidth() {
		return mWidth;
	}

	@Override
	public int getMinimumHeight() {
		return mHeight;
	}

}
