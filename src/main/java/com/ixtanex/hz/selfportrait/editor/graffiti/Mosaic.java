/*
 * Builds a pixelated copy of a picture. The photo is scaled to the given size with the drawing
 * layer laid on top, then cut into square blocks, and each block is filled with the average colour
 * of a sample of its pixels. Returns null when either size is not positive.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cydelor.shop.util.DensityUtil;

class  Mosaic {
    static Bitmap createMosaic(Context context, Bitmap bitmap, Bitmap graffitiBitmap, int width, int height){
        Bitmap centerMosaicBitmap = null;
        if(width > 0 && height > 0) {
            Bitmap centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas centerCanvas = new Canvas(centerBitmap);
            centerCanvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
            if(graffitiBitmap != null){
                centerCanvas.drawBitmap(graffitiBitmap, null, new Rect(0, 0, width, height), null);
            }
            centerMosaicBitmap = makeMosaicBitmap(context, centerBitmap);
        }
        return centerMosaicBitmap;
    }

    private static Bitmap makeMosaicBitmap(Context context, Bitmap bitmap){
        Bitmap picBitmap = null;
        int mosaicWidth = DensityUtil.dip2px(context, 8);

        int pWidth = 0;
        int pHeigth = 0;
        int colorr = 0;
        int colorg = 0;
        int colorb = 0;
        int pixel = 0;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Block counts round up, so a partial block covers the right and bottom edges, and the min
        // calls below clip its rectangle. Example: width 100 and block 24 give (100 + 23) / 24 = 5
        // blocks, the last spanning 96 to 100.
        int widthAmount = (bmpWidth + mosaicWidth - 1) / mosaicWidth;

        int heightAmount = (bmpHeight + mosaicWidth - 1) / mosaicWidth;
        // Samples every step-th pixel in each direction, a quarter of the block size but at least
        // 1. Every block holds its own first pixel, so pixel is never zero in the division below.
        int step = Math.max(mosaicWidth / 4, 1);
        picBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picBitmap);
        Paint paint = new Paint();

        for (int hAmount = 0; hAmount < heightAmount; hAmount++) {
            for (int wAmount = 0; wAmount < widthAmount; wAmount++) {
                colorr = 0;
                colorg = 0;
                colorb = 0;
                pixel = 0;
                int maxwidth = Math.min(wAmount * mosaicWidth + mosaicWidth, bmpWidth);
                int maxheight = Math.min(hAmount * mosaicWidth + mosaicWidth, bmpHeight);
                for (pWidth = wAmount * mosaicWidth; pWidth < maxwidth; pWidth += step) {
                    for (pHeigth = hAmount * mosaicWidth; pHeigth < maxheight; pHeigth += step) {
                        int color = bitmap.getPixel(pWidth, pHeigth);
                        colorr += Color.red(color);
                        colorg += Color.green(color);
                        colorb += Color.blue(color);
                        pixel++;
                    }
                }
                colorr /= pixel;
                colorg /= pixel;
                colorb /= pixel;
                // Color.rgb drops alpha, so every block comes out opaque.
                paint.setColor(Color.rgb(colorr, colorg, colorb));
                canvas.drawRect(wAmount*mosaicWidth, hAmount*mosaicWidth, maxwidth, maxheight, paint);
            }
        }
        return picBitmap;
    }
}
