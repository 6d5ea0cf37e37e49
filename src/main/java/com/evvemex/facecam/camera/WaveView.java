/*
 * startLoading shows the view and posts a step every 50 ms on the caller's handler. Each step
 * grows the arc by one twentieth and redraws it. The twentieth step, about one second in, calls
 * stopLoading, which hides the view and calls the callback once. setOrientation turns the arc to
 * match the device.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring over the gallery thumbnail while a fast-selfie picture is being saved: a growing arc
 * that stops after one round and then calls back.
 */
public class WaveView extends View {

    public interface Callback {
        void loadingStoped();
    }

    private static final int STEPS = 20;
    private static final long STEP_MS = 50;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler mHandler;
    private Callback mCallback;
    private int mStep = 0;
    private int mOrientation = 0;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            mStep++;
            invalidate();
            if (mStep < STEPS) {
                mHandler.postDelayed(this, STEP_MS);
            } else {
                stopLoading();
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    /**
     * The handler must not be null; it is kept so stopLoading can remove the pending step.
     */
    public void startLoading(Handler handler, Callback callback) {
        mHandler = handler;
        mCallback = callback;
        mStep = 0;
        setVisibility(View.VISIBLE);
        mHandler.postDelayed(mStepRunnable, STEP_MS);
    }

    public void stopLoading() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStepRunnable);
        }
        setVisibility(View.INVISIBLE);
        Callback callback = mCallback;
        // Cleared before the call, so a second stop, such as one made from inside the callback,
        // does not call it again.
        mCallback = null;
        if (callback != null) {
            callback.loadingStoped();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by the stroke width so the stroke is not cut off at the view's edges.
        float inset = mPaint.getStrokeWidth();
        canvas.save();
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        // Starts at the top (-90 degrees) and sweeps clockwise; step 5 of 20 draws a quarter
        // circle.
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90,
                360f * mStep / STEPS, false, mPaint);
        canvas.restore();
    }
}
