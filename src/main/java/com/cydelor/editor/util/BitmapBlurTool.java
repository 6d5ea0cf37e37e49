/*
 * Shrinks the photo, hands the small copy to BitmapUtil.fastNoMaskblur and frees only that
 * intermediate copy, never the caller's bitmap; a null or recycled input gives null.
 */
package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.cam001.util.BitmapUtil;

/**
 * A strongly blurred copy of a photo, as the background of a text panel: the photo is shrunk to
 * at most 400 pixels on its long side, blurred and returned at that size.
 */
public class BitmapBlurTool {
    private static final int MAX_SIZE = 400;
    private static final int RADIUS = 8;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The scale is capped at 1, so small photos are never enlarged; e.g. 1600x1200 gives 400 /
        // 1600 = 0.25, which makes 400x300.
        float scale = Math.min(1.0f, MAX_SIZE * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin photo from rounding to a zero width or height.
        Bitmap small = scale < 1.0f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                : bitmap;
        Bitmap blurred = BitmapUtil.fastNoMaskblur(context, small, RADIUS);
        // Only the temporary copy is recycled; when no scaling happened, small is the caller's
        // bitmap and must stay usable.
        if (small != bitmap) {
            small.recycle();
        }
        return blurred;
    }
}
