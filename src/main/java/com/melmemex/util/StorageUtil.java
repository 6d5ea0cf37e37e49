/*
 * Writes camera photos to external storage, enters them in the media store, and removes both
 * again. Bitmaps are written by saveImageToStorage and raw jpeg bytes by the byte-array addImage.
 * Both addImage forms then call insertImageToMediaStore, which takes the title and MIME type from
 * the file name. The write must succeed before any row is inserted, so a failed write returns null
 * and leaves no row. checkStorage and ensureOSXCompatible prepare the folders, and deleteImage
 * removes each file together with its row, matched by path.
 */
package com.melmemex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Saving photos under DCIM and entering them in the media store; deleting them again. */
public class StorageUtil {
    private static final String TAG = "StorageUtil";
    /** The folder the camera saves its photos in. */
    public static final String DIRECTORY = BitmapSaveUtil.DCIM + "/Camera";
    /** Free space below this counts as a full storage. */
    public static final long LOW_STORAGE_THRESHOLD = 5L * 1024 * 1024;

    /** True when the external storage is mounted and has room for a photo. */
    public static boolean checkStorage() {
        // Without a mounted card nothing below can be written, so the check stops before touching
        // any folder.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = new File(DIRECTORY);
        // The camera folder is created here if it is missing, and a folder that can't be made
        // counts as no storage.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File root = Environment.getExternalStorageDirectory();
        // File.getUsableSpace returns 0 when the size can't be read, and the next line takes that
        // 0 as room rather than as full.
        long free = root.getUsableSpace();
        // Example: 4 MB free is 4,194,304 bytes, which is below the 5,242,880-byte threshold, so
        // the result is false; 6 MB free passes.
        return free == 0 || free > LOW_STORAGE_THRESHOLD;
    }

    /** Makes sure the DCIM folders exist, so that a computer reading the card sees the photos. */
    public static void ensureOSXCompatible() {
        File dcimFolder = new File(BitmapSaveUtil.DCIM, "100ANDRO");
        // A failed folder creation is only logged; the method goes on and never throws.
        if (!dcimFolder.exists() && !dcimFolder.mkdirs()) {
            LogUtil.logE(TAG, "Failed to create %s", dcimFolder.getPath());
        }
        new File(DIRECTORY).mkdirs();
    }

    /**
     * Returns compress's result. Null input, a folder or stream failure, or any exception gives
     * false.
     */
    public static boolean saveImageToStorage(String fullPath, Bitmap bmp) {
        if (bmp == null || fullPath == null) {
            return false;
        }
        File file = new File(fullPath);
        File parent = file.getParentFile();
        // Missing parent folders are made first. If mkdirs fails, opening the stream throws and
        // the catch returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The extension picks the format without regard to case: 'a.PNG' is saved as PNG,
            // while 'a.jpg' or a name with no extension is saved as JPEG.
            Bitmap.CompressFormat format = fullPath.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // The quality of 95 applies only to JPEG; PNG is lossless and ignores it.
            return bmp.compress(format, 95, out);
        } catch (Exception e) {
            LogUtil.logE(TAG, "save %s failed: %s", fullPath, e.toString());
            return false;
        } finally {
            // The finally block closes the stream on every path: success, a failed compress, or an
            // exception.
            HttpUtil.closeSilently(out);
        }
    }

    /** Writes the jpeg bytes to path and enters the photo in the media store. */
    public static Uri addImage(ContentResolver cr, String path, long dateTaken, Location location,
                               byte[] jpeg, int orientation, int size) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Only the parent folder is made here; a bare file name has no parent and skips
                // this step.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(jpeg);
        } catch (Exception e) {
            LogUtil.logE(TAG, "addImage %s failed: %s", path, e.toString());
            // A failed write returns null before any media store row exists, so no row points at a
            // missing or partial file.
            return null;
        } finally {
            HttpUtil.closeSilently(out);
        }
        // jpeg.length is stored as SIZE because the file holds exactly those bytes.
        return insertImageToMediaStore(path, dateTaken, orientation, jpeg.length, location, cr);
    }

    /** Saves the bitmap to path and enters the photo in the media store. */
    public static Uri addImage(ContentResolver cr, String path, long dateTaken, Location location,
                               int orientation, Bitmap bitmap) {
        // saveImageToStorage does the null checks and the write; when it returns false, no row is
        // inserted.
        if (!saveImageToStorage(path, bitmap)) {
            return null;
        }
        // The size is read back from the written file, because the compressed length is not known
        // in advance.
        return insertImageToMediaStore(path, dateTaken, orientation, new File(path).length(), location, cr);
    }

    public static Uri insertImageToMediaStore(String path, long dateTaken, int orientation, long size,
                                              Location location, ContentResolver cr) {
        File file = new File(path);
        String name = file.getName();
        // The title is the name up to its last dot: 'IMG_1.jpg' gives 'IMG_1' and 'a.b.png' gives
        // 'a.b'. A name whose only dot comes first, such as '.nomedia', keeps the whole name
        // because dot must be above 0.
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        // A capacity of 9 fits the seven fixed columns plus latitude and longitude.
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        // Only '.png' is told apart; every other name is entered as image/jpeg.
        values.put(ImageColumns.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        // A size of 0 or less falls back to the file's length, which is itself 0 when the file
        // does not exist.
        values.put(ImageColumns.SIZE, size > 0 ? size : file.length());
        // Without a location the row gets no coordinate columns at all, rather than zeros.
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        // ContentResolver.insert can return null when the provider refuses the row, and callers
        // receive that null unchanged.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The values that point the media store row of uri at the new file. */
    public static ContentValues buildContentValues(Context context, Uri uri, File file, long time) {
        // Unlike insertImageToMediaStore, this puts no orientation, size or location.
        ContentValues values = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        values.put(ImageColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.DATA, file.getAbsolutePath());
        values.put(ImageColumns.DATE_TAKEN, time);
        // DATE_TAKEN keeps the time in milliseconds, while DATE_MODIFIED takes seconds, hence the
        // division: 90500 ms becomes 90.
        values.put(ImageColumns.DATE_MODIFIED, time / 1000);
        values.put(ImageColumns.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        return values;
    }

    /** Deletes the files and their media store rows. */
    public static void deleteImage(Context context, String[] paths) {
        // A null array does nothing, and null entries inside it are skipped one by one.
        if (paths == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            // The delete result is ignored, so the media store row is removed even when the file
            // was already gone or could not be deleted.
            new File(path).delete();
            try {
                // Rows are matched on their DATA path through a bound argument, so a path
                // containing quotes needs no escaping.
                cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageColumns.DATA + "=?", new String[]{path});
            } catch (Exception e) {
                // A failure for one path is logged and the loop goes on with the next path.
                LogUtil.logE(TAG, "delete %s from media store failed: %s", path, e.toString());
            }
        }
    }
}
