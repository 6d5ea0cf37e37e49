/*
 * Adds a getter for the inherited DIRECTORY and a media store insert that always returns a uri.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import java.io.File;

/** Where the app saves its photos, and their entries in the media store: com.melmemex.util.StorageUtil. */
public class StorageUtil extends com.melmemex.util.StorageUtil {

    public static String getCameraDirectory() {
        return DIRECTORY;
    }

    /** The media store entry of the photo, or its file uri when the media store takes none. */
    public static Uri insertImageToMediaStore(String path, long dateTaken, int orientation, long size,
                                              Location location, ContentResolver resolver) {
        Uri uri = null;
        try {
            uri = com.melmemex.util.StorageUtil.insertImageToMediaStore(path, dateTaken, orientation, size, location,
                    resolver);
        } catch (RuntimeException e) {
            // no media store: the file itself
        }
        // A null result and a RuntimeException from the insert both end here with the file's own
        // file uri, so callers never receive null.
        return uri != null ? uri : Uri.fromFile(new File(path));
    }
}
