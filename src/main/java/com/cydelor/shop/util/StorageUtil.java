/*
 * Writes bitmaps to files as JPEG and removes directory trees from storage.
 */
package com.cydelor.shop.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class StorageUtil {
    private static final String TAG = "StorageUtil";

    /**
     * Compresses bmp as JPEG at quality 90 into fullPath, replacing any existing file, and returns
     * false when opening the file or compressing throws.
     */
    public static boolean saveImageToStorage(String fullPath, Bitmap bmp) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to write image", e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes depth first: files are removed, subdirectories recurse, and the directory itself is
     * deleted last, since File.delete only removes an empty directory. A path that is missing or
     * not a directory is ignored.
     */
    public static void deleteDir(String dirPath) {
        File file = new File(dirPath);
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteDir(f.getPath());
            }
        }
        file.delete();
    }

}
