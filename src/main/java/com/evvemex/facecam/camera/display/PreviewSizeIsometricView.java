/*
 * Draws a cover bitmap and then an emoji bitmap, each stretched over one rectangle that the filter
 * view hands in once it is laid out. The same rectangle is given back to callers, as a copy or as
 * its top edge, so they can map touches and offsets onto the taken area. Each setter stores its
 * value and redraws.
 */
package com.evvemex.facecam.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the preview and marks the part of it that is taken: the filter view's display rect
 * (the active rect, where touches focus), with a collage cell's cover and emoji drawn into it.
 */
public class PreviewSizeIsometricView extends View {

    private final RectF mActiveRect = new RectF();
    private Bitmap mCover;
    private Bitmap mEmoji;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PreviewSizeIsometricView(Context context) {
        super(context);
    }

    public PreviewSizeIsometricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onFilterViewLocateDone(RectF rect) {
        // Copies the values, so later changes to the caller's rect don't move the drawn area.
        mActiveRect.set(rect);
        invalidate();
    }

    public RectF getActiveRectF() {
        // A new RectF, so a caller can't change the stored rect through the result.
        return new RectF(mActiveRect);
    }

    /** The distance from the view's top to the taken area, in pixels. */
    public int getTopOffset() {
        // The float top is truncated toward zero: a top of 12.7 gives 12.
        return (int) mActiveRect.top;
    }

    public void setCover(Bitmap cover) {
        mCover = cover;
        invalidate();
    }

    public void setEmoji(Bitmap emoji) {
        mEmoji = emoji;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a rect with positive width and height arrives, nothing is drawn; the default RectF
        // is empty.
        if (mActiveRect.isEmpty()) {
            return;
        }
        // Recycled bitmaps are skipped, because drawing a recycled bitmap throws.
        if (mCover != null && !mCover.isRecycled()) {
            // A null source rect takes the whole bitmap and scales it into the active rect. The
            // emoji is drawn second, so it lies on top of the cover.
            canvas.drawBitmap(mCover, null, mActiveRect, mPaint);
        }
        if (mEmoji != null && !mEmoji.isRecycled()) {
            canvas.drawBitmap(mEmoji, null, mActiveRect, mPaint);
        }
    }
}
