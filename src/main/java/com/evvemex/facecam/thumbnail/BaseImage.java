/*
 * An immutable pair of a picture's uri and its thumbnail bitmap, built by BaseImageManager for the
 * gallery thumbnail.
 */
package com.evvemex.facecam.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A saved picture as the camera's thumbnail shows it: where it is and its small bitmap.
 */
public class BaseImage {

    private final Uri mUri;
    private final Bitmap mBitmap;

    public BaseImage(Uri uri, Bitmap bitmap) {
        mUri = uri;
        mBitmap = bitmap;
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
