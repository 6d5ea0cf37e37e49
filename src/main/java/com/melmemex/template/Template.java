/*
 * Base class for templates whose files live under a root path mRoot, either an absolute
 * file-system directory or a path inside the app's assets. openStream resolves a name as a file
 * when it starts with "/" and otherwise through the asset manager, returning null when neither
 * opens. createBitmapScaledByDPI, createBitmap and readText build mRoot + "/" + name and read
 * through openStream, so a subclass override changes how every file is read. The thumbnail is
 * cached behind a weak reference and decoded again once collected. Identity is the root path
 * alone.
 */
package com.melmemex.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

abstract public class Template {
	private static final String TAG = "Template";
    public String mRoot = null;
    protected Context context = null;

    /**
     * Weak, so the thumbnail bitmap can be reclaimed under memory pressure; getThumbnail decodes
     * thumb.webp again when it has been cleared.
     */
    protected WeakReference<Bitmap> thumbnailRef = null;
	
	public Template(Context context, String tempatePath) {
		this.context = context;
		mRoot = tempatePath;
	}
	
	/**
	 * 获取缩略图
	 */
	public Bitmap getThumbnail() {
	    LogUtil.startLogTime("getThumbnail");
	    if (thumbnailRef == null || thumbnailRef.get() == null) {
	        Bitmap bmp = createBitmapScaledByDPI("thumb.webp");
	        if (bmp != null) {
	            thumbnailRef = new WeakReference<Bitmap>(bmp);
	        }
	    }

        LogUtil.stopLogTime("getThumbnail");
		// Null when thumb.webp is missing or fails to decode.
		return thumbnailRef == null || thumbnailRef.get() == null ? null : thumbnailRef.get();
	}

    /**
     *	Get background overlay color for effect preview.
      */
	public int getThumbColor() {
	    Bitmap bitmap = getThumbnail();
        LogUtil.startLogTime("getThumbColor");
	    // Samples the bottom-left pixel, so a thumbnail must exist; a null bitmap throws here.
	    int color = bitmap.getPixel(0, bitmap.getHeight() - 1);
	    // Keeps RGB and ANDs alpha with 0xcd (205). An opaque 0xff336699 becomes 0xcd336699, about
	    // 80% opacity. Lower alphas are bit-masked, not clamped: 0x80 stays 0x80.
	    color &= 0xcdffffff;
        LogUtil.stopLogTime("getThumbColor");
	    return color;
    }

	/**
	 * Subsampling factor for createBitmap: 1 decodes at full size, and an override returning 2
	 * halves each dimension.
	 */
	public int getSampleSize() {
		return 1;
	}

	protected InputStream openStream(String fileName) {
		InputStream inputStream;
		// Absolute paths try the file system first; on failure, control falls through to the
		// assets with the same path.
		if(fileName.startsWith("/")){
			try {
				inputStream = new FileInputStream(fileName);
				return inputStream;
			} catch (FileNotFoundException e) {
				LogUtil.logE(TAG, "Warning: Can not find file: " + fileName);
			}
		}
		
		inputStream = null;
		try {
			inputStream = context.getAssets().open(fileName);
		} catch (IOException e) {
			LogUtil.logE(TAG, "Warning: Can not find file: " + fileName);
		}
		
		return inputStream;
	}
	
	public Bitmap createBitmapScaledByDPI(String fileName) {
		String fullPath = mRoot + "/" + fileName;
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = openStream(fullPath);
			if (inputStream != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				// Images are treated as drawn for 320 dpi. A 100x100 image decodes to 150x150 on a
				// 480 dpi screen and to 50x50 on a 160 dpi screen.
				options.inDensity = 320;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			}
		} catch (Exception e) {
			return null;
		} finally {
			CommonUtil.closeSilently(inputStream);
		}
		return bitmap;
	}
		
	public Bitmap createBitmap(String fileName) {
		String fullPath = mRoot + "/" + fileName;
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = openStream(fullPath);
			if (inputStream != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = getSampleSize();
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			}
		} catch (Exception e) {
			return null;
		} finally {
			CommonUtil.closeSilently(inputStream);
		}
		return bitmap;
	}
	
	protected String readText(String fileName) {
		String fullPath = mRoot + "/" + fileName;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		String text = null;
		try {
			inputStream = openStream(fullPath);
			if (inputStream != null) {
				inputStreamReader = new InputStreamReader(inputStream);
				// Reads 512-char chunks with the default charset until read reports no more
				// characters, then joins them.
				char[] buffer = new char[512];
				int size;
				StringBuilder stringBuilder = new StringBuilder();
				while((size = inputStreamReader.read(buffer)) > 0) {
					stringBuilder.append(buffer, 0, size);
				}
				text = stringBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(inputStreamReader);
			CommonUtil.closeSilently(inputStream);
		}
		
		return text;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		
		if (!(o instanceof Template)) {
			return false;
		}
		
		// Subclass type is not compared, and a null root never equals another object.
		if (mRoot == null || !mRoot.equals(((Template)o).mRoot)) {
			return false;
		}
		
		return true;
	}
	
	@Override
    public String toString() {
        // Keeps the last path segment with its leading slash: "/a/b/sepia" gives "/sepia".
        return mRoot.substring(mRoot.lastIndexOf('/'));
    }

    public String getPath() {
        return mRoot;
    }

	@Override
	public int hashCode() {
		return mRoot == null ? 0 : mRoot.hashCode();
	}

	public Context getContext() {
		return context;
	}

}
