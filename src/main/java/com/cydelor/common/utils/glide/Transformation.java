/*
 * Hook GlideImageView calls to replace a loaded bitmap, given the size to fill.
 */
package com.cydelor.common.utils.glide;

import android.graphics.Bitmap;

public abstract class Transformation {

    abstract protected Bitmap transformBitmap (Bitmap source,int width, int height);
}
