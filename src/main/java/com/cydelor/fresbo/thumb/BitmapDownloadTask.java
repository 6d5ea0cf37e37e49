/*
 * Loads one bitmap on a background task, first from a DiskLruCache and otherwise from an http(s)
 * URL or a local file path. Freshly decoded bitmaps are written back into that disk cache, and the
 * result reaches a listener in onResult. A "_s<number>.webp" suffix in the URI scales the decode
 * density, so smaller thumbnails are decoded smaller. Static counters tally cache hits and misses
 * across all tasks.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cam001.util.BitmapUtil;
import com.melmemex.async.AsyncTask;

public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private OnBitmapDownloadResultListener mDownloadResultListener;
	/**
	 * Shared by every task and only ever incremented; nothing here reads them.
	 */
	private static int hitNum = 0;
	private static int notHitNum = 0;
	private String uri;
	private Context mContext;
	private DiskLruCache mDiskCache;
	
	public BitmapDownloadTask(Context mContext, DiskLruCache mDiskCache, OnBitmapDownloadResultListener mDownloadResultListener) {
		this.mContext = mContext;
		this.mDownloadResultListener = mDownloadResultListener;
		this.mDiskCache = mDiskCache;
	}
	
	@Override
	protected Bitmap runInBackground(String... params) {
		// The first parameter is both the cache key and the source, so execute must be given at
		// least one string.
		uri = params[0];
		Bitmap bitmap = null;
		if(isCancelled()){
			return bitmap;
		}
		bitmap = mDiskCache.get(uri);
		if(bitmap == null){
			notHitNum ++;
			// Decoding is scaled from an assumed 320 dpi to screen dpi times the URI factor. At
			// 480 dpi and "_s200.webp", the target is 480*0.5 = 240, so images decode at 240/320 =
			// 0.75 of their pixel size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			options.inDensity = 320;
			options.inTargetDensity = (int) (mContext.getResources()
				.getDisplayMetrics().densityDpi * getTransDensityScaledValue(uri));
			if(uri.startsWith("https://") || uri.startsWith("http://")){
				byte[] data = BitmapUtil.getBitmapHttpData(uri);
				if(data != null){
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bitmap != null) {
						// Despite the method name, this writes into the disk cache under the URI.
						addBitmapToMemoryCache(uri, bitmap);
					}
				}
			}else{
				// An OutOfMemoryError while decoding a local file is swallowed and the task yields
				// null.
				try {
					bitmap = BitmapFactory.decodeFile(uri, options);
					if (bitmap != null) {
						addBitmapToMemoryCache(uri, bitmap);
					}
				} catch (OutOfMemoryError e) {
				}
			}
		}else{
			hitNum ++;
		}
		return bitmap;
	}
	
	/**
	 * Reads the number between "_s" and ".webp" and returns 100 divided by it. For "pic_s200.webp"
	 * the split gives "200", so the result is 0.5. A URI without "_s", or with a non-numeric part,
	 * yields 1.
	 */
	private float getTransDensityScaledValue(String url){
		String[] strs = url.split("_s");
		if(strs != null && strs.length >= 2){
			try {
				String[] width =  strs[1].split(".webp");
				if(width != null && width.length > 0){
					return 100f / Integer.valueOf(width[0]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1f;
	}
	
	/**
	 * Adds a bitmap to the disk cache.
	 *
	 * @param data The request data which is used as cache key.
	 * @param value The value to store.
	 */
	public void addBitmapToMemoryCache(String data, Bitmap value) {
		// The write is skipped when the key already decodes to a bitmap from the cache.
		if (mDiskCache.get(data) == null && (data != null) && (value != null)) {
			mDiskCache.put(data, value);
		}
	}
	
	private void addDataToMemoryCache(String data, byte[] value) {
		if (mDiskCache.getFilePath(data) == null && (data != null) && (value != null)) {
			mDiskCache.put(data, value);
		}
	}
	
	/**
	 * A cancelled task still calls the listener, passing null, so the listener must not be null.
	 */
	@Override
	protected void onResult(Bitmap bitmap) {
		super.onResult(bitmap);
		if(isCancelled()){
			bitmap = null;
		}
		mDownloadResultListener.onDownloadResult(bitmap);
	}
	
	public interface OnBitmapDownloadResultListener{
		void onDownloadResult(Bitmap bitmap);
	}
}
