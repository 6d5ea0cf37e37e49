/*
 * Image view whose drawing is clipped to its bounds, with 5 dp rounded top corners and square
 * bottom corners. The rectangle comes from onSizeChanged, and the path is rebuilt from it on each
 * draw.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideImageView;

public class VoteRoundImageView extends GlideImageView {
    private Path mPath;
    private RectF mRectF;
    /**
     * Radii as x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect uses. Only the first two corners are rounded.
     */
    private float[] rids = new float[8];
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public VoteRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float radius = UIUtils.dp2px(context, 5F);
        rids[0] = radius;
        rids[1] = radius;
        rids[2] = radius;
        rids[3] = radius;
        rids[4] = 0;
        rids[5] = 0;
        rids[6] = 0;
        rids[7] = 0;
        mPath = new Path();
        // Forces anti-aliasing and bitmap filtering on the canvas so the clipped edge and the
        // scaled image look smooth.
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // The clip is saved and restored around the super draw so that it affects only this view's
        // content.
        canvas.save();
        try {
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException ex) {
            // clipping is not supported on every canvas; draw unclipped
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF = new RectF(0, 0, w, h);
    }
}
