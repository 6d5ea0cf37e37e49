/*
 * Scans the camera folder directly and picks the newest image file by modification time. It then
 * makes a micro thumbnail of that file and rotates the thumbnail upright, returning null at any
 * step that finds nothing.
 */
package com.evvemex.facecam.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.melmemex.util.ExifUtil;
import com.melmemex.util.StorageUtil;

import java.io.File;

/**
 * Finds the newest picture in the camera's folder (StorageUtil.DIRECTORY) for the gallery
 * thumbnail, turned upright by its EXIF orientation.
 */
public class BaseImageManager {

    public BaseImage getLastImage(Context context, ContentResolver resolver) {
        File[] files = new File(StorageUtil.DIRECTORY).listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return null;
        }
        File last = null;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Only files ending in jpg, jpeg or png count, in any letter case.
            if (!file.isFile() || !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                continue;
            }
            // Equal times are broken in favour of the larger name, so the choice does not depend
            // on listing order.
            if (last == null || file.lastModified() > last.lastModified()
                    || (file.lastModified() == last.lastModified() && file.getName().compareTo(last.getName()) > 0)) {
                last = file;
            }
        }
        if (last == null) {
            return null;
        }
        Bitmap thumb = ThumbnailUtils.createImageThumbnail(last.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        if (thumb == null) {
            return null;
        }
        // The value is in degrees and goes straight to setRotate; 0 means no turn is needed.
        int rotation = ExifUtil.getOrientation(last.getAbsolutePath());
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // Filtering is turned on to smooth the rotated pixels.
            thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
        }
        return new BaseImage(Uri.fromFile(last), thumb);
    }
}
