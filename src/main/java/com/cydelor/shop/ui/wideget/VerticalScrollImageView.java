/*
 * Draws a full-width horizontal band of a bitmap stretched to fill the view, and lets the user
 * drag vertically to move that band through the image. Both the image setters and onSizeChanged
 * call calculateBitmapSubsetHeight, which does nothing until the view size and bitmap size are
 * both known, so the band is built by whichever of the two arrives last. Drag events shift
 * mStartY, clamp it, and rebuild mSubsetRect, and onDraw maps that rectangle onto mViewRect.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：垂直滏动的ImageView，相当于截取了原图最一小一部分进行显示
 */
public class VerticalScrollImageView extends View {

    private Bitmap mBitmap = null;
    private int mBmpWidth = 0;
    private int mBmpHeight = 0;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    //显示区域开始的Y坐标
    private float mStartY = 0;
    //截取的尺寸大小，该方向截取的尺寸满足尺寸比与View相同即可
    private float mSubsetHeight = 0;

    /**
     * Y of the last touch event in view pixels, so each move applies only the change since the
     * previous event.
     */
    private float mTouchY = 0;

    //要截取原图中的那一部分
    private Rect mSubsetRect = null;
    //显示到View中的区域
    private RectF mViewRect = null;

    public VerticalScrollImageView(Context context){
        super(context);
        initControls();
    }

    public VerticalScrollImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    public VerticalScrollImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private void initControls() {
        mSubsetRect = new Rect();
        mViewRect = new RectF();
    }

    /**
     * 设置图片资源
     *
     * @param resId
     */
    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * 设置图片
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mBitmap = bitmap;
            mBmpHeight = bitmap.getHeight();
            mBmpWidth = bitmap.getWidth();
            // A new image always starts showing its top rows.
            mStartY = 0;
            calculateBitmapSubsetHeight();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ensureViewSize(w, h);
    }

    private void calculateBitmapSubsetHeight() {
        // Until a size is known, the band cannot be computed and mSubsetRect stays empty, so
        // nothing is drawn.
        if (mViewWidth == 0 || mViewHeight == 0 ||
                mBmpWidth == 0 || mBmpHeight == 0) {
            return;
        }

        // The division is done in int and truncates before it is stored as a float. Example: a
        // 1080x600 view and a 540-wide bitmap give 600*540/1080 = 300 bitmap rows.
        mSubsetHeight = (mViewHeight * mBmpWidth) / mViewWidth;
        mSubsetRect.set(0, (int) mStartY, mBmpWidth, (int) (mStartY +  mSubsetHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(mBitmap, mSubsetRect, mViewRect, null);
    }

    private void ensureViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;

        // onDraw stretches mSubsetRect to exactly this rectangle, so its width and height set the
        // scaling.
        mViewRect = new RectF(0, 0, mViewWidth, mViewHeight);
        calculateBitmapSubsetHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = event.getY();
                float dY = nowY - mTouchY;
                // Dragging the finger down (positive dY) lowers mStartY, so the image follows the
                // finger and shows rows nearer the top.
                mStartY -= dY;
                if (mStartY < 0) {
                    mStartY = 0;
                }

                // This upper clamp is applied after the lower one, so the band's bottom edge stops
                // at the bitmap's last row.
                if (mStartY > (mBmpHeight - mSubsetHeight)) {
                    mStartY = mBmpHeight - mSubsetHeight;
                }

                mSubsetRect.set(0, (int) mStartY, mBmpWidth, (int) (mStartY + mSubsetHeight));
                mTouchY = nowY;
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the following move events
        // coming to this view.
        invalidate();
        return true;
    }
}
