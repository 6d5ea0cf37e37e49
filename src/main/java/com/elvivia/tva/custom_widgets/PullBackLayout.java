/*
 * Turns raw touches into pull and tap callbacks in two stages. onInterceptTouchEvent lets children
 * keep a touch until it moves down past the touch slop, then claims it, and onTouchEvent tracks
 * the finger from the remembered down point. downX, downY and pulling are shared by both methods
 * and reset on every ACTION_DOWN. During a pull the layout follows the finger through
 * translationY, and the release decides between completion and spring-back.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the video screen: dragging it down past a quarter of its height closes it (onPullComplete),
 * a shorter drag springs back (onPullCancel), and a tap on its left or right half asks for the
 * previous or next video.
 */
public class PullBackLayout extends FrameLayout {

    public interface Callback {
        void onPullStart();

        void onPull(float translationY);

        void onPullCancel();

        void onPullComplete(int viewLeft);

        void onTouchLeft();

        void onTouchRight();
    }

    /**
     * The system distance in pixels that a finger may move before a touch counts as a drag.
     */
    private final int touchSlop;
    private Callback callback;
    private float downX;
    private float downY;
    /**
     * True from the first downward move past the slop until the gesture ends.
     */
    private boolean pulling;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement is claimed; upward or sideways moves stay with the
                // children.
                return event.getY() - downY > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dy is measured from a down point stored either here or in onInterceptTouchEvent,
        // depending on which one saw ACTION_DOWN.
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dy > touchSlop) {
                    pulling = true;
                    if (callback != null) {
                        callback.onPullStart();
                    }
                }
                if (pulling) {
                    // Clamped at 0 so moving back above the start does not lift the view; for
                    // example, a finger 100 px below the down point sets the translation to 100.
                    setTranslationY(Math.max(0, dy));
                    if (callback != null) {
                        callback.onPull(Math.max(0, dy));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    // For example, an 800 px tall layout completes when released more than 200 px
                    // down, while 150 px springs back.
                    if (dy > getHeight() / 4f) {
                        if (callback != null) {
                            // Passes the view's current on-screen top, its layout top plus the
                            // pull distance. The translation is left as it is.
                            callback.onPullComplete((int) (getTop() + getTranslationY()));
                        }
                    } else {
                        setTranslationY(0);
                        if (callback != null) {
                            callback.onPullCancel();
                        }
                    }
                } else if (callback != null && Math.abs(event.getX() - downX) < touchSlop && Math.abs(dy) < touchSlop) {
                    if (event.getX() < getWidth() / 2f) {
                        callback.onTouchLeft();
                    } else {
                        callback.onTouchRight();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull resets the same way as a short release.
                if (pulling) {
                    pulling = false;
                    setTranslationY(0);
                    if (callback != null) {
                        callback.onPullCancel();
                    }
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }
}
