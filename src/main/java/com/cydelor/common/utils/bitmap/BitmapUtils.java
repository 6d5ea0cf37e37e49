/*
 * Decodes bitmaps from resources, files and HTTP URLs. File decoding reads the image bounds first
 * and picks a power-of-two sample so the decoded image stays at least the size asked for.
 * getBlurBitmap shrinks the picture to a quarter, runs a two-pass box blur and scales it back up.
 * fillImageView downloads on a new thread and posts the result to the main thread.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The picture file, sampled down to about width x height. */
    public static Bitmap getBitmap(String path, int width, int height) {
        return decodeBitmap(path, width, height);
    }

    /** The picture, blurred (a box blur of radius 8 over a quarter-size copy). */
    public static Bitmap getBlurBitmap(Context context, int resId) {
        Bitmap src = getBitmap(context, resId);
        if (src == null) {
            return null;
        }
        // A quarter-size copy has a sixteenth of the pixels to blur, and the upscale softens it
        // further. Math.max keeps a tiny image at least 1 pixel wide.
        int w = Math.max(1, src.getWidth() / 4);
        int h = Math.max(1, src.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = boxBlur(pixels, w, h, 8);
        Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
    }

    private static int[] boxBlur(int[] in, int w, int h, int radius) {
        int[] tmp = new int[in.length];
        int[] out = new int[in.length];
        // Pass 0 averages along rows from in into tmp, and pass 1 averages along columns from tmp
        // into out. Apart from integer rounding, this matches a square box of side 2*radius+1.
        for (int pass = 0; pass < 2; pass++) {
            int[] src = pass == 0 ? in : tmp;
            int[] dst = pass == 0 ? tmp : out;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int xx = pass == 0 ? x + k : x;
                        int yy = pass == 0 ? y : y + k;
                        // Neighbours past the edge are skipped and n counts only the ones used, so
                        // edge pixels average fewer samples instead of darkening: at x = 0 with
                        // radius 8, only 9 values are summed.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int c = src[yy * w + xx];
                        // The unsigned shift keeps alpha positive; a signed shift of an opaque
                        // pixel would give a negative value.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                    // Each channel average is at most 255, so the packed fields cannot overlap.
                    dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
        }
        return out;
    }

    /** Decodes the file, sampled down to about width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, with no pixels allocated, so the sample can be chosen before
        // the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while the halved image still covers the target. A 4000 x 3000
            // file asked for at 1000 x 1000 reaches 2 (2000 x 1500); at 4 the height would be 750,
            // so the sample stays 2.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Downloads and decodes the picture; null on any failure. Call it off the main thread. */
    public static Bitmap decodeBitmapHttp(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // The whole body is buffered in memory, because decodeByteArray needs all the
                // bytes at once.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                byte[] data = bos.toByteArray();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Loads the picture in the background and shows it in the view. */
    public static void fillImageView(final ImageView imageView, final String url) {
        // The handler is made on the caller's thread but bound to the main looper, so the image is
        // set on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed download leaves the view's current image as it is.
                final Bitmap bitmap = decodeBitmapHttp(url);
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "fillImageView").start();
    }
}
