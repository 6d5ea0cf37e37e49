package com.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Small replacement for the cropper library's CropUtil (not the library's code): crops a JPEG to
 * a rectangle of its pixels and encodes the part again as JPEG.
 */
public class CropUtil {

    /** The part of jpeg inside rect as JPEG bytes; the whole jpeg when the crop fails. */
    public byte[] tsCropusebytes(byte[] jpeg, Rect rect) {
        if (jpeg == null || rect == null) {
            return jpeg;
        }
        Bitmap part = null;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(jpeg, 0, jpeg.length, false);
            Rect r = new Rect(rect);
            if (!r.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
                decoder.recycle();
                return jpeg;
            }
            part = decoder.decodeRegion(r, new BitmapFactory.Options());
            decoder.recycle();
        } catch (IOException e) {
            part = null;
        }
        if (part == null) {
            // a decoder that can't take regions: crop the whole decoded picture
            Bitmap whole = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (whole == null) {
                return jpeg;
            }
            Rect r = new Rect(rect);
            if (!r.intersect(0, 0, whole.getWidth(), whole.getHeight())) {
                return jpeg;
            }
            part = Bitmap.createBitmap(whole, r.left, r.top, r.width(), r.height());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.compress(Bitmap.CompressFormat.JPEG, 95, out);
        part.recycle();
        return out.toByteArray();
    }
}
