/*
 * Glide transformation that crops a bitmap to a centred circle and can draw a colored ring inside
 * its edge.
 */
package com.evvemex.facecam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideCircleTransform extends BitmapTransformation {
    private Paint mBorderPaint = null;
    private int mBorderWidth = 0;

    public GlideCircleTransform(Context context, int color, int borderWidth) {
        super();
        mBorderWidth = borderWidth;
        this.mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(color);
        mBorderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the centred 200x200 square is
        // used.
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // A pooled bitmap is reused when Glide's pool has one of the same size and config.
        // Otherwise a new one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP tiling together with drawing a circle of radius size/2 paints only the inscribed
        // disc.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (mBorderWidth != 0) {
            // The stroke is centred on the path, so the radius is reduced by half the width to
            // keep the ring inside the bitmap. With size 200 and width 4, the radius is 98 and the
            // ring spans 96 to 100.
            canvas.drawCircle(r, r, r - mBorderWidth / 2f, mBorderPaint);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key includes the border width and color, so transforms with different borders are
        // cached separately on disk.
        messageDigest.update((getClass().getName() + ":" + mBorderWidth + ":" + mBorderPaint.getColor()).getBytes());
    }
}
