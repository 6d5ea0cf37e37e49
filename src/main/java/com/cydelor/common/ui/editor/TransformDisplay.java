/*
 * Keeps the placement of one editor element: a matrix that maps its original bounds (0,0 to
 * original width and height) onto the screen, a pivot point for rotation and scaling, and the
 * display rect it was fitted to. Subclasses report the size and draw through the matrix, and the
 * text operations throw unless a subclass overrides them. setDisplayRect has to run before hit
 * testing, because mRectSrc stays null until then. move shifts both the matrix and the pivot,
 * while ensureMatDisp shifts only the matrix.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

public abstract class TransformDisplay {

    public static final int BITMAP_TYPE = 1;
    public static final int TEXT_TYPE   = 2;

    private Matrix  mMatDisp = null;
    private float   mCenterX = 0.0f;
    private float   mCenterY = 0.0f;
    private RectF   mRectSrc = null;
    private RectF   mRecDisp = null;

    private Context mContext;

    protected TransformDisplay(Context context) {
        mContext = context;
        mMatDisp  = new Matrix();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * On the first call the pivot is set to the centre of the original bounds. Each later call
     * post-concatenates a FILL mapping from the previous rect to the new one, so the existing
     * transform is stretched with it. For example, going from 100x100 to 200x100 doubles every
     * mapped x.
     */
    public void setDisplayRect(RectF dispRect) {

        if (mRecDisp != null) {
            Matrix tmpMat = new Matrix();
            tmpMat.setRectToRect(mRecDisp, dispRect, Matrix.ScaleToFit.FILL);
            mMatDisp.postConcat(tmpMat);
        }
        else {
            mCenterX = getOriginalWidth()  / 2.0f;
            mCenterY = getOriginalHeight() / 2.0f;
        }
        mRecDisp = dispRect;
        Log.e("ggg","display.width = " + getOriginalWidth() + ".height=" + getOriginalHeight());
        // Rebuilt from the current size on every call, so hit testing follows the element's
        // resized bounds.
        mRectSrc = new RectF(0, 0, getOriginalWidth(), getOriginalHeight());
    }

    public void move(float offsetX, float offsetY) {
        mMatDisp.postTranslate(offsetX, offsetY);
        mCenterX += offsetX;
        mCenterY += offsetY;
    }

    /**
     * The pivot stays where it is, so later rotations and scales still turn around the old centre.
     */
    public void ensureMatDisp(float offsetX, float offsetY) {
        mMatDisp.postTranslate(offsetX, offsetY);
    }

    /**
     * Post-applied around the tracked pivot, so the rotation adds to any earlier moves and scales.
     */
    public void rotate(float degrees) {
        mMatDisp.postRotate(degrees, mCenterX, mCenterY);
    }

    public void scale(float scaleX, float scaleY) {
        mMatDisp.postScale(scaleX, scaleY, mCenterX, mCenterY);
    }

    public void mirror(boolean horizontal, boolean vertical) {
        throw new RuntimeException("Not Supported.");
    }

    public void setText(String text) {
        throw new RuntimeException("Not Supported.");
    }

    public void setHint(CharSequence text) {
        throw new RuntimeException("Not Supported.");
    }

    public void setTextSize(float size) {
        throw new RuntimeException("Not Supported.");
    }

    public CharSequence getText() {
        throw new RuntimeException("Not Supported.");
    }

    public CharSequence getHint() {
        throw new RuntimeException("Not Supported.");
    }

    public void setColor(int color) {
        throw new RuntimeException("Not Supported.");
    }

    public void setTypeface(Typeface tf) {
        throw new RuntimeException("Not Supported.");
    }

    /* Inverse transform the point into the display's original coordinates */
    public boolean isPointInDisp(float x, float y) {
        // Maps the screen point back through the inverse of the display matrix, so the containment
        // test works on the untransformed bounds whatever the rotation or scale.
        Matrix invMat = new Matrix();
        mMatDisp.invert(invMat);
        final float[] pointArr = new float[] { x, y };
        invMat.mapPoints(pointArr);
        return mRectSrc.contains(pointArr[0], pointArr[1]);
    }

    public boolean isTextType() {
        return (getDisplayType() == TransformDisplay.TEXT_TYPE);
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;

    }
    public RectF getOriginalRectF() {
        return mRectSrc;
    }

    public RectF getDisplayRectF() {
        return mRecDisp;
    }

    public Matrix getDisplayMatrix() {
        return mMatDisp;
    }

    public abstract int getDisplayType();

    public abstract void draw(Canvas canvas);

    public abstract int getOriginalWidth();

    public abstract int getOriginalHeight();

    public abstract int getTextWidth();

    public abstract int getTextHeight();

    @Override
    public abstract TransformDisplay clone();

    /**
     * The target keeps its own matrix, which only receives the values, and gets new RectF copies,
     * so later edits to either display leave the other unchanged.
     */
    protected void copyStateTo(TransformDisplay from, TransformDisplay to) {
        to.mMatDisp.set(from.mMatDisp);
        to.mCenterX = from.mCenterX;
        to.mCenterY = from.mCenterY;
        to.mRecDisp = new RectF(from.mRecDisp);
        to.mRectSrc = new RectF(from.mRectSrc);
    }
}
