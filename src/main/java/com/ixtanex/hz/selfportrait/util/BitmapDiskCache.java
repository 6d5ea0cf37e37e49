/*
 * Stores bitmaps as raw pixel bytes in app-private files named by a prefix plus an integer key,
 * and rebuilds them later. set writes the pixel buffer to a file and records width, height and
 * config in in-memory maps. get needs those entries, so a bitmap can only be read back through the
 * instance that stored it. clear deletes every private file whose name starts with the prefix and
 * empties the maps.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melmemex.util.DebugUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class BitmapDiskCache {
    private static final String TAG = "BitmapDiskCache";
    // 应用的上下文
    private Context mContext = null;
    // 缓存文件名前缀，所有的缓存文件名都以此为前缀
    private String mPrefix = null;
    // 保存每张图片的宽和高
    private SparseIntArray mBmpWidthMap = new SparseIntArray();
    /**
     * SparseIntArray returns 0 for a missing key, and get treats 0 as meaning the bitmap was never
     * stored.
     */
    private SparseIntArray mBmpHeightMap = new SparseIntArray();
    // 保存每张图的图片格式
    private SparseArray<Bitmap.Config> mBmpConfigMap = new SparseArray<Bitmap.Config>();

    public BitmapDiskCache(Context context) {
        mContext = context;
        // 以对象的hashcode作为默认前缀
        mPrefix = Integer.toHexString(hashCode());
    }

    public BitmapDiskCache(Context context, String prefix) {
        mContext = context;
        mPrefix = prefix;
    }

    public void set(int key, Bitmap bitmap) {
        set(key, bitmap, Bitmap.CompressFormat.JPEG);
    }

    public void set(int key, Bitmap bitmap, Bitmap.CompressFormat format) {
        String filePath = createFilePath(key);
        FileOutputStream outputStream = null;
        try {
            outputStream = mContext.openFileOutput(filePath, Context.MODE_PRIVATE);
            // The metadata is recorded before the pixels are written, so if a later step throws,
            // these entries remain and the exception is only printed.
            mBmpWidthMap.put(key, bitmap.getWidth());
            mBmpHeightMap.put(key, bitmap.getHeight());
            mBmpConfigMap.put(key, bitmap.getConfig());
            // Row bytes can include padding beyond width times pixel size, so the size follows the
            // bitmap's own layout, e.g. 400 row bytes × 50 rows = 20000 bytes.
            final int size = bitmap.getRowBytes() * bitmap.getHeight();
            final ByteBuffer buffer = ByteBuffer.allocate(size);
            bitmap.copyPixelsToBuffer(buffer);
            final byte[] array = buffer.array();
            outputStream.write(array, 0, size);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                Util.closeSilently(outputStream);
            }
        }
    }

    public Bitmap get(int key) {
        String filePath = createFilePath(key);
        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = mContext.openFileInput(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Missing metadata returns null; the finally block still closes the opened stream.
            if (mBmpWidthMap.get(key) == 0 || mBmpHeightMap.get(key) == 0 || mBmpConfigMap.get(key) == null) {
                return null;
            }
            byte[] array = new byte[inputStream.available()];
            inputStream.read(array);
            // The bitmap must have the stored size and config, because copyPixelsFromBuffer reads
            // the bytes in the layout they were written in.
            bitmap = Bitmap.createBitmap(mBmpWidthMap.get(key), mBmpHeightMap.get(key), mBmpConfigMap.get(key));
            ByteBuffer buffer = ByteBuffer.wrap(array);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                Util.closeSilently(inputStream);
            }
        }
        return bitmap;
    }

    /**
     * 删除所有缓存文件
     */
    public void clear() {
        if (mContext == null) {
            return;
        }
        // fileList covers all of the app's private files, so only the prefix check limits what is
        // deleted.
        for (String filePath : mContext.fileList()) {
            if (isCacheFilePath(filePath)) {
                DebugUtil.logE(TAG, "Clear deleting cache: " + filePath);
                if (!mContext.deleteFile(filePath)) {
                    DebugUtil.logE(TAG, "Clear delete failed: " + filePath);
                }
            }
        }
        // The maps are emptied even when some deletions failed.
        mBmpWidthMap.clear();
        mBmpHeightMap.clear();
        mBmpConfigMap.clear();
    }

    /**
     * 生成缓存文件名
     */
    private String createFilePath(int key) {
        // The key is appended in decimal, so a negative key keeps its minus sign.
        return mPrefix + key;
    }

    /**
     * 判断指定文件是否为缓存文件
     */
    private boolean isCacheFilePath(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.startsWith(mPrefix);
    }

}
