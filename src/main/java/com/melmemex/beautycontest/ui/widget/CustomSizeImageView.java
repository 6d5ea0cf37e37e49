/*
 * Pinch zoom works by scaling the whole view, not its drawable. The scale detector sees touches
 * only while the view is enabled, and disabling returns the view to its normal size.
 */
package com.melmemex.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A work's picture on the details page: takes the height its picture needs at the given width
 * and, once enabled, zooms with two fingers (between 1x and 3x).
 */
public class CustomSizeImageView extends ImageView {
    private static final float MAX_SCALE = 3f;

    private boolean mEnabled = false;
    /**
     * Kept across gestures, so each pinch continues from the zoom the last one left.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public CustomSizeImageView(Context context) {
        this(context, null);
    }

    public CustomSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the gesture's step and clamps the result; for
                // example, 2.5 × 1.4 = 3.5 becomes 3.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    /** Turns on the zoom gesture. */
    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
        mScale = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        // While enabled, every touch is consumed so the detector keeps receiving the gesture;
        // ImageView's own touch handling, including clicks, stops during that time.
        return true;
    }
}
