/*
 * Draws one image with its top two corners rounded: the loaded cover bitmap when one is set,
 * otherwise a shared placeholder bitmap, and then an optional tint over it. setImageBitmap fixes
 * the cover's source region, and onMeasure fixes the destination rectangle and the placeholder's
 * source region. onDraw combines these on each draw. The placeholder bitmap is static, so every
 * instance draws the same one.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.utils.RectUtil;
import com.cydelor.common.utils.UIUtils;

public class MatchCoverView extends View {

    private Bitmap mCoverBitmap;
    private Rect mSrcRect = new Rect();
    private static Bitmap mPlaceHoldBitmap;
    private Rect mPlaceHoldRect = new Rect();
    private RectF mDstRect = new RectF();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 图片覆盖色
     */
    private int[] mCoverRgba = new int[4];

    private Path mPath;
    /**
     * Corner radii as four x/y pairs in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left. Only the first two pairs are set to 5dp below, so the
     * bottom corners stay square.
     */
    private float[] rids = new float[8];

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public MatchCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float r = UIUtils.dp2px(context, 5);
        rids[0] = r;
        rids[1] = r;
        rids[2] = r;
        rids[3] = r;
        rids[4] = 0;
        rids[5] = 0;
        rids[6] = 0;
        rids[7] = 0;
        mPath = new Path();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            // 开启硬件加速
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Left and top stay at 0, so the destination always starts at the view origin. Right and
        // bottom take the spec sizes rather than the measured size.
        mDstRect.right = MeasureSpec.getSize(widthMeasureSpec);
        mDstRect.bottom = MeasureSpec.getSize(heightMeasureSpec);

        // Recomputed here because setPlaceHoldImage can run before the first measure, when
        // mDstRect is still 0 by 0.
        if (mPlaceHoldBitmap != null && !mPlaceHoldBitmap.isRecycled()) {
            RectUtil.tranformToCenterCropRect(mPlaceHoldBitmap.getWidth(), mPlaceHoldBitmap.getHeight(), mDstRect.width(), mDstRect.height(), mPlaceHoldRect);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        mCoverBitmap = bitmap;
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            mSrcRect.left = 0;
            mSrcRect.top = 0;
            mSrcRect.right = mCoverBitmap.getWidth();
            mSrcRect.bottom = mCoverBitmap.getHeight();
            // Starts from the whole bitmap and lets RectUtil adjust it with ratio 1 and then 0.75.
            // The resulting region is what onDraw scales into mDstRect.
            RectUtil.tranformToAspectRect(mSrcRect, 1f);
            RectUtil.tranformToAspectRect(mSrcRect, 0.75f);
        }
        this.invalidate();
    }

    public void setPlaceHoldImage(@DrawableRes int resId) {
        // Decodes only when no live placeholder exists. Later calls with a different resource id
        // therefore have no effect until the shared bitmap is recycled.
        if (mPlaceHoldBitmap == null || mPlaceHoldBitmap.isRecycled()) {
            mPlaceHoldBitmap = BitmapFactory.decodeResource(getResources(), resId);

            if (mPlaceHoldBitmap != null && !mPlaceHoldBitmap.isRecycled()) {
                RectUtil.tranformToCenterCropRect(mPlaceHoldBitmap.getWidth(), mPlaceHoldBitmap.getHeight(), mDstRect.width(), mDstRect.height(), mPlaceHoldRect);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so that it follows the current mDstRect after a
        // remeasure.
        mPath.reset();
        mPath.addRoundRect(mDstRect, rids, Path.Direction.CW);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // save and restore keep the rounded clip from affecting anything drawn on this canvas
        // afterwards.
        canvas.save();
        try {
            canvas.clipPath(mPath);
        }catch (UnsupportedOperationException e){
            // some canvases do not support path clipping; draw without the rounded clip
            e.printStackTrace();
        }
        // The cover takes priority over the placeholder. If neither bitmap is usable, only the
        // tint, if any, is drawn.
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            canvas.drawBitmap(mCoverBitmap, mSrcRect, mDstRect, mPaint);
        } else if (mPlaceHoldBitmap != null && !mPlaceHoldBitmap.isRecycled()) {
            canvas.drawBitmap(mPlaceHoldBitmap, mPlaceHoldRect, mDstRect, mPaint);
        }
        // Alpha 0 means no tint, so the overlay pass is skipped. The tint is drawn after the
        // bitmap and inside the same rounded clip.
        if (mCoverRgba[0] != 0) {
            canvas.drawColor(Color.argb(mCoverRgba[0], mCoverRgba[1], mCoverRgba[2], mCoverRgba[3]));
        }
        canvas.restore();
    }

    /**
     * Each value is a 0 to 255 channel, as Color.argb expects. No invalidate is issued, so a new
     * tint shows only on the next redraw.
     */
    public void setCoverColor(int a, int r, int g, int b) {
        mCoverRgba[0] = a;
        mCoverRgba[1] = r;
        mCoverRgba[2] = g;
        mCoverRgba[3] = b;
    }
}
