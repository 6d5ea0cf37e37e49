/*
 * Runs bitmap and archive downloads on a shared pool of three threads and posts every result and
 * progress step to the main looper through mHandler, so callbacks may touch views. Decoded bitmaps
 * are kept in a static LRU cache shared by all instances. downloadResource chains download,
 * ZipUtil.unzipEx and removal of the zip, then reports exactly once, success or failure.
 */
package com.melmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads on a background thread and answers on the main thread: pictures (kept in a small
 * memory cache by URL) and resource archives, which are unpacked beside the downloaded zip.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    private static final int TIMEOUT = 15000;
    /**
     * Static, so all instances share the three threads; further tasks wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final android.util.LruCache<String, Bitmap> sCache =
            new android.util.LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are counted in bytes, so the cache holds up to 8 MiB of pixels and
                    // evicts the least recently used entries beyond that.
                    return value.getByteCount();
                }
            };

    /**
     * Bound to the main looper, so an instance may be created on any thread and callbacks still
     * run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface CallBack {
        /** bitmap is null when the picture could not be loaded. */
        void onCallback(Bitmap bitmap, String url);
    }

    public interface ResourceDownloadListener {
        void onDownloadSucceed();

        void onDownloadFailed(String error);

        void onDownloading(int progress);
    }

    public void loadBitmap(Context context, final String url, final CallBack callBack) {
        // A null url skips the cache lookup and goes straight to the fetch. The context argument
        // is not used.
        Bitmap cached = url == null ? null : sCache.get(url);
        if (cached != null) {
            // A cache hit calls back synchronously on the caller's thread before returning. A miss
            // calls back later on the main thread.
            callBack.onCallback(cached, url);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onCallback(bitmap, url);
                    }
                });
            }
        });
    }

    public void loadBitmap(Context context, String url, final ImageView imageView) {
        // The tag records the latest wanted url, so when a reused view has since asked for another
        // url, the late answer for the old one is dropped.
        imageView.setTag(url);
        loadBitmap(context, url, new CallBack() {
            @Override
            public void onCallback(Bitmap bitmap, String loadedUrl) {
                // A failed load (null bitmap) leaves the view's current image in place.
                if (bitmap != null && loadedUrl != null && loadedUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Downloads url to zipPath and unpacks it into zipPath without ".zip"; the zip is removed after. */
    public void downloadResource(final Context context, final ResourceDownloadListener listener,
                                 final String url, final String zipPath) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                File zip = new File(zipPath);
                try {
                    download(url, zip, listener);
                    // For example, "/a/b/pack.zip" unpacks into "/a/b/pack/". A path without
                    // ".zip" unpacks into the same path with a separator appended.
                    String target = zipPath.endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4) : zipPath;
                    if (!ZipUtil.unzipEx(context, zipPath, target + File.separator, null)) {
                        error = "unzip failed";
                    }
                } catch (Exception e) {
                    // Any exception, including the HTTP status failure thrown by download, becomes
                    // the error text passed to onDownloadFailed.
                    error = e.toString();
                } finally {
                    // The zip is deleted whether unpacking succeeded or the download broke
                    // partway.
                    zip.delete();
                }
                final String result = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onDownloadSucceed();
                        } else {
                            LogUtil.logE(TAG, "download %s failed: %s", url, result);
                            listener.onDownloadFailed(result);
                        }
                    }
                });
            }
        });
    }

    private void download(String url, File dest, final ResourceDownloadListener listener) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 fails, including 206 and 204.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // getContentLength answers -1 when the length is unknown, and then no progress is
            // reported.
            long total = conn.getContentLength();
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long, so large files don't overflow. For example, 8192 of
                        // 200000 bytes gives 4. Posting only on a change keeps the number of
                        // progress posts to about 101.
                        final int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the connection is
                // then closed by the outer finally.
                HttpUtil.closeSilently(in);
                HttpUtil.closeSilently(out);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap fetchBitmap(String url) {
        // Only decoded bitmaps are cached, so a failed url is fetched again on the next request.
        Bitmap bitmap = BitmapUtils.decodeBitmapHttp(url);
        if (bitmap != null) {
            sCache.put(url, bitmap);
        }
        return bitmap;
    }
}
