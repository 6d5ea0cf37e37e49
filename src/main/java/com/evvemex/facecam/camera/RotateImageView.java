/*
 * Holds a turn in 0..359 and two mirror flags, which the caller sets and can read back. onDraw
 * applies them around the view's centre, and for quarter turns it shrinks the content so the
 * turned image still fits the view.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content can be turned in steps of 90 degrees and mirrored, e.g. camera
 * buttons that follow the device's orientation and the editor's rotate panel.
 */
public class RotateImageView extends ImageView {

    private int mRotate = 0;
    private boolean mMirrorX = false;
    private boolean mMirrorY = false;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the content by the given degrees (clockwise positive), kept in 0..359. */
    public void rotate(int degrees) {
        // Adds to the current turn: 270 plus 180 gives 90, and 0 minus 90 gives 270.
        mRotate = ((mRotate + degrees) % 360 + 360) % 360;
        invalidate();
    }

    /** Turns the content to the given orientation in degrees. */
    public void setOrientation(int degrees) {
        mRotate = (degrees % 360 + 360) % 360;
        invalidate();
    }

    public void mirrorX() {
        mMirrorX = !mMirrorX;
        invalidate();
    }

    public void mirrorY() {
        mMirrorY = !mMirrorY;
        invalidate();
    }

    public int getRotate() {
        return mRotate;
    }

    public boolean getMirrorX() {
        return mMirrorX;
    }

    public boolean getMirrorY() {
        return mMirrorY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With nothing to apply, the ImageView draws as usual.
        if (mRotate == 0 && !mMirrorX && !mMirrorY) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int save = canvas.save();
        canvas.scale(mMirrorX ? -1 : 1, mMirrorY ? -1 : 1, cx, cy);
        // The content is turned first and mirrored after, since the later canvas call applies to
        // the drawing first.
        canvas.rotate(mRotate, cx, cy);
        if (mRotate % 180 != 0 && getDrawable() != null) {
            // the turned content, as large as fits and never larger than it is drawn
            RectF r = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(r);
            // Turned, the content is r.height() wide and r.width() tall. Example: a 100x200 view
            // drawing a 100x150 image gives min(1, 100/150, 200/100), about 0.67.
            float s = Math.min(1, Math.min(getWidth() / r.height(), getHeight() / r.width()));
            canvas.scale(s, s, cx, cy);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
