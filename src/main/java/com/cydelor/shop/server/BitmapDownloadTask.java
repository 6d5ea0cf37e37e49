/*
 * doInBackground runs on the worker thread and resolves one uri to a bitmap from the disk cache,
 * the network or a file. onPostExecute runs back on the main thread and hands the bitmap to the
 * view that started the task. Every task shares the static soft-reference map, and a task fills it
 * only when enablePutBitmapToMemeryCache was called before it ran.
 */
package com.cydelor.shop.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.fresbo.thumb.DiskLruCache;
import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.ui.wideget.AsyncImageView;
import com.cydelor.shop.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the image of one uri for an AsyncImageView: from the disk cache, else over HTTP (or from a
 * local path), writing what it fetched to the disk cache and, when enabled, the shared memory
 * cache. The view gets the bitmap only while this task is still its task.
 */
public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Keyed by uri. Soft references let the collector drop bitmaps under memory pressure, so an
     * entry's get may return null.
     */
    public static final Map<String, SoftReference<Bitmap>> mSoftReferenceBitmapMap = new ConcurrentHashMap<>();

    /**
     * Weak, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<AsyncImageView> mImageViewReference;
    private final DiskLruCache mDiskCache;
    private boolean mPutBitmapToMemeryCache = false;
    private String mUri;

    public BitmapDownloadTask(AsyncImageView imageView, DiskLruCache diskCache) {
        mImageViewReference = new WeakReference<>(imageView);
        mDiskCache = diskCache;
    }

    public void enablePutBitmapToMemeryCache() {
        mPutBitmapToMemeryCache = true;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Set here on the worker thread, so getUri is null until the task has run.
        mUri = params[0];
        if (isCancelled() || mUri == null) {
            return null;
        }
        Bitmap bitmap = mDiskCache == null ? null : mDiskCache.get(mUri);
        if (bitmap == null) {
            if (mUri.startsWith("http://") || mUri.startsWith("https://")) {
                byte[] data = BitmapUtil.getBitmapHttpData(mUri);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && mDiskCache != null) {
                        // Raw bytes are cached only after they decode, so undecodable answers are
                        // never stored.
                        mDiskCache.put(mUri, data);
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeFile(mUri);
            }
        }
        if (bitmap != null && mPutBitmapToMemeryCache) {
            mSoftReferenceBitmapMap.put(mUri, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        AsyncImageView imageView = mImageViewReference.get();
        // The view may have started another task since this one, and only its current task may set
        // the bitmap.
        if (isCancelled() || bitmap == null || imageView == null || imageView.getBitmapDownloadTask() != this) {
            return;
        }
        imageView.setScaleType(imageView.getmLoadedScaleType());
        imageView.setImageBitmap(bitmap);
    }
}
