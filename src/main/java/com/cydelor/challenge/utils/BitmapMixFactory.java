/*
 * Draws both heads onto a new 720 by 360 white bitmap. Each head is cropped to its centred square
 * by centerSquare and scaled into its half.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The couple photo of a match: the matched user's head on the left and one's own on the right,
 * each scaled to a square half of the picture.
 */
public class BitmapMixFactory {

    private static final int HALF_SIZE = 360;

    public static Bitmap getCouplePhoto(Context context, Bitmap matchedHead, Bitmap myHead) {
        // Answers null when either head is missing.
        if (matchedHead == null || myHead == null) {
            return null;
        }
        Bitmap couple = Bitmap.createBitmap(HALF_SIZE * 2, HALF_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(couple);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(matchedHead, centerSquare(matchedHead), new Rect(0, 0, HALF_SIZE, HALF_SIZE), paint);
        canvas.drawBitmap(myHead, centerSquare(myHead), new Rect(HALF_SIZE, 0, HALF_SIZE * 2, HALF_SIZE), paint);
        return couple;
    }

    private static Rect centerSquare(Bitmap bitmap) {
        // For an 800×600 bitmap the side is 600, left is (800-600)/2 = 100 and top is 0, giving
        // Rect(100, 0, 700, 600).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
