package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shows a bitmap through the inherited transform. Text-related overrides map onto the bitmap size,
 * so layout code that asks for text width or height gets the pixel dimensions.
 */
public class BitmapDisplay extends TransformDisplay {

    private Bitmap mBmpDisp = null;

    protected Paint paint = null;

    public BitmapDisplay(Context context, Bitmap mBmpDisp) {
        super(context);
        // A null bitmap is rejected here, so every later method can read mBmpDisp without a check.
        if (mBmpDisp == null) {
            throw new NullPointerException();
        }
        this.mBmpDisp = mBmpDisp;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip below is undone by restore, so it never limits drawing done after this display.
        canvas.save();
        RectF rect = getDisplayRectF();
        if (rect != null) {
            canvas.clipRect(rect);
        }
        // real draw
        canvas.drawBitmap(mBmpDisp, getDisplayMatrix(), paint);
        canvas.restore();
    }

    @Override
    public void mirror(boolean flipVertical, boolean flipHorizontal) {
        int w = mBmpDisp.getWidth();
        int h = mBmpDisp.getHeight();

        Matrix m = new Matrix();
        // Scaling by -1 about the bitmap centre keeps the flipped image inside the same w by h
        // area. For a 200x100 bitmap the pivot is (100, 50).
        m.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, w / 2f, h / 2f);

        // The flip is baked into a new ARGB_8888 bitmap rather than kept in the display matrix, so
        // later transforms act on the already mirrored pixels.
        Bitmap mirror = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mirror);
        // The old bitmap is recycled just after this draw. Clones hold their own pixel copy, so
        // mirroring one display leaves the others' bitmaps intact.
        canvas.drawBitmap(mBmpDisp, m, null);
        // recycle previous
        mBmpDisp.recycle();
        // update to new mirror
        mBmpDisp = mirror;
    }

    @Override
    public void setTextSize(float size) {
        // do nothing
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
    public int getOriginalWidth() {
        return mBmpDisp.getWidth();
    }

    @Override
    public int getOriginalHeight() {
        return mBmpDisp.getHeight();
    }

    @Override
    public int getDisplayType() {
        return 1;
    }

    @Override
    public BitmapDisplay clone() {
        // The clone holds its own pixel copy of the bitmap, and the transform state is copied.
        Bitmap.Config config = mBmpDisp.getConfig() != null ? mBmpDisp.getConfig() : Bitmap.Config.ARGB_8888;
        BitmapDisplay bmpDisp = new BitmapDisplay(getContext(), mBmpDisp.copy(config, mBmpDisp.isMutable()));
        copyStateTo(this, bmpDisp);
        return bmpDisp;
    }
}
