/*
 * Decodes image files under the FileContentReader base path into Drawables and keeps the decoded
 * bitmaps in a process-wide LruCache keyed by file name. getDrawable serves a hit by wrapping the
 * cached bitmap in a fresh drawable and treats a recycled bitmap as a miss. On a miss it decodes
 * the file, detects a nine-patch chunk and caches the result.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;

import com.elderix.sdk.util.FileContentReader;

public class BitmapCache {
    /**
     * Created lazily by getInstance from the first context passed; later contexts are ignored.
     */
    private static BitmapCache instance = null;
    private String cacheDir = null;
    private LruCache<String, BitmapEntry> cache = null;

    class BitmapEntry {
        public Bitmap bitmap;
        public boolean ninePatch;

        public BitmapEntry(boolean ninePatch, Bitmap bitmap) {
            this.ninePatch = ninePatch;
            this.bitmap = bitmap;
        }
    }

    private BitmapCache(Context context) {
        this.cacheDir = FileContentReader.getInstance(context).getBasePath();
        // The budget is in bytes: one eighth of the maximum heap, matching the byte count from
        // entrySize.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        this.cache = new LruCache<String, BitmapEntry>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapEntry value) {
                return BitmapCache.this.entrySize(key, value);
            }
        };
    }

    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    protected int entrySize(String key, BitmapEntry value) {
        // Bytes of pixel data plus 4. For example, a 100x50 ARGB_8888 bitmap has 400 row bytes,
        // giving 20004.
        return value.bitmap.getRowBytes() * value.bitmap.getHeight() + 4;
    }

    public void remove(String url) {
        // On API 10 and below, the bitmap is recycled explicitly before the entry is dropped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && this.cache.get(url) != null) {
            this.cache.get(url).bitmap.recycle();
        }
        this.cache.remove(url);
    }

    public Drawable loadDrawable(String file) {
        return getDrawable(file);
    }

    public Drawable getDrawable(String file) {
        BitmapEntry entry = this.cache.get(file);
        if (entry == null || entry.bitmap.isRecycled()) {
            remove(file);
            Drawable result = null;
            try {
                // A null decode makes getNinePatchChunk throw. That exception and any
                // OutOfMemoryError are swallowed, so the method returns null and caches nothing.
                Bitmap bitmap = BitmapFactory.decodeFile(this.cacheDir + file);
                byte[] chunk = bitmap.getNinePatchChunk();
                boolean ninePatch = NinePatch.isNinePatchChunk(chunk);
                if (ninePatch) {
                    result = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
                } else {
                    result = new BitmapDrawable(bitmap);
                }
                this.cache.put(file, new BitmapEntry(ninePatch, bitmap));
            } catch (Exception | OutOfMemoryError e) {
            }
            return result;
        } else if (entry.ninePatch) {
            return new NinePatchDrawable(entry.bitmap, entry.bitmap.getNinePatchChunk(), new Rect(), null);
        } else {
            return new BitmapDrawable(entry.bitmap);
        }
    }
}
