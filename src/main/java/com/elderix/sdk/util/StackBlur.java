/*
 * Approximates a Gaussian on a copy. blur reads the bitmap's pixels into an array, runs boxBlur
 * along rows and then columns for each round, alternating between the array and a buffer, and
 * writes the result into a new ARGB_8888 bitmap.
 */
package com.elderix.sdk.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: three box-blur passes each way, which come close to a Gaussian of the radius.
 */
public class StackBlur {

    /** A blurred copy of the bitmap; the source is left as it is. */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius below 1 copies the pixels unchanged.
        if (radius >= 1) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, radius, true);
                // Each round blurs rows into buffer and columns back into pixels, so after the
                // last round the result is in pixels.
                boxBlur(buffer, pixels, width, height, radius, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Window size: radius 2 averages 5 pixels.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // The first pixel's window is filled up front; positions before the start repeat the
            // edge pixel through clamp.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // Each channel is summed separately, and >>> keeps alpha unsigned.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel's average.
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                // Slides the window by one: the pixel at i-radius leaves and the one at i+radius+1
                // enters, so each output costs the same whatever the radius.
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Out-of-range positions take the nearest edge pixel.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Rows are contiguous in the array, and a step down a column moves by width.
        return horizontal ? line * width + i : i * width + line;
    }
}
