/*
 * Reads the EXIF orientation from bytes, a file path or an ExifInterface and maps it to degrees.
 * Null input or a read failure answers 0, so the picture is treated as upright.
 */
package com.melmemex.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The rotation in degrees (0, 90, 180, 270) that a JPEG's EXIF orientation asks for.
 */
public class ExifUtil {

    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            return getOrientation(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getOrientation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            return getOrientation(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getOrientation(ExifInterface exif) {
        if (exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL and answers 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored orientations (flip, transpose, transverse) also land here and answer 0.
            default:
                return 0;
        }
    }
}
