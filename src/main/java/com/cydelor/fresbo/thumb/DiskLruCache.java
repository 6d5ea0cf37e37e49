/*
 * Keeps files in one directory, keyed by string and named from the URL-encoded key, with an
 * access-ordered map from key to file path. The map's first entry is the least recently used. Each
 * public put writes a bitmap, stream or byte array only when the key is absent, then registers the
 * file and trims old entries against an item and byte limit. Lookups that miss the map fall back
 * to the derived file name on disk and re-register any file found, so files from earlier instances
 * are picked up lazily. Map updates run inside synchronized blocks on the map.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {
	
	private final File mCacheDir;
	/**
	 * Item and byte counters are kept by the private put and flushCache. The byte total counts
	 * file lengths at registration time.
	 */
	private int cacheSize = 0;
	private int cacheByteSize = 0;
	private final int maxCacheItemSize = 128 ; // 128 items default
	private long maxCacheByteSize = 1024 * 1024 * 20; // 20MB default
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
	private int mCompressQuality = 100;
	/**
	 * Static, so every openCache call overwrites the context shared by all instances.
	 */
	private static Context mContext;
	private final static int IO_BUFFER_SIZE = 4 * 1024;
	private static final int INITIAL_CAPACITY = 32;
	private static final float LOAD_FACTOR = 0.75f;
	/**
	 * Caps the evictions done by one flushCache call.
	 */
	private static final int MAX_REMOVALS = 4;
    /**
     * Only files with this prefix count as cache files for naming and clearing.
     */
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    
    // A filename filter to use to identify the cache filenames which have CACHE_FILENAME_PREFIX prepended.
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };
    
	/*** Cache map */
	private final Map<String, String> mFilePathMap = Collections.synchronizedMap(new LinkedHashMap<>(
			INITIAL_CAPACITY, LOAD_FACTOR, true));
	
	private DiskLruCache(final File cacheDir, final long maxByteSize) {
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}
	
	/**
	 * mkdir creates just the last directory level. Null is returned when the path is not a
	 * writable directory, so callers must handle a null cache.
	 */
	public static DiskLruCache openCache(final Context context,
										 final File cacheDir,
										 final long maxByteSize) {
		mContext = context;
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		
		if (cacheDir.isDirectory() && cacheDir.canWrite() ) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		
		return null;
	}
	
	/**
	 * I/O failures are swallowed and nothing is registered, so a later get for the key returns
	 * null.
	 */
	public void put(String key, Bitmap data) {
		synchronized (mFilePathMap) {
			if (mFilePathMap.get(key) == null) {
				try {
					final String file = createFilePath(mCacheDir, key);
					
					if (writeBitmapToFile(data, file)) {
						put(key, file);
						
						flushCache();
					}
				} catch (final FileNotFoundException e) {
				} catch (final IOException e) {
				}
			}
		}
	}
	
	
	/**
	 * Copies the stream to end of input; the caller still owns the stream and must close it.
	 */
	public void put(String key, InputStream inputStream) {
		synchronized (mFilePathMap) {
			if (mFilePathMap.get(key) == null) {
				try {
					final String file = createFilePath(mCacheDir, key);
					
					if (writeStreamToFile(inputStream, file)) {
						put(key, file);
						
						flushCache();
					}
				} catch (final IOException e) {
				}
			}
		}
	}
	
	public void put(String key, byte[] data) {
		synchronized (mFilePathMap) {
			if (mFilePathMap.get(key) == null) {
				try {
					final String file = createFilePath(mCacheDir, key);
					if (writeDataToFile(data, file)) {
						put(key, file);
						
						flushCache();
					}
				} catch (final IOException e) {
				}
			}
		}
	}
	
	/**
	 * Called with a new key or one found on disk, so bytes are added once per registered file.
	 */
	private void put(String key, String file) {
		mFilePathMap.put(key, file);
		cacheSize = mFilePathMap.size();
		cacheByteSize += new File(file).length();
	}
	
	
	/**
	 * Evicts from the head of the access-ordered map, the least recently used entry. With 130
	 * items, two evictions bring the count to the 128-item limit. With 10 over, only 4 go this
	 * call and the rest wait for later puts.
	 */
	private void flushCache() {
		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;
		
		while (count < MAX_REMOVALS &&
				(cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
			eldestEntry = mFilePathMap.entrySet().iterator().next();
			eldestFile = new File(eldestEntry.getValue());
			eldestFileSize = eldestFile.length();
			mFilePathMap.remove(eldestEntry.getKey());
			eldestFile.delete();
			
			cacheSize = mFilePathMap.size();
			cacheByteSize -= eldestFileSize;
			count++;
		}
	}
	/**
	 * Returns an {@link Bitmap} stored in the cache.
	 *
	 * @param key Unique identifier for which item to get
	 */
	public Bitmap get(String key) {
		synchronized (mFilePathMap) {
			try {
				final String file = mFilePathMap.get(key);
				if (file != null) {
					return  BitmapFactory.decodeFile(file);
				} else {
					final String existingFile =  createFilePath(mCacheDir, key);
					if (new File(existingFile).exists()) {
						put(key, existingFile);
						return BitmapFactory.decodeFile(existingFile);
					}
				}
			} catch (OutOfMemoryError e){
			
			}
			return null;
		}
	}
	
	/**
	 * Resolves the path the same way as get but skips decoding.
	 */
	public String getFilePath(String key) {
		synchronized (mFilePathMap) {
			try {
				final String file = mFilePathMap.get(key);
				if (file != null) {
					return file;
				} else {
					final String existingFile =   createFilePath(mCacheDir, key);
					
					if (new File(existingFile).exists()) {
						put(key, existingFile);
						return  existingFile;
					}
				}
			} catch (OutOfMemoryError e){
			
			}
			return null;
		}
	}
	
	/**
	 * <p>
	 * Checks if a specific key exist in the cache.
	 * </p>
	 *
	 * @param key The unique identifier for the item you are trying to find.
	 * @return <code>true</code> if an item with the associated key is found, otherwise <code>
	 * false</code>.
	 */
	public boolean containsKey(String key) {
		boolean found = mFilePathMap.containsKey(key);
		
		if (!found) {
			final String existingFile = createFilePath(mCacheDir, key);
			if (new File(existingFile).exists()) {
				put(key, existingFile);
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * Removes all disk cache entries from this instance cache dir
	 */
	public void clearCache() {
		DiskLruCache.clearCache(mCacheDir);
	}
	
	/**
	 * Removes all disk cache entries from the application cache directory in the uniqueName
	 * sub-directory.
	 *
	 * @param context The context to use
	 * @param uniqueName A unique cache directory name to append to the app cache directory
	 */
	public static void clearCache(final Context context, final String uniqueName) {
		DiskLruCache.clearCache(getDiskCacheDir(context, uniqueName));
	}
	
	/**
	 * listFiles returns null when the directory is missing or unreadable, which makes this a
	 * no-op.
	 */
	private static void clearCache(final File cacheDir) {
		final File[] files = cacheDir.listFiles(cacheFileFilter);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
	
	/**
	 * Get a cache directory inside the app's internal cache dir.
	 *
	 * @param context The context to use
	 * @param uniqueName A unique directory name to append to the cache dir
	 * @return The cache dir
	 */
	public static File getDiskCacheDir(final Context context, final String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}
	
	
	public static String createFilePath(final File cacheDir,String key) {
		String urlPath = null;
		try {
			urlPath = cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return urlPath;
	}
	
	public String createFilePath(final String key) {
		return createFilePath(mCacheDir, key);
	}
	
	/**
	 * These settings affect only put(String, Bitmap).
	 */
	public void setCompressParams(final Bitmap.CompressFormat compressFormat,final int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}
	
	public void setCompressParams(final Bitmap.CompressFormat compressFormat) {
		mCompressFormat = compressFormat;
	}
	
	/**
	 * Returns what Bitmap.compress reports. The stream is closed in finally even when compress
	 * throws.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, String file)
	throws IOException {
		
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					IO_BUFFER_SIZE);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Always reports success; a failure surfaces as an IOException instead.
	 */
	private boolean writeStreamToFile(InputStream is, String file)
	throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					IO_BUFFER_SIZE);
			
			final byte[] buffer = new byte[IO_BUFFER_SIZE];
			int read;
			
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return true;
	}
	
	private boolean writeDataToFile(final byte[] data, String file)
	throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					IO_BUFFER_SIZE);
			
			out.write(data);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return true;
	}
}
