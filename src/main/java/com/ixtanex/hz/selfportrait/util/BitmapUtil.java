/*
 * Adds two static helpers to the parent class: a decode scaled to the screen's density, and a
 * mosaic that shrinks the photo and draws it back enlarged without filtering.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * The editor's bitmap helpers: those of com.cam001.util.BitmapUtil, decoding at the screen's
 * density, and the mosaic of a photo.
 */
public class BitmapUtil extends com.cam001.util.BitmapUtil {

    private static final int MOSAIC_CELLS = 48;

    /** Decodes an mdpi picture scaled to the screen's density, as a drawable resource would be. */
    public static Bitmap decodeBitmapResource(Context context, InputStream is) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 160 dpi is the mdpi baseline, so on a 480 dpi screen a 100 pixel picture decodes to 300
        // pixels.
        opts.inDensity = 160;
        opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        opts.inScaled = true;
        return BitmapFactory.decodeStream(is, null, opts);
    }

    /**
     * The photo in square cells, each of one colour (about 48 across the shorter side), drawn
     * into blank when it is given and has the photo's size.
     */
    public static Bitmap makeMosaicBitmap(Bitmap src, Bitmap blank) {
        int w = src.getWidth(), h = src.getHeight();
        // For example, a 1080x1920 photo gives cell 22 and a small bitmap of 50x88, rounding up;
        // it is drawn as 1100x1936, so the last row and column of cells are cut off at the edge.
        // When the shorter side is under 48 pixels, the cell is 1.
        int cell = Math.max(1, Math.min(w, h) / MOSAIC_CELLS);
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, (w + cell - 1) / cell),
                Math.max(1, (h + cell - 1) / cell), true);
        Bitmap out = blank != null && blank.isMutable() && blank.getWidth() == w && blank.getHeight() == h
                ? blank : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // no filtering: each small pixel becomes one sharp cell
        canvas.drawBitmap(small, null, new Rect(0, 0, small.getWidth() * cell, small.getHeight() * cell), null);
        // The check keeps src from being recycled when the scaled bitmap is src itself.
        if (small != src) {
            small.recycle();
        }
        return out;
    }
}
