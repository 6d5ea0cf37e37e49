package com.ixtanex.hz.selfportrait.editor.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a photo turned by quarter turns and mirrored, as the rotate tool will save it.
 */
public class RotateImageView extends View {

    private Bitmap mBitmap = null;
    private int mRotate = 0;
    private boolean mMirrorX = false;
    private boolean mMirrorY = false;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bmp) {
        mBitmap = bmp;
        invalidate();
    }

    /** Adds degrees (a multiple of 90) to the turn; the total stays in 0..270. */
    public void rotate(int degrees) {
        mRotate = ((mRotate + degrees) % 360 + 360) % 360;
        invalidate();
    }

    /** Mirrors left to right. */
    public void mirrorX() {
        mMirrorX = !mMirrorX;
        invalidate();
    }

    /** Mirrors top to bottom. */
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
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0) {
            return;
        }
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(mMirrorX ? -1 : 1, mMirrorY ? -1 : 1, w / 2, h / 2);
        m.postRotate(mRotate, w / 2, h / 2);
        RectF bounds = new RectF(0, 0, w, h);
        m.mapRect(bounds);
        Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postConcat(fit);
        canvas.drawBitmap(mBitmap, m, mPaint);
    }
}
