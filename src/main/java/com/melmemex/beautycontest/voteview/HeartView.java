/*
 * Custom view that plays a short heart-badge animation for a like or unlike vote. setMode picks
 * red or gray bitmaps and the text color, and onMeasure lays out the back, center-heart and
 * top-heart boxes in dp. startHeartBeat runs a 30-frame loop on VoteView's thread pool that grows
 * and shrinks the center heart, fades it in the second half and calls postInvalidate after each
 * frame. onDraw reads the fields that loop writes, so setMode and a measure pass must both happen
 * before drawing or starting the beat.
 */
package com.melmemex.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evvemex.facecam.R;
import com.melmemex.util.DensityUtil;

public class HeartView extends View {
    private final String TAG = "HeartView";
    private final Context mContext;
    private Bitmap mHeartBitmap;
    private Bitmap mBackBitmap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTopHeartRect;
    /**
     * Fixed center of the pulsing heart. mCenterHeartRect is rebuilt around it, with
     * mCenterHeartOffset as half its side.
     */
    private Point mCenterHeartPoint;
    private Rect mCenterHeartRect;
    private Rect mBackRect;
    private int mWidth;
    private int mHeight;

    /**
     * -1 means no mode is set, and onDraw draws nothing until setMode chooses LIKE or UNLIKE.
     */
    private int mMode = -1;
    public static final int LIKE = 1;
    public static final int UNLIKE = 2;
    /**
     * Alpha for the center heart, top heart and text; the beat thread writes it.
     */
    private int mAlpha = 255;
    private int mCenterHeartOffset = 0;
    /**
     * Sleep in ms between frames, so 30 frames take about 900 ms plus work time.
     */
    private final int DELAY = 30;
    /**
     * Frame counter of a running beat; -1 means idle, which is also how startHeartBeat refuses a
     * second start.
     */
    private volatile int mTime = -1;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mContext = context;
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Logs the previous pass's size, since super.onMeasure has not run yet.
        Log.d(TAG, "onMeasure:" + getMeasuredWidth() + " " + getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        setMeasuredDimension(mWidth, mHeight);
        // The back box is 40x40 dp starting 15 dp down; each dp value is converted separately.
        mBackRect = new Rect(0, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 40), DensityUtil.dip2px(mContext, 15) + DensityUtil.dip2px(mContext, 40));
        mTopHeartRect = new Rect(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 38), DensityUtil.dip2px(mContext, 15));
        mCenterHeartPoint = new Point(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 35));
        // A resting half-size of 7.5 dp gives a 15x15 dp center heart around (20,35) dp.
        mCenterHeartOffset = DensityUtil.dip2px(mContext, 7.5f);
        mCenterHeartRect = new Rect(mCenterHeartPoint.x - mCenterHeartOffset, mCenterHeartPoint.y - mCenterHeartOffset, mCenterHeartPoint.x + mCenterHeartOffset, mCenterHeartPoint.y + mCenterHeartOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        super.onDraw(canvas);
        switch (mMode) {
            case LIKE:
                onDrawLike(canvas);
                break;
            case UNLIKE:
                onDrawUnLike(canvas);
                break;
        }
    }

    private void onDrawLike(Canvas canvas) {
        canvas.drawBitmap(mBackBitmap, null, mBackRect, mPaint);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mHeartBitmap, null, mCenterHeartRect, mPaint);
        // The small top heart and the +1 appear only in the second half of the beat, fading
        // together with the center heart.
        if (mTime >= 15) {
            canvas.drawBitmap(mHeartBitmap, null, mTopHeartRect, mPaint);
            canvas.drawText("+1", DensityUtil.dip2px(mContext, 41), DensityUtil.dip2px(mContext, 15), mPaint);
        }
        // Restores full opacity so that the back image on the next frame is not faded.
        mPaint.setAlpha(255);
    }

    private void onDrawUnLike(Canvas canvas) {
        canvas.drawBitmap(mBackBitmap, null, mBackRect, mPaint);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mHeartBitmap, null, mCenterHeartRect, mPaint);
        if (mTime >= 15) {
            canvas.drawText("+1", DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 15), mPaint);
        }
        mPaint.setAlpha(255);
    }

    public void setMode(int mode) {
        // Any other mode value keeps the previous bitmaps and paint, but onDraw then draws
        // nothing.
        mMode = mode;
        if (mMode == LIKE) {
            mHeartBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_red);
            mBackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_back_red);
            mPaint.setTextSize(DensityUtil.dip2px(mContext, 13));
            mPaint.setColor(Color.parseColor("#ff3c5e"));
        }
        if (mMode == UNLIKE) {
            mHeartBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_gray);
            mBackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_back_gray);
            mPaint.setTextSize(DensityUtil.dip2px(mContext, 13));
            mPaint.setColor(Color.parseColor("#b9b9b9"));
        }
    }

    public void startHeartBeat() {
        // Ignores calls while a beat is still running.
        if (mTime != -1) {
            return;
        }
        mTime = 0;
        VoteView.mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (mTime >= 15) {
                        // The fade starts at frame 15; for example, frame 20 gives (30-20)*255/15
                        // = 170.
                        mAlpha = (30 - mTime) * 255 / 15;
                    } else {
                        mAlpha = 255;
                    }
                    // The half-size grows by 0.5 dp per frame up to 15 dp at frame 15, then
                    // shrinks back. For example, frame 10 gives 7.5+0.5*10 = 12.5 dp.
                    mCenterHeartOffset = DensityUtil.dip2px(mContext, 7.5f + 0.5f * (15 - Math.abs(mTime - 15)));
                    mCenterHeartRect.left = mCenterHeartPoint.x - mCenterHeartOffset;
                    mCenterHeartRect.top = mCenterHeartPoint.y- mCenterHeartOffset;
                    mCenterHeartRect.right = mCenterHeartPoint.x + mCenterHeartOffset;
                    mCenterHeartRect.bottom = mCenterHeartPoint.y + mCenterHeartOffset;
                    mTime++;
                    boolean last = false;
                    // After the last frame, alpha is forced to 0 and mTime is reset to -1. The
                    // final redraw then shows only the back image, and a new beat can start.
                    if (mTime == 30) {
                        mAlpha = 0;
                        last = true;
                        mTime = -1;
                    }
                    // Requests a redraw from the worker thread; onDraw runs later on the UI
                    // thread.
                    postInvalidate();
                    try {
                        Thread.sleep(DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Leaves the loop only after the final frame has been posted and the sleep is
                    // done.
                    if (last)
                        break;
                }
            }
        });
    }
}
