/*
 * Plays a left-to-right wipe from an original bitmap to its processed version, with floating
 * hearts drifting over the image, then hides itself. setBitmap fits both bitmaps into the view and
 * needs the view already laid out. startAnimation runs a worker thread that advances mPosition
 * from 0 to FRAME_NUM and requests a redraw at each step, and onDraw renders the frame for the
 * current mPosition. At the end the view hides itself, calls the listener and recycles both
 * bitmaps on the UI thread.
 */
package com.melmemex.filter.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FilterAnimationView extends View {
    private static final String TAG = "FilterAnimationView";

    /**
     * 每帧间隔（毫秒）
     */
    private static final int FRAME_PERIOD = 15;
    /**
     * 播放总帧数
     */
    private static final int FRAME_NUM = 60;


    /**
     * 原始图片
     */
    private Bitmap mOriginalBitmap;
    /**
     * 修改后的图片
     */
    private Bitmap mEffectedBitmap;


    /**
     * Margins between the view edges and the drawn image, set by setBitmap and used by every draw
     * so the wipe and the hearts share one rectangle.
     */
    private int mLeftOffset = 0;
    private int mTopOffset = 0;
    private int mRightOffset = 0;
    private int mBottomOffset = 0;

    private boolean isDoingAnimation = false;


    /**
     * Current frame, from 0 to FRAME_NUM; written by the animation thread and read by onDraw.
     */
    private int mPosition = 0;

    /**
     * Filled from the factory's cached list, so several views hold the same FloatHeart instances.
     */
    private List<FloatHeart> mFloatHeartList = new ArrayList<>();

    public FilterAnimationView(Context context) {
        super(context);
        init();
    }

    public FilterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        this.mFloatHeartList.addAll(FloatHeartFactory.createFloatHeart(getResources()));
    }

    /**
     * 设置动画的两个Bitmap
     *
     * @param originalBitmap 原始的Bitmap
     * @param effectedBitmap 处理过的Bitmap
     */
    public void setBitmap(Bitmap originalBitmap, Bitmap effectedBitmap) {
        this.mOriginalBitmap = originalBitmap;
        this.mEffectedBitmap = effectedBitmap;

        // Only the processed bitmap's size decides the fit, and the original is drawn into the
        // same rectangle. The view's current size is used, which is zero before layout, and the
        // bitmap's width and height must not be zero.
        int bitmapWidth = mEffectedBitmap.getWidth();
        int bitmapHeight = mEffectedBitmap.getHeight();
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Comparing long cross-products compares aspect ratios without division or int overflow.
        if ((long) bitmapWidth * viewHeight < (long) viewWidth * bitmapHeight) {
            // Bitmaps proportionally narrower than the view fill the view height, with equal left
            // and right margins.
            int showBitmapWidth = bitmapWidth * viewHeight / bitmapHeight;
            this.mLeftOffset = (viewWidth - showBitmapWidth) / 2;
            this.mRightOffset = this.mLeftOffset;
            this.mTopOffset = 0;
            this.mBottomOffset = 0;
        } else {
            // Other bitmaps fill the view width instead, e.g. a 600x800 bitmap in a 720x1280 view
            // is shown 960 high, with equal top and bottom margins.
            int showBitmapHeight = viewWidth * bitmapHeight / bitmapWidth;
            this.mTopOffset = (viewHeight - showBitmapHeight) / 2;
            this.mBottomOffset = (viewHeight - showBitmapHeight) / 2;
            this.mLeftOffset = 0;
            this.mRightOffset = 0;
        }


        postInvalidate();
    }


    /**
     * 开始播放动画
     *
     * @param listener 动画播放完毕时回调
     */
    public void startAnimation(final OnAnimationEndListener listener) {
        isDoingAnimation = true;
        this.mPosition = 0;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes about FRAME_NUM * FRAME_PERIOD = 900 ms plus drawing time, and stops early
                // if either bitmap field becomes null.
                while (mPosition < FRAME_NUM && mOriginalBitmap != null && mEffectedBitmap != null) {
                    mPosition++;
                    FilterAnimationView.this.postInvalidate();
                    try {
                        Thread.sleep(FRAME_PERIOD);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The ending runs on the UI thread. The view is hidden before the bitmaps are
                // recycled, and the listener runs while they are still usable, so the listener
                // must not be null.
                FilterAnimationView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        FilterAnimationView.this.setVisibility(View.GONE);
                        listener.onAnimationEnd();
                        FilterAnimationView.this.mOriginalBitmap.recycle();
                        FilterAnimationView.this.mEffectedBitmap.recycle();
                    }
                });

            }
        });


        thread.setName("FilterAnimationThread");
        thread.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOriginalBitmap == null || mEffectedBitmap == null) {
            return;
        }

        // Frame 0 shows only the original, as happens right after setBitmap.
        if (mPosition == 0) {
            Rect src = new Rect(0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
            RectF dst = new RectF(mLeftOffset, mTopOffset, this.getWidth() - mRightOffset, this.getHeight() - mBottomOffset);
            canvas.drawBitmap(mOriginalBitmap, src, dst, new Paint());
        } else {
            float deltaScale = (float) mPosition / (float) FRAME_NUM;

            // The left mPosition/FRAME_NUM of the processed image fills the same share of the
            // display rectangle, and the remaining right part of the original fills the rest. For
            // example, at mPosition 30 in a 720-wide view with no margins, the processed left half
            // is drawn at x 0–360 and the original right half at 360–720. Integer division
            // truncates both split points.
            Rect effectedSrc = new Rect(0, 0, mEffectedBitmap.getWidth() * mPosition / FRAME_NUM, mEffectedBitmap.getHeight());
            RectF effectedDst = new RectF(mLeftOffset, mTopOffset, mLeftOffset + (this.getWidth() - mLeftOffset - mRightOffset) * mPosition / FRAME_NUM, this.getHeight() - mBottomOffset);
            canvas.drawBitmap(mEffectedBitmap, effectedSrc, effectedDst, new Paint());

            Rect originalSrc = new Rect(mOriginalBitmap.getWidth() * mPosition / FRAME_NUM, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
            RectF originalDst = new RectF(mLeftOffset + (this.getWidth() - mLeftOffset - mRightOffset) * mPosition / FRAME_NUM, mTopOffset, this.getWidth() - mRightOffset, this.getHeight() - mBottomOffset);
            canvas.drawBitmap(mOriginalBitmap, originalSrc, originalDst, new Paint());


            Paint paint = new Paint();
            // Heart opacity ramps from 0 up to 123 over the first tenth of the animation, holds
            // there, and falls back over the last tenth. For example, mPosition 3 gives 0.05 / 0.1
            // * 123 = 61, and mPosition 60 gives 0.
            if (deltaScale < 0.1f) {
                paint.setAlpha((int)(deltaScale / 0.1 * 123));
            } else if (deltaScale > 0.9) {
                paint.setAlpha((int)((1 - deltaScale) / 0.1 * 123));
            } else {
                paint.setAlpha(123);
            }

            // Keeps the hearts inside the displayed image, since their paths start and end outside
            // it.
            canvas.clipRect(mLeftOffset, mTopOffset, this.getWidth() - mRightOffset, this.getHeight() - mBottomOffset);

            for (FloatHeart floatHeart : mFloatHeartList) {
                PointF point = floatHeart.getPosition(deltaScale);
                Bitmap bitmap = floatHeart.getBitmap();
                // Heart positions are fractions of the display rectangle, and the point marks the
                // bitmap's top-left corner.
                canvas.drawBitmap(bitmap, mLeftOffset + point.x * (this.getWidth() - mLeftOffset - mRightOffset), mTopOffset + point.y * (this.getHeight() - mTopOffset - mBottomOffset), paint);
            }
        }
    }


    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}
