/*
 * Custom view that plays one like or unlike heart pulse. setMode picks the bitmaps and text
 * colour, and onMeasure lays out the drawing rectangles in dp. startHeartBeat runs a 30-frame loop
 * on MatchView's thread pool that rewrites the center heart rectangle and alpha and calls
 * postInvalidate, while onDraw reads those fields on the UI thread. setMode must run before
 * drawing, and onMeasure before startHeartBeat, since the loop writes into rectangles created
 * while measuring.
 */
package com.cydelor.challenge.vote;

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

import com.cydelor.challenge.R;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.common.utils.UIUtils;

public class HeartView extends View {
    private final String TAG = "HeartView";
    private Bitmap mHeartBitmap;
    private Bitmap mBackBitmap;
    public static final int LIKE = 1;
    public static final int UNLIKE = 2;
    private Paint mPaint;
    /**
     * -1 means no mode: onDraw draws nothing until setMode sets LIKE or UNLIKE.
     */
    private int mMode = -1;
    private Context mContext;
    private Rect mBackRect;
    private Rect mTopHeartRect;
    private Rect mCenterHeartRect;
    private Point mCenterHeartPoint;
    private int mWidth;
    private int mHeight;
    private int mAlpha = 255;
    /**
     * Half the side length, in pixels, of the square the center heart is scaled into.
     */
    private int mCenterHeartOffset = 0;
    private final int DELAY = 30;
    /**
     * Frame counter: -1 while idle and 0 to 29 while the loop runs. It is volatile because the
     * pool thread writes it and onDraw reads it, and it also keeps a second start from running
     * while a pulse is in progress.
     */
    private volatile int mTime = -1;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);;

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContext = context;
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure:" + getMeasuredWidth() + " " + getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        setMeasuredDimension(mWidth, mHeight);
        // The rectangles use dp so the layout scales with density. The back heart is a 40dp square
        // starting 15dp down, the same layout getLikeBootBitmap draws in pixels.
        mBackRect = new Rect(0, UIUtils.dp2px(mContext, 15), UIUtils.dp2px(mContext, 40), UIUtils.dp2px(mContext, 15) + UIUtils.dp2px(mContext, 40));
        mTopHeartRect = new Rect(UIUtils.dp2px(mContext, 30), UIUtils.dp2px(mContext, 6), UIUtils.dp2px(mContext, 38), UIUtils.dp2px(mContext, 15));
        mCenterHeartPoint = new Point(UIUtils.dp2px(mContext, 20), UIUtils.dp2px(mContext, 35));
        mCenterHeartOffset = UIUtils.dp2px(mContext, 7.5f);
        // The center heart starts as a 15dp square (half side 7.5dp) centered at (20dp, 35dp).
        mCenterHeartRect = new Rect(mCenterHeartPoint.x - mCenterHeartOffset, mCenterHeartPoint.y - mCenterHeartOffset, mCenterHeartPoint.x + mCenterHeartOffset, mCenterHeartPoint.y + mCenterHeartOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Enables bitmap filtering, so hearts scaled into their rectangles are smoothed.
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
        // The fading alpha applies to the center heart and, from frame 15, to the top heart and
        // "+1". It is reset to 255 so the back heart stays opaque on the next frame.
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mHeartBitmap, null, mCenterHeartRect, mPaint);
        // The extra heart and "+1" appear only in the second half of the pulse, frames 15 to 29.
        if(mTime >= 15){
            canvas.drawBitmap(mHeartBitmap, null, mTopHeartRect, mPaint);
            canvas.drawText("+1", UIUtils.dp2px(mContext, 41), UIUtils.dp2px(mContext, 15), mPaint);
        }
        mPaint.setAlpha(255);
    }

    private void onDrawUnLike(Canvas canvas) {
        canvas.drawBitmap(mBackBitmap, null, mBackRect, mPaint);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mHeartBitmap, null, mCenterHeartRect, mPaint);
        if(mTime >= 15){
            canvas.drawText("+1", UIUtils.dp2px(mContext, 30), UIUtils.dp2px(mContext, 15), mPaint);
        }
        mPaint.setAlpha(255);
    }

    /**
     * Decodes a fresh bitmap pair on each call, replacing the previous ones. Any value other than
     * LIKE or UNLIKE keeps the old bitmaps, and onDraw then draws nothing.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mMode == LIKE) {
            mHeartBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_red);
            mBackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_back_red);
            mPaint.setTextSize(UIUtils.dp2px(mContext, 13));
            mPaint.setColor(Color.parseColor("#ff3c5e"));
        }
        if (mMode == UNLIKE) {
            mHeartBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_gray);
            mBackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_back_gray);
            mPaint.setTextSize(UIUtils.dp2px(mContext, 13));
            mPaint.setColor(Color.parseColor("#b9b9b9"));
        }
    }

    /**
     * Starts only when idle, so calls made during a running pulse are ignored.
     */
    public void startHeartBeat(){
        if(mTime == -1){
            mTime = 0;
            MatchView.mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean last = false;
                    do {
                        if (mTime >= 15) {
                            // In the second half, alpha falls linearly: mTime 15 gives 255, 20
                            // gives 170 and 29 gives 17; it is then set to 0 at the end.
                            mAlpha = (30 - mTime) * 255 / 15;
                        } else {
                            mAlpha = 255;
                        }
                        // The half side grows from 7.5dp at frame 0 to 15dp at frame 15 and
                        // shrinks back. For example, mTime 5 gives 7.5 + 0.5 * 5 = 10dp, so the
                        // heart swells to twice its size and back.
                        mCenterHeartOffset = UIUtils.dp2px(mContext, 7.5f + 0.5f * (15 - Math.abs(mTime - 15)));
                        mCenterHeartRect.left = mCenterHeartPoint.x - mCenterHeartOffset;
                        mCenterHeartRect.top = mCenterHeartPoint.y - mCenterHeartOffset;
                        mCenterHeartRect.right = mCenterHeartPoint.x + mCenterHeartOffset;
                        mCenterHeartRect.bottom = mCenterHeartPoint.y + mCenterHeartOffset;
                        mTime++;
                        // After the 30th frame the counter returns to -1 so a new pulse can start,
                        // and one last invalidate draws the fully transparent state.
                        if (mTime == 30) {
                            mAlpha = 0;
                            last = true;
                            mTime = -1;
                        }
                        postInvalidate();
                        try {
                            // About 30 ms per frame, so one pulse lasts roughly 0.9 s.
                            Thread.sleep(DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!last);
                }
            });
        }
    }
}
