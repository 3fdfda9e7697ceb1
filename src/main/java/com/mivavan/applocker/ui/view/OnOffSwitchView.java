/*
 * Inflates the switch layout into itself and keeps one state, mOn, which refresh copies onto the
 * two knob views, the status text and the track's selected flag. A touch drags the visible knob
 * along the track, clamped to its free range. On release the knob snaps back to its laid-out
 * place, and the state flips only if the drag passed half the range; the listener then hears the
 * new state. setUpOn and setUpOff change the state without notifying.
 */
package com.mivavan.applocker.ui.view;

import org.dalritro.ad.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A slide switch: the knob is dragged across the track to turn it on or off.
 */
public class OnOffSwitchView extends FrameLayout {

    public interface OnStatusSwitchListener {
        void onSwitch(boolean status);
    }

    private final View mTrack;
    private final TextView mStatus;
    private final View mKnobOn;
    private final View mKnobOff;
    private boolean mOn;
    /**
     * Both messages stay empty until setOnMsg or setOffMsg is called, so the status text is blank
     * by default.
     */
    private String mOnMsg = "";
    private String mOffMsg = "";
    private OnStatusSwitchListener mListener;
    /**
     * mDownX is the x of the press. mOffset is how far the knob has been moved so far in this
     * drag, so each move can shift it by only the difference.
     */
    private float mDownX;
    private int mOffset;

    public OnOffSwitchView(Context context) {
        this(context, null);
    }

    public OnOffSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_on_off_switch, this, true);
        mTrack = findViewById(R.id.layout_on_off);
        mStatus = (TextView) findViewById(R.id.text_on_off_status);
        mKnobOn = findViewById(R.id.ges_img_on);
        mKnobOff = findViewById(R.id.ges_img_off);
        // mOn starts false, so the off knob and the off message are shown first.
        refresh();
    }

    public void setOnMsg(String msg) {
        mOnMsg = msg;
        refresh();
    }

    public void setOffMsg(String msg) {
        mOffMsg = msg;
        refresh();
    }

    public void setStatusSwitchListener(OnStatusSwitchListener listener) {
        mListener = listener;
    }

    /** Shows the on state without telling the listener. */
    public void setUpOn() {
        mOn = true;
        refresh();
    }

    /** Shows the off state without telling the listener. */
    public void setUpOff() {
        mOn = false;
        refresh();
    }

    private void refresh() {
        mKnobOn.setVisibility(mOn ? VISIBLE : INVISIBLE);
        mKnobOff.setVisibility(mOn ? INVISIBLE : VISIBLE);
        mStatus.setText(mOn ? mOnMsg : mOffMsg);
        mTrack.setSelected(mOn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View knob = mOn ? mKnobOn : mKnobOff;
        // This is the knob's free travel; for example, a 200 px track and an 80 px knob give 120.
        int range = mTrack.getWidth() - knob.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // the off knob goes right, the on knob goes left
                int offset = (int) (event.getX() - mDownX);
                // Example with range 120: for the on knob a move of +30 clamps to 0 and -150
                // clamps to -120; for the off knob +150 clamps to 120.
                offset = mOn ? Math.max(-range, Math.min(0, offset)) : Math.max(0, Math.min(range, offset));
                // offsetLeftAndRight moves relative to the current position, so it shifts by the
                // change since the last event: from -40 to -70 it moves -30.
                knob.offsetLeftAndRight(offset - mOffset);
                mOffset = offset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Undoes the whole drag so the knob returns to its laid-out place; after a flip,
                // refresh shows the other knob instead.
                knob.offsetLeftAndRight(-mOffset);
                // With range 120, half is 60 by integer division: an offset of 61 flips and 60
                // does not. A cancel never flips.
                boolean slid = event.getAction() == MotionEvent.ACTION_UP && Math.abs(mOffset) > range / 2;
                mOffset = 0;
                if (slid) {
                    mOn = !mOn;
                    refresh();
                    if (mListener != null) {
                        mListener.onSwitch(mOn);
                    }
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so the MOVE and UP events reach this view.
        return true;
    }
}
