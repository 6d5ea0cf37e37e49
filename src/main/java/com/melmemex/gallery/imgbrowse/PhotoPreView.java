/*
 * Shows an image in a fitting scale type and, once enable() has been called, turns pinches into
 * zoom and single-finger drags into pans. Every touch goes through onTouchEvent, which feeds the
 * ScaleGestureDetector. Its onScale callback calls zoomBy, which switches to MATRIX scaling on the
 * first zoom and back to the remembered fit type when the scale returns to 1. Both paths share
 * mScale, mZoom and the last touch point.
 */
package com.melmemex.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page of the photo browser: shows the photo fitted to the view and, once enabled, zooms it
 * with two fingers (1x to 4x) and pans the zoomed photo with one.
 */
public class PhotoPreView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private boolean mEnabled = false;
    /**
     * Current zoom relative to the fitted image, kept between 1 and MAX_SCALE by zoomBy; exactly
     * 1f means not zoomed.
     */
    private float mScale = 1f;
    /**
     * Matrix used while zoomed: it starts as a copy of the fitted image matrix and then collects
     * every scale and pan step.
     */
    private final Matrix mZoom = new Matrix();
    private float mLastX;
    private float mLastY;
    /**
     * Last scale type set other than MATRIX, which zoomBy restores when the zoom returns to 1.
     */
    private ScaleType mFitType = ScaleType.FIT_CENTER;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoPreView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Turns on zooming and panning by touch. */
    public void enable() {
        mEnabled = true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            mFitType = scaleType;
        }
        super.setScaleType(scaleType);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the total scale and then recomputes the step. At mScale 3, a factor of 2 gives
        // target 4 and a step of 4/3, so the total stops at MAX_SCALE.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        // A step of exactly 1 means the scale is already at its limit, so nothing changes.
        if (factor == 1f || getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts from the matrix the fit type produced, so the first zoom begins from what is
            // on screen.
            mZoom.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        mScale = target;
        mZoom.postScale(factor, factor, focusX, focusY);
        // Math.max makes the target exactly 1f at the bottom, so this equality holds. The reset
        // drops any pan and lets the fit type lay the image out again.
        if (mScale == 1f) {
            mZoom.reset();
            super.setScaleType(mFitType);
        } else {
            setImageMatrix(mZoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger and no pinch in progress, so a pinch does
                // not also move the image.
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mZoom.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mZoom);
                }
                // Updated on every move, panned or not, so the next pan step does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // While zoomed the pager must not take the drag as a page swipe.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        // Consumes every event while enabled, so the rest of the gesture keeps arriving here.
        return true;
    }
}
