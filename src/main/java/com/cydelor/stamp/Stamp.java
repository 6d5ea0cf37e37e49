/*
 * Loads the image of a stamp template whose root mRoot is either a relative asset path or, when it
 * starts with "/", a directory on storage. For a storage directory, the presence of thumb.png
 * selects the encrypted route through the inherited createBitmap and getThumbnail. Without
 * thumb.png, stamp.png is decoded directly. Templates are compared and printed by their root path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class Stamp extends TemplateEncrypt {

    public Stamp(Context context, String path) {
        super(context, path);
    }

    private static final String STAMP_FILE = "stamp.png";
    /**
     * Relative roots and directories holding thumb.png both go through createBitmap; only a
     * storage directory without thumb.png decodes stamp.png as a plain file.
     */
    public Bitmap createStamp(){
        // local asset
        if(!mRoot.startsWith("/")){
            return createBitmap(STAMP_FILE);
        }
        boolean isExist = new File(mRoot + "/" + "thumb.png").exists();
        if (!isExist){
            // unencrypt asset
            return createUnEncryptStamp();
        }
        // encrypt asset
        return createBitmap(STAMP_FILE);
    }

    @Override
    public String toString() {
        return mRoot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Stamp)) return false;
        return mRoot.equals(((Stamp)o).mRoot);
    }

    /**
     * Decodes stamp.png downsampled by getSampleSize; any exception, including a missing file,
     * yields null.
     */
    private Bitmap createUnEncryptStamp() {
        Bitmap bitmap = null;
        String thumbPath = mRoot + "/" + STAMP_FILE;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(thumbPath);
            if(fin != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(fin, null, options);
            }
        } catch (Exception e) {
        } finally {
            CommonUtil.closeSilently(fin);
        }
        return bitmap;
    }

    /**
     * Decodes stamp.png, not thumb.png, scaled from xhigh density (320 dpi) to the screen density.
     * On a 480 dpi screen, a 100-pixel-wide image becomes 150 pixels. An out-of-memory error or
     * any exception returns null.
     */
    private Bitmap createUnEncryptThumb() {
        Bitmap bitmap = null;
        String thumbPath = mRoot + "/" + STAMP_FILE;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(thumbPath);
            if(fin != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(fin, null, options);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        } finally {
            CommonUtil.closeSilently(fin);
        }
        return bitmap;
    }

    @Override
    public Bitmap getThumbnail() {
        if(!mRoot.startsWith("/")){
            return getThumbnailInAssets();
        }
        boolean isExist = new File(mRoot + "/" + "thumb.png").exists();
        if (!isExist){
            return createUnEncryptThumb();
        }
        return super.getThumbnail();
    }

    public Bitmap getThumbnailInAssets() {
        LogUtil.startLogTime("getThumbnail");
        // The thumbnail is cached behind a weak reference, so it is decoded again only after the
        // collector has cleared it or when none was ever made.
        if (thumbnailRef == null || thumbnailRef.get() == null) {
            Bitmap ret = createBitmapScaledByDPI("thumb.png");
            if(ret == null){ // If there is no thumb.png in this template, fall back to stamp.png
                ret = createBitmapScaledByDPI("stamp.png");
            }
            if (ret != null) {
                thumbnailRef = new WeakReference<Bitmap>(ret);
            }
        }
        LogUtil.stopLogTime("getThumbnail");
        if ((thumbnailRef == null) || (thumbnailRef.get() == null)) return null;
        return thumbnailRef.get();
    }
}
