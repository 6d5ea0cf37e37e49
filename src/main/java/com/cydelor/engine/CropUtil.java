/*
 * Decodes the whole picture, clamps the rectangle to its size, cuts it out and re-encodes it at
 * quality 95; every failure gives null and the decoded bitmaps are recycled before returning.
 */
package com.cydelor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * Crops an encoded (JPEG) picture held in memory to a rectangle of its own pixels and encodes the
 * crop again as JPEG.
 */
public class CropUtil {

    private static final int JPEG_QUALITY = 95;

    public byte[] tsCropusebytes(byte[] data, RectF rectF) {
        if (data == null || rectF == null) {
            return null;
        }
        // Null when the bytes are not a decodable image.
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null) {
            return null;
        }
        Rect rect = new Rect();
        rectF.round(rect);
        // A rectangle wholly outside the picture, or clamped to nothing, returns null after
        // freeing the decoded bitmap.
        if (!rect.intersect(0, 0, src.getWidth(), src.getHeight()) || rect.isEmpty()) {
            src.recycle();
            return null;
        }
        Bitmap crop = Bitmap.createBitmap(src, rect.left, rect.top, rect.width(), rect.height());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // createBitmap can return src itself when the rectangle covers the whole picture, so crop
        // is recycled separately only when it is a different object; src is recycled in either
        // case.
        if (crop != src) {
            crop.recycle();
        }
        src.recycle();
        return out.toByteArray();
    }
}
