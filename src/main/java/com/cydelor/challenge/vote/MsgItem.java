/*
 * Draws swipe feedback for a card: a solid tinted rectangle plus a like or unlike icon, both
 * rotated with the card and moved to the touch point. onMeasure must run first, because it stores
 * the sizes and loads the unlike bitmap that onDraw needs. For each new position, updateStatus
 * then recomputes both matrices, the tint and the alpha, and onDraw paints the result.
 */
package com.cydelor.challenge.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.cydelor.challenge.R;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.UIUtils;

public class MsgItem {

    private final String TAG = "MsgItem";

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mHeartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mWidth;

    private int mHeight;

    private int mBmpWidth;

    private int mBmpHeight;

    private Context mContext;

    private Handler mHandler;

    private Matrix mMatrix = new Matrix();

    private Matrix mHeartMatrix = new Matrix();

    /**
     * A single pixel that updateStatus recolours and mMatrix stretches to the bitmap size, so no
     * full-size overlay is allocated.
     */
    private Bitmap mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private Bitmap mBitmapLike;
    private Bitmap mBitmapUnLike;

    private boolean mLike;

    public MsgItem(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mHeartPaint.setAntiAlias(true);
        mHeartPaint.setAlpha(0);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(UIUtils.dp2px(mContext, 26));
        mPaint.setAlpha(0);
        mBitmapLike = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_like);
    }

    public void onMeasure(int width, int height, int bmpWidth, int bmpHeight) {
        mWidth = width;
        mHeight = height;
        mBmpWidth = bmpWidth;
        mBmpHeight = bmpHeight;
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mBitmapUnLike = CacheUtil.getUnlikeBitmap(mContext, mBmpWidth, mBmpHeight);
    }

    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        if (mLike) {
            canvas.drawBitmap(mBitmapLike, mHeartMatrix, mPaint);
        } else {
            canvas.drawBitmap(mBitmapUnLike, mHeartMatrix, mPaint);
        }
    }

    public void updateStatus(Point upPosition, float degrees, int mDx) {
        mHeartMatrix.reset();
        // Alpha grows with the horizontal distance from mDx and reaches 1 at one third of the
        // width. With width 900 and distance 150, alpha is 0.5, which gives a paint alpha of 89 on
        // the left side.
        float alpha = Math.abs(upPosition.x - mDx) * 3f / mWidth ;
        alpha = alpha>1?1:alpha;
        mHeartPaint.setAlpha((int) (0.7 * 255 * alpha));
        mHeartMatrix.postRotate(degrees, mWidth / 2, mHeight / 2);
        // Left of mDx counts as unlike. Equal to or right of mDx counts as like, and the like side
        // also moves the heart by 19dp and 20dp.
        if (upPosition.x < mDx) {
            mLike = false;
            mPaint.setAlpha((int) (0.7 * 255 * alpha));
            mBitmap.eraseColor(Color.parseColor("#9e9e9e"));
            mHeartMatrix.postTranslate(upPosition.x, upPosition.y);
        } else {
            mLike = true;
            mPaint.setAlpha((int) (0.6 * 255 * alpha));
            mBitmap.eraseColor(Color.parseColor("#ff3c5e"));
            mHeartMatrix.postTranslate(upPosition.x + UIUtils.dp2px(mContext, 19), upPosition.y + UIUtils.dp2px(mContext, 20));
        }
        // The scale comes first and turns the one pixel into the bitmap size. Rotation about the
        // view centre and translation to the touch point follow, matching the heart matrix.
        mMatrix.reset();
        mMatrix.postScale(mBmpWidth, mBmpHeight);
        mMatrix.postRotate(degrees, mWidth / 2, mHeight / 2);
        mMatrix.postTranslate(upPosition.x, upPosition.y);
    }

}
