/*
 * Base for resources rooted at a path that may be an absolute file-system directory or a relative
 * assets directory. openStream opens a file under the root by trying the file system for absolute
 * paths and then assets, and both bitmap loaders decode through it. getThumbnail keeps thumb.png
 * behind a weak reference so it can be reclaimed and loaded again. Equality and hashing use only
 * the root path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Abstraction of application templates.
 */
public abstract class Template {
    private static final String TAG = "Template";
    public String mRoot = null;
    protected Context context = null;

    /**
     * Weak so the thumbnail can be garbage-collected; getThumbnail decodes it again once it has
     * been cleared.
     */
    protected WeakReference<Bitmap> thumbnailRef = null;

    public Template(Context context, String path) {
        this.context = context;
        mRoot = path;
    }

    public Bitmap getThumbnail() {
        LogUtil.startLogTime("getThumbnail");
        if (thumbnailRef == null || thumbnailRef.get() == null) {
            Bitmap t = this.createBitmapScaledByDPI("thumb.png");
            if (t != null) {
                thumbnailRef = new WeakReference<Bitmap>(t);
            }
        }
        LogUtil.stopLogTime("getThumbnail");
        // Returns null when thumb.png could not be decoded.
        return (thumbnailRef != null && thumbnailRef.get() != null) ? thumbnailRef.get() : null;
    }

    public int getThumbColor() {
        Bitmap bmp = getThumbnail();
        LogUtil.startLogTime("getThumbColor");
        // Samples the bottom-left pixel and masks it; requires getThumbnail to return a bitmap.
        final int c = bmp.getPixel(0, bmp.getHeight() - 1) & 0xCDFFFFFF;
        LogUtil.stopLogTime("getThumbColor");
        return c;
    }

    /**
     * Used as inSampleSize by createBitmap; 1 decodes at full size, and a subclass may return a
     * larger value to decode smaller.
     */
    public int getSampleSize() {
        return 1;
    }

    protected InputStream openStream(String path) {
        InputStream stream = null;

        // An absolute path that is missing as a file is still tried as an asset path; null is
        // returned when both fail.
        if (path.startsWith("/")) {
            try {
                stream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                LogUtil.logE(TAG, "Warning: Can not find file: " + path);
            }
        }

        if (stream == null) {
            try {
                stream = context.getAssets().open(path);
            } catch (IOException e) {
                LogUtil.logE(TAG, "Warning: Can not find file: " + path);
            }
        }

        return stream;
    }

    public Bitmap createBitmapScaledByDPI(String name) {
        Bitmap bitmap = null;

        String fileName = mRoot + "/" + name;

        InputStream stream = null;
        try {
            stream = this.openStream(fileName);
            if (stream != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inScaled = true;
                // Scales from 320 dpi to the device density, unlike createBitmap, which changes
                // size only through sampling.
                options.inDensity = 320;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }

        } catch (Exception ex) {
        } finally {
            CommonUtil.closeSilently(stream);
        }

        return bitmap;
    }


    public Bitmap createBitmap(String name) {
        Bitmap bitmap = null;

        String fileName = mRoot + "/" + name;

        InputStream stream = null;

        try {
            stream = this.openStream(fileName);
            if (stream != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = this.getSampleSize();

                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception ex) {
        } finally {
            CommonUtil.closeSilently(stream);
        }

        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (!(obj instanceof Template))
            return false;

        // Two templates are equal when their roots match, which lets list lookups such as indexOf
        // find a template by its path.
        return mRoot.equals(((Template) obj).mRoot);
    }

    @Override
    public String toString() {
        // Keeps the leading slash, e.g. "/a/stamp_3" gives "/stamp_3".
        return mRoot.substring(mRoot.lastIndexOf('/'));
    }
    
    public String getPath() {
        return mRoot;
    }

    @Override
    public int hashCode() {
        return mRoot.hashCode();
    }

    public Context getContext() {
        return context;
    }
}
