/*
 * Image view that loads a picture through its own GlideUtil request, configured with chained
 * setters and started by load(). Scale type, image type and url are passed straight to that
 * request. Placeholder, error image and transformation stay in the view and are applied when the
 * request calls back. Call the setters before load(); cancel() stops the pending request.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class GlideImageView extends ImageView {

    /**
     * Drawable resource ids; -1 means no image is shown for that case.
     */
    private int mPlaceHoldId = -1;
    private int mErrorId = -1;
    private GlideUtil mGlide;
    private Transformation mTransformation;

    public GlideImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // getInstance returns a new GlideUtil, so this view's url, callback and target are not
        // shared with other views.
        mGlide = GlideUtil.getInstance(context);
    }

    public GlideImageView setScaleType(BitmapServerUtil.Scale type) {
        mGlide.setScaleType(type);
        return this;
    }

    public GlideImageView setType(BitmapServerUtil.Type type) {
        mGlide.setType(type);
        return this;
    }

    public GlideImageView setPlaceHold(int resId) {
        mPlaceHoldId = resId;
        return this;
    }

    public GlideImageView error(int resId) {
        mErrorId = resId;
        return this;
    }

    public GlideImageView setImageUrl(String url) {
        mGlide.setImageUrl(url);
        return this;
    }

    /**
     * Shows the placeholder at once; the callback then replaces it with the loaded bitmap or the
     * error image. With no error id set, a failed load leaves the placeholder in place.
     */
    public void load() {
        if (mPlaceHoldId != -1) setImageResource(mPlaceHoldId);
        mGlide.addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                // If the transformation returns null or a recycled bitmap, the untransformed
                // bitmap is shown instead. The view's current size is passed; a view not yet
                // laid out passes the bitmap's own size instead.
                if (mTransformation != null) {
                    int width = GlideImageView.this.getWidth();
                    int height = GlideImageView.this.getHeight();
                    if (width <= 0 || height <= 0) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    Bitmap transform = mTransformation.transformBitmap
                            (bitmap, width, height);
                    if (transform != null && !transform.isRecycled()) {
                        setImageBitmap(transform);
                        return;
                    }
                }
                setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
                if (mErrorId != -1) setImageResource(mErrorId);
            }
        }).download();
    }

    /**
     * Read when the bitmap is delivered, not when load() runs. A cache hit delivers during load()
     * itself, so set this before load() to be sure it applies.
     */
    public GlideImageView transform(Transformation transformation) {
        mTransformation = transformation;
        return this;
    }

    public void cancel() {
        mGlide.cancel();
    }
}
