/*
 * Holds an immutable watermark description: an image resource, its thumbnail resource, and
 * placement values set through the nested Builder, which supplies defaults of 15 px left, 20 px
 * bottom and scale 30. The size getters decode only the image's bounds, while getImage decodes the
 * full bitmap. Equality and hashing look at the two resource ids only.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 水印控制类
 * 通过Builder模式初始化
 */
public class Watermark {

    public final int mImageResId;
    public final int mThumbResId;
    public final int mLeft;//水印图片距离左边的像素距离
    public final int mBottom;//水印图片距离底边的像素距离
    public final float mScale;//原图尺寸与水印高度的比例系数

    private Watermark(int mImageId, int mThumbId, int left, int bottom, float scale) {
        this.mImageResId = mImageId;
        this.mThumbResId = mThumbId;
        this.mLeft = left;
        this.mBottom = bottom;
        this.mScale = scale;
    }

    /**
     * Decodes with inJustDecodeBounds, so no pixel memory is allocated and only outWidth is
     * filled; each call reads the resource header again.
     */
    public int getWidth(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, mImageResId, options);
        return options.outWidth;
    }

    public int getHeight(Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, mImageResId, options);
        return options.outHeight;
    }

    /**
     * Unlike the size getters, this decodes and allocates the full bitmap on every call.
     */
    public Bitmap getImage(Resources res) {
        return BitmapFactory.decodeResource(res, mImageResId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Placement fields are ignored here, so two watermarks with the same image and thumbnail
        // but different left, bottom or scale are equal.
        Watermark other = (Watermark) o;
        if (mImageResId != other.mImageResId) {
            return false;
        } else if (mThumbResId != other.mThumbResId) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, so equal objects always get equal
        // hashes.
        int result = mImageResId;
        result = 31 * result + mThumbResId;
        return result;
    }

    public static class Builder {
        private int mImageResId;
        private int mThumbResId;
        private int mLeft = 15;
        private int mBottom = 20;
        /**
         * Used by any watermark whose scale is not set through scale().
         */
        private float mScale = 30;
        public Builder(int imageId, int thumbId) {
            mImageResId = imageId;
            mThumbResId = thumbId;
        }

        public Builder left(int left) {
            mLeft = left;
            return this;
        }

        public Builder bottom(int bottom) {
            mBottom = bottom;
            return this;
        }

        public Builder scale(float s) {
            mScale = s;
            return this;
        }

        public Watermark build() {
            return new Watermark(mImageResId, mThumbResId, mLeft, mBottom, mScale);
        }
    }
}
