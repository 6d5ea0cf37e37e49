/*
 * Loads ad images into ImageViews, either over HTTP with a disk cache under the app cache
 * directory or from local files. fillImageView and downloadImage first try decodeBitmapFromCache.
 * On a miss they decode over the network on a new thread, which stores the result through
 * decodeBitmapHTTP and posts it to the view's thread. mThreadMap is guarded by the class lock and
 * lets fillImageView attach its view to a download that downloadImage already started, so that
 * download delivers the image. Each view is tagged with its URL, and a bitmap is set only if the
 * tag still matches.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydelor.fresbo.thumb.DiskLruCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CachedBitmapFactory {

    /**
     * 5 MiB, that is 5,242,880 bytes, passed as the size limit each time the disk cache is opened.
     */
    private static final long CACHE_SIZE = 1024 * 1024 * 5;
    private static final String CACHE_PATH = "/ad/";
    /**
     * Keyed by the full URL. An entry exists from the moment downloadImage starts a thread until
     * that thread finishes, whether or not the decode succeeded.
     */
    private static Map<String, ImageDownloadInfo> mThreadMap = new HashMap<String, ImageDownloadInfo>();

    private static class ImageDownloadInfo {
        /**
         * Set by fillImageView when a view asks for a URL that is already downloading; null when
         * downloadImage creates the entry.
         */
        ImageView imageView;
        Thread thread;

        public ImageDownloadInfo(ImageView imageView, Thread thread) {
            this.imageView = imageView;
            this.thread = thread;
        }
    }

    public static void fillImageView(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The tag marks which URL the view currently wants. Background results compare against it,
        // so a view reused for another URL is not overwritten by a late download.
        imageView.setTag(url);
        // Only URLs starting with http in any letter case, which includes https, go through the
        // cache and network. Anything else is treated as a local file path and decoded on the
        // calling thread.
        if (url.toLowerCase().startsWith("http")) {
            Bitmap bitmap = decodeBitmapFromCache(imageView.getContext(), url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // local cache miss
                synchronized (CachedBitmapFactory.class) {
                // A download registered by downloadImage is reused. Replacing the view means its
                // worker delivers to the latest view passed for this URL.
                if (mThreadMap.get(url) != null) {
                    ImageDownloadInfo downloadInfo = mThreadMap.get(url);
                    downloadInfo.imageView = imageView;
                } else {
                    Thread imageDownloadThread = new Thread( new Runnable() {
                        public void run() {
                            final Bitmap bitmap = decodeBitmapHTTP(imageView.getContext(), url);
                            // Setting the bitmap is posted to the view because the decode runs on
                            // the worker thread.
                            imageView.post(new Runnable() {
                                public void run() {
                                    if(bitmap != null && url.equals(imageView.getTag())) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    });
                    imageDownloadThread.start();
                }
                }
            }
        } else {
            Bitmap bitmap = CommonUtil.decodeBitmap(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * synchronized keeps the check and put of mThreadMap atomic against other downloadImage calls;
     * fillImageView and the worker thread take the same class lock around their map access.
     */
    public synchronized static void downloadImage(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = decodeBitmapFromCache(context, url);
        if (bitmap != null) {
            DebugUtil.logV("downloadImage Cache :%s", url);
            return;
        }
        // Only one registered download runs per URL; a second call made while it runs returns at
        // once.
        Thread mThread = (mThreadMap.get(url) != null) ? mThreadMap.get(url).thread
                : null;
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = decodeBitmapHTTP(context, url);
                // Takes the same lock as fillImageView, so a view attached at the last moment is
                // either seen here or finds no entry and starts its own download. The entry is
                // removed even when the bitmap is null, so a later call can retry.
                synchronized (CachedBitmapFactory.class) {
                if (mThreadMap.get(url) != null) {
                    final ImageView tmpImageView = mThreadMap.get(url).imageView;
                    mThreadMap.remove(url);
                    if (tmpImageView != null) {
                        tmpImageView.post(new Runnable() {
                            public void run() {
                                if (bitmap != null && url.equals(tmpImageView.getTag())) {
                                    tmpImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
                }
            }
        });
        // Registered while this synchronized method still holds the class lock, so the worker
        // cannot read the map until this method has returned.
        mThreadMap.put(url, new ImageDownloadInfo(null, mThread));
        mThread.start();
    }

    /**
     * Downloads and decodes the URL on the calling thread, then stores the bitmap in the disk
     * cache re-encoded at quality 70. The format follows the reported MIME type: WebP and JPEG
     * keep their format, and an unknown or other type uses PNG. Returns null when there is no
     * cache directory or the download yields nothing. A cache that fails to open still lets the
     * bitmap be returned.
     */
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        File cacheDir = new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH);
        DiskLruCache cache = DiskLruCache.openCache(context, cacheDir, CACHE_SIZE);
        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        bitmap = HttpUtil.decodeBitmapHttp(url, option);

        if (bitmap != null && cache != null) {
            String mime = option.outMimeType;
            if (TextUtils.isEmpty(mime)) {
                cache.setCompressParams(Bitmap.CompressFormat.PNG, 70);
            } else if (mime.equals("image/webp")) {
                cache.setCompressParams(Bitmap.CompressFormat.WEBP, 70);
            } else if (mime.equals("image/jpeg")) {
                cache.setCompressParams(Bitmap.CompressFormat.JPEG, 70);
            } else {
                cache.setCompressParams(Bitmap.CompressFormat.PNG, 70);
            }
            cache.put(getShortKey(url), bitmap);
        }
        return bitmap;
    }

    /**
     * Returns null on a miss, when there is no cache directory, or when decoding runs out of
     * memory. The out-of-memory error is caught so callers simply fall back to downloading.
     */
    public static Bitmap decodeBitmapFromCache(Context context, String url) {
        if (context == null
                || context.getCacheDir() == null) {
            return null;
        }
        File cacheDir = new File(context.getCacheDir().getAbsolutePath() + CACHE_PATH);
        DiskLruCache cache = DiskLruCache.openCache(context, cacheDir,
                CACHE_SIZE);
        Bitmap bitmap = null;
        if (cache != null) {
            try {
                bitmap = cache.get(getShortKey(url));
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        } else {
            DebugUtil.reportError("CachedBitmapFactory openCacheFile:%s ", cacheDir);
            DebugUtil.assertTrue(false);
        }
        if(bitmap != null){
            DebugUtil.logV("decodeBitmapCache :%s", url);
        }
        return bitmap;
    }

    /**
     * Cache keys are the URL's last 100 characters. For a 130-character URL that is characters 30
     * through 129, and shorter URLs are used whole.
     */
    private static String getShortKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return (url.length() > 100) ? url.substring(url.length() - 100,
                url.length()) : url;
    }
}
