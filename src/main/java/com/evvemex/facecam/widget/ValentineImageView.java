/*
 * Image view that switches between two selector drawables on a 500 ms timer while it is visible
 * and attached. startAnimator shows a frame and posts runnable, which reschedules itself while
 * mRunning is true. stopAnimator clears the flag and removes the pending post. Visibility changes,
 * detaching and changeAnimatorStatus drive those two calls.
 */
package com.evvemex.facecam.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvemex.facecam.R;
import com.melmemex.util.CommonUtil;

public class ValentineImageView extends ImageView {

    private int[] mArrayTips = new int[]{R.drawable.ic_lips_frame_0_selector, R.drawable.ic_lips_frame_1_selector};

    /**
     * Not reset by stopAnimator, so a restart continues the frame sequence from where it stopped.
     */
    private int mCurrentIndex = 0;
    private boolean mRunning = false;

    public ValentineImageView(Context context) {
        super(context);
        initControls();
    }

    public ValentineImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValentineImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    private void initControls() {
    }

    private Activity getActivity() {
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        return activity;
    }

    /**
     * Frame trace from index 0: start shows frame 0, the first tick 500 ms later shows frame 0
     * again and moves the index to 1, the next tick shows frame 1, and after that the frames
     * alternate.
     */
    public void startAnimator() {
        if (!mRunning) {
            setImageResource(mArrayTips[mCurrentIndex % mArrayTips.length]);
            mRunning = true;
            postDelayed(runnable, 500);
            if (CommonUtil.DEBUG) {
                Log.e("dbgtag", "valentine mainpage startAnimator");
            }
        }
    }

    public void stopAnimator() {
        if (mRunning) {
            mRunning = false;
            // Removing the pending post ends the loop at once instead of waiting for the next tick
            // to see the cleared flag.
            removeCallbacks(runnable);
            if (CommonUtil.DEBUG) {
                Log.e("dbgtag", "valentine mainpage stopAnimator");
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (CommonUtil.DEBUG) {
            Log.e("dbgtag", "valentine mainpage visibility = " + visibility + ", getVisibility = " + getVisibility());
        }

        // Uses this view's own visibility, so a change reported for an ancestor only re-applies
        // the current state.
        if (getVisibility() == View.VISIBLE) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops here so no posted tick stays queued after the view leaves the window.
        stopAnimator();
    }

    // alternates between the two frames every 500 ms while running
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                setImageResource(mArrayTips[(mCurrentIndex++) % mArrayTips.length]);
                postDelayed(runnable, 500);
            }
        }
    };

    public void changeAnimatorStatus() {
        if (!mRunning) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }
}
