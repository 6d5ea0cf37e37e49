/*
 * cacheBitmap writes a JPEG at quality 90 into challenge/cache under external storage and answers
 * its absolute path.
 */
package com.cydelor.challenge.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap the challenge screens send or share to a file and answers its path.
 */
public class BitmapStorageUtil {

    private static final String CACHE_FOLDER = "challenge/cache";

    /** The path of the saved JPEG, or null when the bitmap is missing or can't be written. */
    public static String cacheBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER);
        // Creates the folder when it is missing; if it can't be made, the method gives up with
        // null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        // Names the file after the current time in milliseconds.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
