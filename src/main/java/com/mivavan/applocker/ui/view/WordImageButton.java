package com.mivavan.applocker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose placeholder art is a plain shape: it writes over the shape the word of the
 * image's resource name (icon_add shows "add"), so that the button tells what it does.
 */
public class WordImageButton extends ImageButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mWord;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        setWord(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setWord(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mWord = null; // a theme's own art
    }

    private void setWord(int resId) {
        mWord = resId == 0 ? null
                : getResources().getResourceEntryName(resId).replaceFirst("^(icon|text)_", "").replace('_', ' ');
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWord != null)
            canvas.drawText(mWord, getWidth() / 2f, (getHeight() + mPaint.getTextSize()) / 2f - 2, mPaint);
    }
}
