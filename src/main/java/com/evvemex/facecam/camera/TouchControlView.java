/*
 * Passes every touch to a GestureDetector that calls back into this view, and adds its own
 * end-of-touch handling. On lift or cancel it ends a held original-image display and a strength
 * drag, reporting false for each. The flags for those two states link the callbacks, so a long
 * press is ignored once a strength drag has started. mBeautyAdjustEnabled is only stored and read
 * back.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The transparent layer over a preview that turns touches into commands: a tap is a touch-down
 * and a touch at its point (focus or touch capture), a horizontal fling steps the filter, a long
 * press shows the original while held, and, when enabled, a vertical drag changes the filter
 * strength.
 */
public class TouchControlView extends View implements GestureDetector.OnGestureListener {

    /**
     * In pixels per second, as GestureDetector reports fling velocity.
     */
    private static final int FLING_MIN_VELOCITY = 100;

    private GestureDetector mGestureDetector;
    private TouchControlListener mListener = null;
    private boolean mBeautyAdjustEnabled = false;
    private boolean mFilterStrengthAdjustEnabled = false;
    private boolean mShowingOriginal = false;
    private boolean mStrengthChanging = false;

    public TouchControlView(Context context) {
        super(context);
        init(context);
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(true);
    }

    public void setTouchControlListener(TouchControlListener listener) {
        mListener = listener;
    }

    public void enableBeautyAdjust(boolean enable) {
        mBeautyAdjustEnabled = enable;
    }

    public boolean isBeautyAdjustEnabled() {
        return mBeautyAdjustEnabled;
    }

    public void enableFilterStrengthAdjust(boolean enable) {
        mFilterStrengthAdjustEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Checked after the detector has seen the event, so a long press or drag that ends with
        // this event is closed here.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mShowingOriginal) {
                mShowingOriginal = false;
                if (mListener != null) {
                    mListener.onShowOriginalImg(false);
                }
            }
            if (mStrengthChanging) {
                mStrengthChanging = false;
                if (mListener != null) {
                    mListener.onChangeFilterStrength(0, false);
                }
            }
        }
        // The view's own handling still runs when the detector did not consume the event.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the touch stream, so the moves and the lift that follow reach this
        // view.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener != null) {
            mListener.onTouchDown();
            // Both calls go out for each tap. A listener that only implements the no-argument
            // onTouchCapture still gets the tap through the default method.
            mListener.onTouchCapture(e.getX(), e.getY());
        }
        return true;
    }

    /**
     * A vertical drag changes the filter strength by the share of the view's height it covers,
     * upwards positive.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mFilterStrengthAdjustEnabled || mListener == null || getHeight() == 0) {
            return false;
        }
        // Drags that move more sideways than up or down are left unhandled.
        if (Math.abs(distanceY) <= Math.abs(distanceX)) {
            return false;
        }
        mStrengthChanging = true;
        // distanceY is the previous point minus the current one, so moving up is positive.
        // Example: a 50 px move up on a 1000 px tall view reports 0.05.
        mListener.onChangeFilterStrength(distanceY / getHeight(), true);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mListener != null && !mStrengthChanging) {
            mShowingOriginal = true;
            mListener.onShowOriginalImg(true);
        }
    }

    /** A fast horizontal fling to the left steps to the next filter, to the right the previous. */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings that are more vertical than horizontal are not handled.
        if (mListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        if (velocityX > FLING_MIN_VELOCITY) {
            mListener.onChangeFilter(-1);
        } else if (velocityX < -FLING_MIN_VELOCITY) {
            mListener.onChangeFilter(1);
        }
        // A horizontal fling under FLING_MIN_VELOCITY changes nothing but is still reported as
        // handled.
        return true;
    }

    /**
     * What the screens behind the layer do with its commands. The camera takes a touch with its
     * point; a screen that only knows a touch gets onTouchCapture().
     */
    public interface TouchControlListener {
        void onTouchDown();

        void onChangeFilter(int moveStep);

        default void onTouchCapture() {
        }

        default void onTouchCapture(float x, float y) {
            // Drops the point, so screens that do not need it only override the no-argument form.
            onTouchCapture();
        }

        default void onShowOriginalImg(boolean isDownTouch) {
        }

        default void onChangeFilterStrength(float moveStepPercent, boolean moveUpDown) {
        }
    }
}
