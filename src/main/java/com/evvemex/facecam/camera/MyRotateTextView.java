/*
 * Keeps an angle normalised to 0..359 and turns the canvas the opposite way around the view's
 * centre before the TextView draws.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text turned to the device's orientation (the self-timer's seconds).
 */
public class MyRotateTextView extends TextView {

    private int mDegree = 0;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degree) {
        // Also normalises negative and large values: -90 becomes 270, and 450 becomes 90.
        mDegree = (degree % 360 + 360) % 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Restores the canvas so the turn does not carry into later drawing.
        canvas.restoreToCount(save);
    }
}
