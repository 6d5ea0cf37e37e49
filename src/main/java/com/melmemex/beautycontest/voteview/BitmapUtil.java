/*
 * Decodes images from a file Uri or a drawable resource, shrinks them to fit a box while keeping
 * the aspect ratio, and can blur them with RenderScript. It also draws the heart badge bitmaps for
 * the vote screens. Every loader goes through getBitmap(Bitmap,int,int) to shrink the image. The
 * blur variants shrink to a smaller 270x360 box before blurring. The badge builders decode heart
 * drawables, draw them onto a new ARGB_8888 canvas at fixed pixel positions and recycle the
 * decoded sources before returning.
 */
package com.melmemex.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.DrawableRes;

import com.evvemex.facecam.R;
import com.melmemex.util.DensityUtil;

public class BitmapUtil {
    public static Bitmap getBitmap(Uri uri) {
        // Only the path part of the Uri is read, as a plain file path. A failed decode returns
        // null instead of being scaled.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            return null;
        }
        return getBitmap(bitmap, 450, 600);
    }

    public static Bitmap getBitmap(Context context, @DrawableRes int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return getBitmap(bitmap, 450, 600);
    }

    public static Bitmap getBlurBitmap(Context context, Uri uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            return null;
        }
        // Scaled to fit 270x360 before blurring, a smaller box than the 450x600 used for unblurred
        // images.
        bitmap = getBitmap(bitmap, 270, 360);
        // On JELLY_BEAN and older API levels, the scaled image is returned without any blur.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // The intrinsic works on 4-channel, 8-bit pixels, and 25f is the largest radius
            // ScriptIntrinsicBlur accepts.
            ScriptIntrinsicBlur sc = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            sc.setRadius(25f);
            sc.setInput(input);
            sc.forEach(output);
            // The blurred pixels are written back into the same bitmap, which is then returned.
            output.copyTo(bitmap);
        }
        return bitmap;
    }

    public static Bitmap getBlurBitmap(Context context, @DrawableRes int resId) {
        // Same steps as the Uri overload, but from a drawable resource and with no null check on
        // the decode.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        bitmap = getBitmap(bitmap, 270, 360);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur sc = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            sc.setRadius(25f);
            sc.setInput(input);
            sc.forEach(output);
            output.copyTo(bitmap);
        }
        return bitmap;
    }

    /**
     * Shrinks in two passes, first by width and then by height, each keeping the aspect ratio. A
     * bitmap already inside the box is returned as the same object. Example: 900x1000 into 450x600
     * gives 450x(1000*450/900) = 450x500, which already fits the height.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        int w = 0;
        int h = 0;
        if (bitmap.getWidth() > width) {
            w = width;
            h = bitmap.getHeight() * w / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        // Checked against the possibly rescaled bitmap, so a tall image is shrunk again. Example:
        // 900x1600 becomes 450x800, then 337x600, because integer division truncates 337.5.
        if (bitmap.getHeight() > height) {
            h = height;
            w = bitmap.getWidth() * h / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * Returns a transparent width x height bitmap with the unlike heart near the top-right. The
     * heart's right edge sits 19dp from the right border and its top 20dp down.
     */
    public static Bitmap getUnlikeBitmap(Context context, int width, int height) {
        Bitmap heart_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_unlike);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(heart_bitmap, width - DensityUtil.dip2px(context, 19) - heart_bitmap.getWidth(), DensityUtil.dip2px(context, 20), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The decoded source is recycled once drawn; only output is returned.
        heart_bitmap.recycle();
        return output;
    }

    /**
     * 点赞刘海
     */
    public static Bitmap getLikeBootBitmap(Context context) {
        // Fixed 66x66 pixel canvas. The coordinates below are raw pixels, while HeartView scales
        // the same numbers with dip2px.
        Bitmap output = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_red);
        Bitmap backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_red);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // back
        Rect dst = new Rect(0, 15, 40, 55);
        // The back image is stretched into a 40x40 box that starts 15px down.
        canvas.drawBitmap(backBitmap, null, dst, paint);
        // centerHeart
        dst.left = 5;
        // The same Rect is reused: the center heart gets a 30x30 box centered on (20,37).
        dst.right = 35;
        dst.top = 22;
        dst.bottom = 52;
        canvas.drawBitmap(heartBitmap, null, dst, paint);
        // topHeart
        dst.left = 30;
        // The small top heart gets an 8x9 box whose bottom meets the back image's top at y=15.
        dst.right = 38;
        dst.top = 6;
        dst.bottom = 15;
        canvas.drawBitmap(heartBitmap, null, dst, paint);
        // text
        paint.setColor(Color.parseColor("#ff3c5e"));
        // The text baseline is at y=15, just right of the top heart's right edge at x=38. The
        // paint keeps its default text size.
        canvas.drawText("+1", 41, 15, paint);
        heartBitmap.recycle();
        backBitmap.recycle();
        return output;
    }

    /**
     * 不点赞刘海
     */
    public static Bitmap getUnLikeBootBitmap(Context context) {
        // Gray variant of the like badge. It uses the same back and center-heart boxes, draws no
        // small top heart, and places the +1 further left at x=30.
        Bitmap output = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_gray);
        Bitmap backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_gray);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // back
        Rect dst = new Rect(0, 15, 40, 55);
        canvas.drawBitmap(backBitmap, null, dst, paint);
        // centerHeart
        dst.left = 5;
        dst.right = 35;
        dst.top = 22;
        dst.bottom = 52;
        canvas.drawBitmap(heartBitmap, null, dst, paint);
        // text
        paint.setColor(Color.parseColor("#b9b9b9"));
        canvas.drawText("+1", 30, 15, paint);
        heartBitmap.recycle();
        backBitmap.recycle();
        return output;
    }
}
