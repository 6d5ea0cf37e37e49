/*
 * Holds one heart bitmap, decoded at a size set by its scale, and its path, given by an evaluator
 * between a start point and an end point measured in fractions of the image.
 */
package com.melmemex.filter.animation;

import android.animation.TypeEvaluator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.melmemex.filter.R;

public class FloatHeart {
    private BitmapFactory.Options options = new BitmapFactory.Options();

    private Bitmap bitmap;

    private TypeEvaluator mEvaluator;

    private PointF mStartPoint;
    private PointF mEndPoint;


    /**
     * 爱心
     * @param resources 资源
     * @param scale 缩放比例，相对于320dpi
     * @param evaluator 位置估值器
     * @param start 开始位置 (百分比)
     * @param end 结束位置
     */
    public FloatHeart(Resources resources, float scale, TypeEvaluator evaluator, PointF start, PointF end) {
        // A larger inDensity makes decodeResource shrink the image more. For example, scale 0.2
        // gives 1600, so on a 320 dpi screen the heart decodes at 320 / 1600 = 0.2 of its pixel
        // size; the int cast truncates, so scale 0.15 gives 2133.
        options.inDensity = (int)(320.0f / scale);
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.float_heart, options);

        this.mStartPoint = start;
        this.mEndPoint = end;
        this.mEvaluator = evaluator;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public PointF getPosition(float deltaScale) {
        // Returns a point for progress deltaScale from 0 to 1, as the evaluator computes it
        // between the stored start and end points.
        return (PointF) mEvaluator.evaluate(deltaScale, mStartPoint, mEndPoint);
    }
}
