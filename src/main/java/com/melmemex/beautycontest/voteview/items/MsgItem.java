/*
 * Draws a swipe-vote overlay: a solid coloured rectangle with a like or unlike heart on top, both
 * rotated and placed at a given point. onMeasure stores the view and card sizes and builds the
 * unlike heart. updateStatus then sets the colour, side, opacity and both matrices from the drag
 * position. onDraw paints the result using that state.
 */
package com.melmemex.beautycontest.voteview.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.evvemex.facecam.R;
import com.melmemex.beautycontest.voteview.BitmapUtil;
import com.melmemex.util.DensityUtil;

public class MsgItem {
    private final String TAG = "MsgItem";
    private Context mContext;
    private Handler mHandler;

    private int mWidth;
    private int mHeight;

    private int mBmpWidth;
    private int mBmpHeight;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mHeartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLike;

    private Matrix mMatrix = new Matrix();
    private Matrix mHeartMatrix = new Matrix();

    /**
     * This one-pixel bitmap is refilled with a colour in updateStatus and stretched by mMatrix
     * into a solid card-sized rectangle.
     */
    private Bitmap mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private Bitmap mBitmapLike;
    private Bitmap mBitmapUnLike;

    /**
     * Both paints start fully transparent, so nothing shows until updateStatus sets an alpha.
     */
    public MsgItem(Context context, Handler handle) {
        mContext = context;
        mHandler = handle;
        mHeartPaint.setAntiAlias(true);
        mHeartPaint.setAlpha(0);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtil.dip2px(mContext, 26));
        mPaint.setAlpha(0);

        mBitmapLike = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.vote_heart_like);
    }

    /**
     * Must run before onDraw reaches the unlike branch, because mBitmapUnLike is only created
     * here, sized bmpw by bmph.
     */
    public void onMeasure(int w, int h, int bmpw, int bmph) {
        mWidth = w;
        mHeight = h;

        mBmpWidth = bmpw;
        mBmpHeight = bmph;

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mBitmapUnLike = BitmapUtil.getUnlikeBitmap(mContext, mBmpWidth, mBmpHeight);
    }

    public void onDraw(Canvas c) {
        // The rectangle is drawn first, so the heart sits on top; both draws use mPaint and share
        // its alpha.
        c.drawBitmap(mBitmap, mMatrix, mPaint);
        if (mLike) {
            c.drawBitmap(mBitmapLike, mHeartMatrix, mPaint);
        } else {
            c.drawBitmap(mBitmapUnLike, mHeartMatrix, mPaint);
        }
    }

    public void updateStatus(Point p, float degree, int mid) {
        mHeartMatrix.reset();
        // opacity grows with the distance from the middle, reaching full at a third of the width
        float alpha = Math.abs(p.x - mid) * 3.0f / mWidth;
        // For example, with width 900 and mid 450, p.x 600 gives 150*3/900 = 0.5; any p.x 300 or
        // more away from mid caps at 1.
        if (alpha > 1) {
            alpha = 1;
        }
        mHeartPaint.setAlpha((int) (alpha * 178.5));
        mHeartMatrix.postRotate(degree, mWidth / 2, mHeight / 2);
        // Left of mid is the unlike side: a grey overlay up to alpha 178. Otherwise it is the like
        // side, including p.x == mid where alpha is 0: a red overlay up to 153, with the heart
        // offset by 19 and 20 dp.
        if (p.x < mid) {
            mLike = false;
            mPaint.setAlpha((int) (alpha * 178.5));
            mBitmap.eraseColor(Color.parseColor("#9e9e9e"));
            mHeartMatrix.postTranslate(p.x, p.y);
        } else {
            mLike = true;
            mPaint.setAlpha((int) (alpha * 153.0));
            mBitmap.eraseColor(Color.parseColor("#ff3c5e"));
            mHeartMatrix.postTranslate(p.x + DensityUtil.dip2px(mContext, 19), p.y + DensityUtil.dip2px(mContext, 20));
        }
        mMatrix.reset();
        // Scaling the 1x1 bitmap gives its size, then it is rotated about the view centre and
        // moved to p, matching the heart's rotation.
        mMatrix.postScale(mBmpWidth, mBmpHeight);
        mMatrix.postRotate(degree, mWidth / 2, mHeight / 2);
        mMatrix.postTranslate(p.x, p.y);
    }

}
