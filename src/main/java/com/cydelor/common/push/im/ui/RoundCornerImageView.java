/*
 * Draws a chat photo clipped to a rectangle with 5dp rounded corners. It can also lay a
 * translucent black cover over it, which is on by default.
 */
package com.cydelor.common.push.im.ui;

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

/**
 * 聊天图片
 */
public class RoundCornerImageView extends GlideImageView {

  private Path mPath;
  private RectF mRectF;
  /**
   * Eight values give an x and y radius for each of the four corners.
   */
  private float[] rids = new float[8];
  private PaintFlagsDrawFilter paintFlagsDrawFilter;
  /**
   * Defaults to true, so the cover is drawn until setHasCovered(false) is called.
   */
  private boolean mHasCovered = true;

  public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    float radius = UIUtils.dp2px(context, 5);
    rids[0] = radius;
    rids[1] = radius;
    rids[2] = radius;
    rids[3] = radius;
    rids[4] = radius;
    rids[5] = radius;
    rids[6] = radius;
    rids[7] = radius;
    mPath = new Path();
    mRectF = new RectF(0, 0, 0, 0);
    paintFlagsDrawFilter =
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // Software layers are used below Jelly Bean and hardware layers otherwise.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    } else {
      setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  public void setHasCovered(boolean hasCovered) {
    mHasCovered = hasCovered;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 创建路径
    if (mRectF != null) {
      // The path is rebuilt from the latest bounds on every draw, so it follows size changes.
      mPath.reset();
      mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
    }
    canvas.setDrawFilter(paintFlagsDrawFilter);
    // save and restore confine the clip and the cover to this draw, so nothing leaks to later
    // drawing on the canvas.
    canvas.save();
    try {
      // clip to the rounded rectangle
      canvas.clipPath(mPath);
    } catch (UnsupportedOperationException e) {
      // draw without clipping when the canvas cannot clip to a path
    }
    super.onDraw(canvas);
    if (mHasCovered) {
      // Alpha 100 of 255 darkens the image by about 39 percent.
      canvas.drawARGB(100, 0, 0, 0);
    }
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Keeps the rounding rectangle equal to the view's current size.
    mRectF = new RectF(0, 0, w, h);
  }
}
