/*
 * Process-wide thumbnail loader that layers a soft-reference RAM map over a DiskLruCache and
 * BitmapDownloadTask. mLoadingUrlList marks URLs whose download is running, and mCallBackMap holds
 * the listeners waiting on each one. downloadBmp2Cache prefetches without a listener, and
 * getBitmap answers at once from RAM or queues its listener. When a resized URL fails, both retry
 * the original URL taken from BitmapServerUtil. Every RAM lookup also tries that original URL, so
 * a full-size bitmap can serve a resized request.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThumbCacher {
	
	/**
	 * Created eagerly; the disk cache is opened lazily on the first call that needs it.
	 */
	private static ThumbCacher ourInstance = new ThumbCacher();
	
	private DiskLruCache mDiskCache;
	private static final String DISK_CACHE_SUBDIR = "thumb_preview_thumb";
	private List<String> mLoadingUrlList = new LinkedList<>();
	private Map<String, List<OnLoadResThumbListener>> mCallBackMap = new HashMap<String, List<OnLoadResThumbListener>>();
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB
	/**
	 * 30 is only the initial capacity; entries are never removed, and a collected bitmap leaves a
	 * key whose reference returns null.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftReferenceBitmapMap = new LinkedHashMap<String, SoftReference<Bitmap>>(30);
	
	public static ThumbCacher getInstance() {
		return ourInstance;
	}
	
	private ThumbCacher() {
	}
	
	/**
	 * Returns null both for unknown URLs and for bitmaps the garbage collector has reclaimed.
	 */
	private Bitmap getBitmapFromRAMCache(String url) {
		return mSoftReferenceBitmapMap.get(url) == null ? null : mSoftReferenceBitmapMap.get(url).get();
	}
	
	private void putBitmapToRAMCache(Bitmap bitmap, String urlPath) {
		mSoftReferenceBitmapMap.put(urlPath, new SoftReference<Bitmap>(bitmap));
	}
	
	/**
	 * mDiskCache stays null when openCache fails, so each later call tries to open it again.
	 */
	private void initDiskCache(Context context) {
		if (mDiskCache == null) {
			mDiskCache = DiskLruCache.openCache(context,
					DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);
		}
	}
	
	/**
	 * Returns early on an empty URL or the literal "null", and when either this URL or its
	 * original is already in RAM.
	 */
	public void downloadBmp2Cache(final Context context, final String url) {
		if(TextUtils.isEmpty(url) || "null".equals(url)){
			return;
		}
		
		Bitmap bitmapFromRAMCache = getBitmapFromRAMCache(url);// 使用软引用尝试从内存缓存中获取异步下载的图片
		if(bitmapFromRAMCache == null){
			bitmapFromRAMCache = getBitmapFromRAMCache(BitmapServerUtil.getOriginalBitmapUri(url));
		}
		
		if(bitmapFromRAMCache != null){
			return;
		}
		
		// A running download for the URL, from either entry point, already covers this request.
		if(mLoadingUrlList.contains(url)){
			return;
		}
		
		mLoadingUrlList.add(url);
		
		initDiskCache(context);
		
		new BitmapDownloadTask(context, mDiskCache,new BitmapDownloadTask.OnBitmapDownloadResultListener() {
			
			@Override
			public void onDownloadResult(Bitmap bitmap) {
				if (bitmap != null) {
					putBitmapToRAMCache(bitmap, url);
					if(mLoadingUrlList.contains(url)){
						mLoadingUrlList.remove(url);
					}
				}else{
					// Only a resized URL is retried, as its original. Any other failure frees the
					// URL so a later call can download it again.
					mLoadingUrlList.remove(url);
					if(BitmapServerUtil.isUriResized(url)){
						downloadBmp2Cache(context, BitmapServerUtil.getOriginalBitmapUri(url));
					}
				}
				// Serves listeners that getBitmap queued while this prefetch ran. For a failed
				// resized URL, each listener is moved onto a getBitmap call for the original URL.
				List<OnLoadResThumbListener> waiting = mCallBackMap.remove(url);
				if (waiting != null) {
					for (OnLoadResThumbListener callbackListener : waiting) {
						if (callbackListener == null) {
							continue;
						}
						if (bitmap == null && BitmapServerUtil.isUriResized(url)) {
							getBitmap(context, BitmapServerUtil.getOriginalBitmapUri(url), callbackListener);
						} else {
							callbackListener.onLoadResThumb(bitmap);
						}
					}
				}
			}
		}).execute(url);
	}
	
	/**
	 * The listener is always called, either at once here or later from the download callback.
	 */
	public synchronized void getBitmap(final Context context, final String url, final OnLoadResThumbListener
			listener) {
		if(TextUtils.isEmpty(url)){
			listener.onLoadResThumb(null);
			return;
		}
		
		if("null".equals(url)){
			listener.onLoadResThumb(null);
			return;
		}
		
		Bitmap bitmap = getBitmapFromRAMCache(url);// 使用软引用尝试从内存缓存中获取异步下载的图片
		if(bitmap == null){
			bitmap = getBitmapFromRAMCache(BitmapServerUtil.getOriginalBitmapUri(url));
		}
		
		if(bitmap != null){
			listener.onLoadResThumb(bitmap);
		}else{
			initDiskCache(context);
			
			// Listeners for a URL already loading join its queue. If downloadBmp2Cache started the
			// load, the queue is created here and served when that load ends.
			if(mLoadingUrlList.contains(url)){
				if(mCallBackMap.get(url) == null){
					mCallBackMap.put(url, new LinkedList<OnLoadResThumbListener>());
				}
				mCallBackMap.get(url).add(listener);
			}else{
				mLoadingUrlList.add(url);
				
				mCallBackMap.put(url,new LinkedList<OnLoadResThumbListener>());
				mCallBackMap.get(url).add(listener);
				
				new BitmapDownloadTask(context, mDiskCache,new BitmapDownloadTask.OnBitmapDownloadResultListener() {
					@Override
					public void onDownloadResult(Bitmap bitmap) {
						// Every queued listener gets the bitmap, then the URL's queue and loading
						// mark are cleared.
						if (bitmap != null) {
							putBitmapToRAMCache(bitmap, url);
								List<OnLoadResThumbListener> list = mCallBackMap.get(url);
								for (OnLoadResThumbListener callbackListener : list) {
									if (callbackListener != null) {
										callbackListener.onLoadResThumb(bitmap);
									}
								}
								mCallBackMap.remove(url);
								mLoadingUrlList.remove(url);
						}else{
							List<OnLoadResThumbListener> waiting = mCallBackMap.remove(url);
							mLoadingUrlList.remove(url);
							// Every queued listener is carried over to the retry with the
							// original URL, or gets null when the URL was not resized.
							for (OnLoadResThumbListener callbackListener : waiting) {
								if (callbackListener == null) {
									continue;
								}
								if(BitmapServerUtil.isUriResized(url)){
									getBitmap(context,BitmapServerUtil.getOriginalBitmapUri(url),callbackListener);
								}else{
									callbackListener.onLoadResThumb(null);
								}
							}
						}
					}
				}).execute(url);
			}
		}
	}
	
	/**
	 * Checks disk presence only, with no decoding; a file found on disk is registered as a side
	 * effect.
	 */
	private boolean getBitmapFromDiskCache(Context mContext, String url) {
		initDiskCache(mContext);
		return mDiskCache.containsKey(url);
	}
	
	/**
	 * A RAM key counts even if its bitmap has since been collected.
	 */
	public boolean hasDownloadedBmp(Context mContext, String url) {
		return mSoftReferenceBitmapMap.containsKey(url) || getBitmapFromDiskCache(mContext, url);
	}
	
	public interface OnLoadResThumbListener{
		void onLoadResThumb(Bitmap bitmap);
	}
}
