/*
 * Lets the ImageView fit the photo, then draws the watermark bitmap over it. WatermarkUtil
 * computes the watermark's spot in the photo's own pixels, and the image matrix maps that spot to
 * the screen. The on-screen rectangle is remembered after each draw, and a GestureDetector uses it
 * to tell a tap on the watermark from any other tap. addWaterMark applies the same position rule
 * to the full-size photo, so the saved picture matches what was shown.
 */
package com.evvemex.facecam.simple.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;

/**
 * Shows the makeup photo fitted into the view, with the chosen watermark in its lower left
 * corner; a tap on the watermark and a tap elsewhere are told apart. addWaterMark draws the same
 * watermark into the full-size photo for saving.
 */
public class ScaledImageView extends ImageView {

    public interface ViewClickListener {
        void onWaterMarkClick(android.view.View v);

        void onClick(android.view.View v);
    }

    private Watermark mWatermark;
    /**
     * Fetched once in setWaterMark and reused both on screen and in the saved photo.
     */
    private Bitmap mWatermarkBitmap;
    private int mWatermarkIndex = 0;
    private ViewClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Screen rectangle of the last drawn watermark; it is empty when none is drawn, and every tap
     * then counts as a plain click.
     */
    private final RectF mWatermarkOnScreen = new RectF();
    private final GestureDetector mGestureDetector;

    public ScaledImageView(Context context) {
        this(context, null);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is needed for the detector to see the rest of the gesture and
                // report the tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener == null) {
                    return false;
                }
                if (mWatermarkBitmap != null && mWatermarkOnScreen.contains(e.getX(), e.getY())) {
                    mListener.onWaterMarkClick(ScaledImageView.this);
                } else {
                    mListener.onClick(ScaledImageView.this);
                }
                return true;
            }
        });
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        mListener = listener;
    }

    /** Shows the watermark (null for none); index is its place in the watermark list. */
    public void setWaterMark(Watermark watermark, int index) {
        mWatermark = watermark;
        mWatermarkIndex = index;
        // The image is fetched here, once per watermark change, rather than on every draw.
        mWatermarkBitmap = watermark == null ? null : watermark.getImage(getResources());
        invalidate();
    }

    public int getWaterMarkIndex() {
        return mWatermarkIndex;
    }

    /** A copy of the photo with the watermark drawn in; the photo itself when there is none. */
    public Bitmap addWaterMark(Bitmap photo) {
        if (photo == null || mWatermark == null || mWatermarkBitmap == null) {
            return photo;
        }
        // Drawing needs a mutable ARGB_8888 copy, and the caller's bitmap is left unchanged.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect size = new Rect(0, 0, result.getWidth(), result.getHeight());
        // The same rectangle is passed twice, as in onDraw, and the position comes out in the
        // photo's pixels.
        Rect pos = WatermarkUtil.getFilterWatermarkPosition(getResources(), mWatermark, size, size);
        canvas.drawBitmap(mWatermarkBitmap, null, pos, mPaint);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector handles taps; the ImageView's own handling runs only when the detector does
        // not consume the event.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWatermark == null || mWatermarkBitmap == null || getDrawable() == null) {
            mWatermarkOnScreen.setEmpty();
            return;
        }
        int w = getDrawable().getIntrinsicWidth();
        int h = getDrawable().getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        Rect size = new Rect(0, 0, w, h);
        mWatermarkOnScreen.set(WatermarkUtil.getFilterWatermarkPosition(getResources(), mWatermark, size, size));
        // Copied so that the view's own image matrix is not changed; padding is added because the
        // image matrix does not include it.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(mWatermarkOnScreen);
        canvas.drawBitmap(mWatermarkBitmap, null, mWatermarkOnScreen, mPaint);
    }
}
