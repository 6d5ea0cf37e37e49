/*
 * onDraw builds the circle path again at every draw, because the size can change between draws. It
 * clips the canvas to the circle, lets ImageView draw inside the clip, then restores the canvas.
 * In a 100x60 view the circle has radius 30 and is centred at (50, 30).
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The round user photo of a chat row: the image is clipped to the largest circle in the view.
 */
public class RoundImageView extends ImageView {

    private final Path mPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
