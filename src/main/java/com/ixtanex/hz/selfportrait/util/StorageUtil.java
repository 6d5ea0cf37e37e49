package com.ixtanex.hz.selfportrait.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** Where the app saves its photos, and their entries in the media store. */
public class StorageUtil {

    public static String getCameraDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    }

    /** Makes sure the camera folder exists before a photo is written into it. */
    public static void ensureOSXCompatible() {
        File dir = new File(getCameraDirectory());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static Uri insertImageToMediaStore(String path, long dateTaken, int orientation, long size,
                                              Location location, ContentResolver resolver) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName().replaceFirst("\\.jpg$", ""));
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size > 0 ? size : file.length());
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri != null ? uri : Uri.fromFile(file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
