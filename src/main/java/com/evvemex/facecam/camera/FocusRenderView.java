/*
 * Draws a white stroked circle at the point given to showFocus until clearFocus is called. Both
 * calls only change state and invalidate, and onDraw paints from that state.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the focus ring where the user touched the preview, until it is cleared.
 */
public class FocusRenderView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    private float mRadius;
    private boolean mShowing = false;

    public FocusRenderView(Context context) {
        this(context, null);
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius and stroke width are given in dp and scaled by the screen density, so the ring
        // keeps the same physical size across screens.
        mRadius = 36 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void showFocus(float x, float y) {
        mX = x;
        mY = y;
        mShowing = true;
        invalidate();
    }

    public void clearFocus() {
        mShowing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowing) {
            // Nothing is drawn while no focus is shown.
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
