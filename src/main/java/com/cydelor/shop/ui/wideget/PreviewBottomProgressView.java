/*
 * Draws a horizontal progress bar: a grey fill across the whole view with a coloured fill over it
 * from the left edge, whose width is the current percentage of the view width. updateProgress
 * clamps the value and asks for a redraw. setRoundCorners switches onDraw to rounded rectangles on
 * API 21 and above, while lower levels keep square corners.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PreviewBottomProgressView extends View {
    private static final String TAG = "PreviewProgressView";
    private int mBackgroundColor;
    private Paint mBackgroundPaint;
    private int mProgressColor;
    private Paint mProgressPaint;
    private int mProgress;
    private float mRoundCorner = 0f;

    public PreviewBottomProgressView(Context context) {
        super(context);
        reset();
    }

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /**
     * Puts progress back to 0 and rebuilds both paints, but does not call invalidate, so a bar
     * already on screen keeps its old image until the next draw.
     */
    public void reset() {
        mProgress = 0;
        mBackgroundColor = Color.parseColor("#9d9d9d");
        mProgressColor = Color.parseColor("#00cca5");

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mProgressColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRoundCorner == 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
            // The fill width is a fraction of the view width: progress 40 on a 300 px view fills 0
            // to 120 px.
            canvas.drawRect(0, 0, getWidth() * (mProgress * 1.0f / 100), getHeight(), mProgressPaint);
        } else {
            // The drawRoundRect overload that takes float coordinates exists only from LOLLIPOP,
            // so older devices fall back to the square branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mRoundCorner, mRoundCorner, mBackgroundPaint);
                canvas.drawRoundRect(0, 0, getWidth() * (mProgress * 1.0f / 100), getHeight(), mRoundCorner, mRoundCorner, mProgressPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
                canvas.drawRect(0, 0, getWidth() * (mProgress * 1.0f / 100), getHeight(), mProgressPaint);
            }
        }
        Log.d(TAG, "onDraw progress:" + mProgress);

        super.onDraw(canvas);
    }

    /**
     * Clamps the value to 0..100, so -5 becomes 0 and 130 becomes 100, then invalidate schedules
     * onDraw.
     */
    public void updateProgress(int progress) {
        mProgress = progress;
        if (mProgress < 0) {
            mProgress = 0;
        } else if (mProgress > 100) {
            mProgress = 100;
        }
        invalidate();
    }

    /**
     * No invalidate here, so a new radius shows only on the next redraw, for example after
     * updateProgress.
     */
    public void setRoundCorners(float roundCorner) {
        mRoundCorner = roundCorner;
    }
}
