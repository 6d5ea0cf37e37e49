/*
 * setBitmap stores the picture and its blurred copy, and measureCard fits the card to the picture.
 * onDraw then paints the blur across the whole view and draws the card on top through a matrix
 * built from the card size, mCardPoint and mDegree. placeCard is the only code that writes the
 * position and angle, and it also passes them to MsgItem, which is drawn only in boot animation
 * mode. The swing animator drives placeCard and needs a view that has been laid out, so whichever
 * of setBootAnimationMode and onSizeChanged finds the view sized starts it.
 */
package com.melmemex.beautycontest.voteview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.melmemex.beautycontest.voteview.items.MsgItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A vote card: a work's picture on its blurred copy. In the vote guide (boot animation mode) the
 * card swings right and left by itself, tinted and marked with the like or unlike heart as a
 * swipe would do.
 */
public class VoteView extends View {
    /** Shared worker threads of the vote views and hearts (bitmap loading, heart beats). */
    public static final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(2);

    private static final float MAX_DEGREE = 12f;

    /**
     * Filtering and anti-aliasing smooth the scaled, rotated card and the stretched blur.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mCardMatrix = new Matrix();
    private final Rect mBlurDst = new Rect();
    private final Point mCardPoint = new Point();
    private final MsgItem mMsgItem;
    private Bitmap mBitmap;
    private Bitmap mBlurBitmap;
    private boolean mBootAnimationMode = false;
    private ValueAnimator mSwing;
    private int mCardWidth;
    private int mCardHeight;
    private float mDegree;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMsgItem = new MsgItem(context, new Handler(Looper.getMainLooper()));
    }

    public void setBitmap(Bitmap bitmap, Bitmap blurBitmap) {
        mBitmap = bitmap;
        mBlurBitmap = blurBitmap;
        measureCard();
        invalidate();
    }

    public void setBootAnimationMode(boolean boot) {
        mBootAnimationMode = boot;
        // Turning the mode off cancels the animator and drops it, so turning the mode on again
        // later builds a fresh one.
        if (!boot && mSwing != null) {
            mSwing.cancel();
            mSwing = null;
        }
        // The width is still 0 before the first layout; in that case onSizeChanged starts the
        // swing instead.
        if (boot && getWidth() > 0 && mSwing == null) {
            startSwing();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureCard();
        if (mBootAnimationMode && mSwing == null) {
            startSwing();
        }
    }

    /** The card keeps the picture's aspect and fits in 80% of the view. */
    private void measureCard() {
        // Needs both a size and a bitmap that has not been recycled. setBitmap and onSizeChanged
        // each call this, so whichever of them runs last completes it.
        if (getWidth() == 0 || getHeight() == 0 || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // For a 1000×1600 view and a 500×1000 picture, min(1.6, 1.28) = 1.28 gives a 640×1280
        // card; each side is at least 1 px.
        float scale = Math.min(getWidth() * 0.8f / mBitmap.getWidth(), getHeight() * 0.8f / mBitmap.getHeight());
        mCardWidth = Math.max(1, (int) (mBitmap.getWidth() * scale));
        mCardHeight = Math.max(1, (int) (mBitmap.getHeight() * scale));
        mMsgItem.onMeasure(getWidth(), getHeight(), mCardWidth, mCardHeight);
        // Puts the card back in the centre with no tilt.
        placeCard(0f);
    }

    /** offset -1 (far left) .. 1 (far right) of a quarter of the width. */
    private void placeCard(float offset) {
        int mid = (getWidth() - mCardWidth) / 2;
        // With a width of 1000 and a 640 px card, mid is 180; an offset of 1 puts x at 430 and the
        // angle at 12°.
        mCardPoint.set(mid + (int) (offset * getWidth() / 4), (getHeight() - mCardHeight) / 2);
        mDegree = offset * MAX_DEGREE;
        mMsgItem.updateStatus(mCardPoint, mDegree, mid);
    }

    private void startSwing() {
        // One cycle moves through centre, right, centre, left and back to centre over 3 s, and
        // repeats until cancelled.
        mSwing = ValueAnimator.ofFloat(0f, 1f, 0f, -1f, 0f);
        mSwing.setDuration(3000);
        mSwing.setRepeatCount(ValueAnimator.INFINITE);
        mSwing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips frames until a bitmap has given the card a size.
                if (mCardWidth > 0) {
                    placeCard((float) animation.getAnimatedValue());
                    invalidate();
                }
            }
        });
        mSwing.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            mBlurDst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBlurBitmap, null, mBlurDst, mPaint);
        }
        if (mBitmap == null || mBitmap.isRecycled() || mCardWidth == 0) {
            return;
        }
        mCardMatrix.reset();
        // The post steps apply in order: scale to the card size, rotate about the view's centre,
        // then move by mCardPoint.
        mCardMatrix.postScale((float) mCardWidth / mBitmap.getWidth(), (float) mCardHeight / mBitmap.getHeight());
        mCardMatrix.postRotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        mCardMatrix.postTranslate(mCardPoint.x, mCardPoint.y);
        canvas.drawBitmap(mBitmap, mCardMatrix, mPaint);
        if (mBootAnimationMode) {
            mMsgItem.onDraw(canvas);
        }
    }

    /** Stops the swing and lets go of the pictures (they belong to the caller). */
    public void destroy() {
        if (mSwing != null) {
            mSwing.cancel();
            mSwing = null;
        }
        mBitmap = null;
        mBlurBitmap = null;
    }
}
