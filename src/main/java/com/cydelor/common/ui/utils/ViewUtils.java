/*
 * Snapshots a view by drawing it onto a canvas backed by a new ARGB_8888 bitmap of the view's
 * current size.
 */
package com.cydelor.common.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtils {
    /** What the view draws, as a bitmap of its size; null before it has a size. */
    public static Bitmap loadBitmapFromViewCanvas(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so a view that has not been laid
        // out stops here.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
