/*
 * Keeps decoded bitmaps in a byte-sized LRU cache and loads missing ones from files on one
 * background thread. load answers a cache hit at once on the caller's thread. On a miss it signals
 * onLoadStart, queues the request and submits a LoadTask. That task drains the shared queue,
 * decodes and caches each file and calls onLoaded, or asks once per numeric id for a download when
 * the file is absent. load, cancel and resize are synchronized on the loader.
 */
package com.elderix.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
	/**
	 * Static, so an id reported for download by any loader is not reported again by any other
	 * until clearRequestedIds runs.
	 */
	private static Set<Integer> requestedIds = new HashSet<Integer>();
	
	public static interface BitmapRequest {
		public abstract String getKey();
		public abstract String getPath();

		public abstract void onLoaded(Bitmap bitmap);
		public abstract void onLoadStart();
		public abstract void onDownloadNeeded(int id, String file);
		
	}
	
	public BitmapLoader(int maxSize) {
		super();

		// Integer.MIN_VALUE asks for one eighth of the maximum heap, clamped to the int range; a
		// 256 MiB heap gives 33554432 bytes.
		if (maxSize == Integer.MIN_VALUE) {
			long size = Runtime.getRuntime().maxMemory() / 8;
			maxSize = (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) size;
		}
		cache = new LruCache<String, Bitmap>(maxSize) {
			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}
			
			protected int bitmapSize(String key, Bitmap bitmap) {
				// Each entry costs its bitmap's byte count, so maxSize is in bytes; a 100 by 100
				// bitmap with 400 row bytes costs 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		executor = Executors.newSingleThreadExecutor();
	}
	
	public synchronized void resize(int maxSize) {
		if (maxSize == Integer.MIN_VALUE) {
			long size = Runtime.getRuntime().maxMemory() / 8;
			maxSize = (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) size;
		}
		// The old cache is emptied before it is replaced, so every bitmap must be decoded again
		// after a resize.
		cache.trimToSize(0);
		cache.evictAll();
		cache = new LruCache<String, Bitmap>(maxSize) {
			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}
			
			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}
	
	public static void clearRequestedIds() {
		requestedIds.clear();
	}

	public long getMaxSize() {
		return cache.maxSize();
	}
	
	private Bitmap getCachedBitmap(String key) {
		Bitmap bitmap = null;
		do {
			bitmap = cache.get(key);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = null;
				break;
			}
		} while (false);
		return bitmap;
	}

	public synchronized void load(BitmapRequest request) {
		Bitmap bitmap = null;
		do {
			bitmap = getCachedBitmap(request.getKey());
			if (bitmap != null) {
				request.onLoaded(bitmap);
			} else {
				request.onLoadStart();
				this.requestQueue.add(request);
				// A task is submitted per request, but one task drains the whole queue, so later
				// tasks may find it empty and return at once.
				this.executor.execute(new LoadTask());
			}
		} while (false);
	}
	
	public synchronized void cancel(BitmapRequest request) {
		this.requestQueue.remove(request);
	}
	
	class LoadTask implements Runnable {
		
		@Override
		public void run() {

			// A failed request is dropped and the queue keeps draining
			while (true) {
				try {
	                BitmapRequest request;
	                while ((request = requestQueue.poll()) != null) {
	                    String key = request.getKey();
	                    Bitmap bitmap = getCachedBitmap(key);
	                    if (bitmap == null) {
	                        bitmap = BitmapFactory.decodeFile(request.getPath());
	                        if (bitmap != null) {
	                            cache.put(key, bitmap);
	                        }
	                    }

	                    if (bitmap == null) {
	                        File file = new File(request.getPath());
	                        // A file that exists but fails to decode gets neither callback.
	                        if (!file.exists() || !file.isFile()) {
	                            // Keys must start with the numeric id before the first underscore;
	                            // 42_thumb gives 42.
	                            int id = Integer.parseInt(key.split("_")[0]);
	                            if (!requestedIds.contains(id)) {
	                                requestedIds.add(id);
	                                request.onDownloadNeeded(id, file.getName());
	                            }
	                        }
	                    } else {
	                        request.onLoaded(bitmap);
	                    }
	                }
	                return;
	            } catch (OutOfMemoryError e) {
	            } catch (Exception e) {}
			}
		}
		
	}
	
	private ConcurrentLinkedQueue<BitmapRequest> requestQueue = new ConcurrentLinkedQueue<BitmapRequest>();
	private LruCache<String, Bitmap> cache = null;
	private ExecutorService executor = null;
}
