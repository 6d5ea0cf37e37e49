/*
 * Base class for adapters that list image files from an asset folder a subclass chooses. File
 * names are listed once and then reused. getItem decodes thumbnails by position and caches them
 * through weak references, so the garbage collector can reclaim them and they are decoded again on
 * the next request. A subclass may name a second folder holding full-size images. Per-index enable
 * flags are stored in SharedPreferences named after the asset folder. The constructor assigns
 * nothing, so context and bitmapCache must be set before getCount, getItem or the enable methods
 * are called.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Provides thumbnails decoded from assets, cached through weak references.
 */

public abstract class ThumbnailAdapter extends BaseAdapter
{
    private SharedPreferences mPref;

    protected Context context;

    /**
     * Keyed by position. The weak references let unused thumbnails be reclaimed without dropping
     * the entry.
     */
    protected SparseArray<WeakReference<Bitmap>> bitmapCache;

    protected int selectedPosition;

    private String[] mAssetsNames;

    public ThumbnailAdapter(){
    }

    protected abstract String getAssetFolder();

    /**
     * Null means there is no separate full-size folder, and getRealsizeBitmap falls back to the
     * thumbnail.
     */
    protected String getAssetListDir() {
        return null;
    }

    private String[] getAssetsNames() {
        if (mAssetsNames == null) {
            try {
                mAssetsNames = context.getAssets().list(getAssetFolder());
            } catch (IOException e) {
                e.printStackTrace();
                // A failed listing is not cached, so the next call tries again.
                return new String[0];
            }
        }
        return mAssetsNames;
    }

    @Override
    public int getCount() {
        return getAssetsNames().length;
    }

    @Override
    public Object getItem(int i) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> reference = bitmapCache.get(i);
        if (reference != null) {
            bitmap = reference.get();
        }

        if (bitmap == null) {
            InputStream is = null;
            try {
                is = context.getAssets().open(getAssetFolder() + "/" + getAssetsNames()[i]);
                bitmap = BitmapUtil.decodeBitmapResource(context, is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    Util.closeSilently(is);
                }
            }

            // When decoding fails, a reference to null is stored; the next call finds no bitmap
            // and tries again.
            reference = new WeakReference<>(bitmap);
            bitmapCache.put(i, reference);
        }
        return bitmap;
    }

    public Bitmap getRealsizeBitmap(int index) {
        Bitmap bitmap = null;
        String dir = getAssetListDir();
        if (dir != null) {
            InputStream is = null;
            try {
                // The folder is listed again on every call, and the index is applied to that
                // listing's order.
                String[] files = context.getAssets().list(dir);
                is = context.getAssets().open(dir + "/" + files[index]);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    Util.closeSilently(is);
                }
            }
        } else {
            bitmap = (Bitmap) getItem(index);
        }
        return bitmap;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void select(int position) {
        selectedPosition = position;
    }

    public boolean isEnable(int index) {
        if (mPref == null) {
            // Slashes in the folder become dots in the preference file name; for example
            // "filter/thumb" becomes "filter.thumb".
            mPref = context.getSharedPreferences(getAssetFolder().replace('/','.'), Context.MODE_PRIVATE);
        }
        // Indices that were never set count as enabled.
        return mPref.getBoolean(String.valueOf(index), true);
    }

    public void setEnable(int index, boolean enable) {
        if (mPref == null) {
            mPref = context.getSharedPreferences(getAssetFolder().replace('/','.'), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(String.valueOf(index), enable);
        // apply writes to disk in the background; the in-memory value changes at once.
        editor.apply();
    }
}
