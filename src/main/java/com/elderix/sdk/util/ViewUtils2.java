/*
 * Stateless view helpers plus one shared image pipeline. On a call, loadImage first checks an
 * in-memory bitmap cache. On a miss it queues a decode on a single background thread, stores the
 * result in the cache and posts it through the caller's handler to the view. Because the loader
 * has one thread, images are fetched one at a time in request order.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View helpers of the SDK: the main-thread check, adding and showing groups of views, ids,
 * visibility of an area and loading an image into a view.
 */
public class ViewUtils2 {
    /**
     * maxMemory is in bytes and sizeOf returns bytes, so the cache holds at most a sixteenth of
     * the heap limit. The min guards the int cast on a very large heap.
     */
    private static final LruCache<String, Bitmap> IMAGES = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Row bytes times height is the size of the pixel buffer; for example, a 100×100
            // ARGB_8888 image is 400 × 100 = 40,000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };
    /**
     * Its one worker serves every loadImage call in the process, so a slow download delays the
     * loads queued after it.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    public static boolean isMainThread() {
        // Compares loopers, so it also returns false on a thread that has no looper, where
        // myLooper is null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Sets the visibility of each view that is not null. */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Adds each view that is not null and has no parent yet to the container. */
    public static void addViews(ViewGroup container, View... views) {
        for (View view : views) {
            // Views that already have a parent are skipped, since addView throws for a child that
            // is attached elsewhere.
            if (view != null && view.getParent() == null) {
                container.addView(view);
            }
        }
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Gives an id to each view that has none. */
    public static void generateIds(View... views) {
        for (View view : views) {
            // Views that already have an id keep it, so existing references to that id stay valid.
            if (view != null && view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
        }
    }

    /** The share of the view's area that is on screen, from 0 to 1. */
    public static float computeVisibleRatio(View view) {
        // Zero-size views and views that are not shown count as fully invisible.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.isShown()) {
            return 0f;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return 0f;
        }
        // For example, a 200×100 view with a 200×50 visible rect gives 10,000 / 20,000 = 0.5. The
        // products are taken in float, so large sizes do not overflow int.
        return (rect.width() * (float) rect.height()) / (view.getWidth() * (float) view.getHeight());
    }

    /** True when at least the given percentage of the view's area is on screen. */
    public static boolean isAreaVisible(View view, int percent) {
        // With the ratio of 0.5 from the example above, a percent of 50 passes and 51 fails.
        return computeVisibleRatio(view) * 100f >= percent;
    }

    /** Shows the pressed drawable while the view is touched and the normal one otherwise. */
    public static View.OnTouchListener createPressListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(normal);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling, so clicks still
                // fire.
                return false;
            }
        };
    }

    /**
     * Loads the image at path (a file, or an http(s) url) off the main thread and sets it on the
     * view through the handler; the bitmap is kept under cacheKey unless reload asks for a fresh
     * read.
     */
    public static void loadImage(Context context, final Handler handler, final String path, final ImageView view,
            final String cacheKey, boolean reload) {
        if (path == null || view == null) {
            return;
        }
        // A reload or a null key skips the cache lookup; a null key also keeps the new bitmap out
        // of the cache.
        Bitmap cached = reload || cacheKey == null ? null : IMAGES.get(cacheKey);
        // A recycled bitmap cannot be drawn, so it counts as a miss and is loaded again.
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                // A failed decode leaves the view unchanged.
                if (bitmap == null) {
                    return;
                }
                if (cacheKey != null) {
                    IMAGES.put(cacheKey, bitmap);
                }
                // setImageBitmap runs on the thread of the given handler, not on the loader
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            // Ten seconds each for connecting and reading, so a stalled host frees the single
            // loader thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, redirects included, yields no image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            // The connection is released on every path, including errors and non-200 replies.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
