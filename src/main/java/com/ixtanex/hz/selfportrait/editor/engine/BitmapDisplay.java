/*
 * Wraps one bitmap as an editable layer. The TransformDisplay base supplies the display matrix and
 * optional clip rectangle that draw uses. The bitmap's pixel size is reported as both the original
 * size and the text size. mirror swaps in a flipped copy and recycles the previous bitmap.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cydelor.common.ui.editor.TransformDisplay;

/**
 * 纯图片效果
 */

public class BitmapDisplay extends TransformDisplay {

    private Bitmap mBmpDisp = null;
    protected Paint bitmapPaint = null;

    /**
     * The bitmap is stored as given, without copying, so a later mirror recycles the caller's own
     * bitmap.
     */
    public BitmapDisplay(Context context, Bitmap bmp) {
        super(context);
        if (null == bmp) {
            throw new NullPointerException();
        }
        mBmpDisp = bmp;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip from applying to anything drawn on this canvas
        // afterwards.
        canvas.save();
        RectF rectF = getDisplayRectF();
        if (null != rectF) {
            canvas.clipRect(rectF);
        }
        canvas.drawBitmap(mBmpDisp, getDisplayMatrix(), bitmapPaint);
        canvas.restore();
    }

    @Override
    public void mirror(boolean isMirrorV, boolean isMirrorH) {
        int width = mBmpDisp.getWidth();
        int height = mBmpDisp.getHeight();
        Matrix rMatrix = new Matrix();
        // Scaling by -1 about the centre keeps the result inside the same bounds: with width 200,
        // a horizontal flip maps x=0 to x=200.
        rMatrix.postScale(isMirrorH?-1:1, isMirrorV?-1:1, width/2f, height/2f);

        // The new bitmap is always ARGB_8888, whatever the source config was.
        Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(temp);
        c.drawBitmap(mBmpDisp, rMatrix, null);

        Bitmap tBmp = mBmpDisp;
        mBmpDisp = temp;
        tBmp.recycle();
    }

    @Override
    public int getOriginalWidth() {
        return mBmpDisp.getWidth();
    }

    @Override
    public int getOriginalHeight() {
        return mBmpDisp.getHeight();
    }

    @Override
    public int getTextWidth() {
        return getOriginalWidth();
    }

    @Override
    public int getTextHeight() {
        return getOriginalHeight();
    }

    @Override
    public int getDisplayType() {
        return 0;
    }

    @Override
    public BitmapDisplay clone() {
        // The copy gets its own bitmap, so a later mirror on either one leaves the other's bitmap
        // intact.
        Bitmap.Config config = mBmpDisp.getConfig() != null ? mBmpDisp.getConfig() : Bitmap.Config.ARGB_8888;
        BitmapDisplay ret = new BitmapDisplay(getContext(), mBmpDisp.copy(config, false));
        // carry the transform state over to the copy
        copyStateTo(this, ret);
        return ret;
    }
}
