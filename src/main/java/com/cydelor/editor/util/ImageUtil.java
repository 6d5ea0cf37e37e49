/*
 * Stateless crop and rotate helpers that return null for null input and otherwise build their
 * result with Bitmap.createBitmap.
 */
package com.cydelor.editor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Crop and rotate for the editor; the source bitmap is left as it is.
 */
public class ImageUtil {

    /** The part of bitmap inside rect (in its pixels), or null when nothing of it is inside. */
    public static Bitmap crop(Bitmap bitmap, RectF rect) {
        if (bitmap == null || rect == null) {
            return null;
        }
        // The float rectangle is rounded to whole pixels; e.g. a left of 10.4 becomes 10 and a
        // right of 99.6 becomes 100.
        Rect r = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        // intersect clamps the rectangle to the bitmap bounds in place; a rectangle wholly
        // outside, or one clamped to zero width or height, gives null instead of an exception from
        // createBitmap.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * The bitmap turned clockwise by degrees (a multiple of 90), then mirrored left to right
     * (mirrorX) and top to bottom (mirrorY).
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean mirrorX, boolean mirrorY) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        // Rotation comes before the mirror because post-concatenation applies steps in call order;
        // swapping them changes the result for 90 and 270 degrees with a single mirror flag.
        m.postRotate(degrees);
        m.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1);
        // createBitmap maps the bounds through the matrix and moves the result back to the origin,
        // so negative scale and rotation still give a normal bitmap; filtering smooths
        // non-right-angle turns.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
