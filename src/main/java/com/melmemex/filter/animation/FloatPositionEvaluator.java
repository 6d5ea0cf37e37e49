/*
 * Computes a point on a path built from two cubic Bezier curves joined at a fixed mid point. The
 * first curve runs from the start value through two control points to the mid point, and the
 * second runs from the mid point through two more control points to the end value.
 */
package com.melmemex.filter.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class FloatPositionEvaluator implements TypeEvaluator<PointF> {

    private PointF mControlPointA1;
    private PointF mControlPointA2;
    private PointF mMidPoint;
    private PointF mControlPointB1;
    private PointF mControlPointB2;

    public FloatPositionEvaluator(PointF controlPointA1, PointF controlPointA2, PointF mid, PointF controlPointB1, PointF controlPointB2) {
        super();
        this.mControlPointA1 = controlPointA1;
        this.mControlPointA2 = controlPointA2;
        this.mMidPoint = mid;
        this.mControlPointB1 = controlPointB1;
        this.mControlPointB2 = controlPointB2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // Creates a new point on each call and leaves the inputs unchanged.
        PointF finalPoint = new PointF();

        PointF startPoint, controlPoint0, controlPoint1, endPoint;
        float deltaT;

        // The mid point's x doubles as the progress at which the second curve takes over, and t is
        // rescaled to 0–1 within the chosen curve. For example, mid x 0.5 and t 0.25 give deltaT
        // 0.5, so the point is (start + 3·A1 + 3·A2 + mid) / 8. At t equal to mid x, both curves
        // give the mid point, so the path does not jump.
        if (t < mMidPoint.x) {
            startPoint = startValue;
            controlPoint0 = mControlPointA1;
            controlPoint1 = mControlPointA2;
            endPoint = mMidPoint;
            deltaT = t / mMidPoint.x;
        } else {
            startPoint = mMidPoint;
            controlPoint0 = mControlPointB1;
            controlPoint1 = mControlPointB2;
            endPoint = endValue;
            deltaT = (t - mMidPoint.x) / (1.0f - mMidPoint.x);
        }


        float oneMinusT = 1 - deltaT;

        finalPoint.x = oneMinusT * oneMinusT * oneMinusT * (startPoint.x)
                + 3 * oneMinusT * oneMinusT * deltaT * (controlPoint0.x)
                + 3 * oneMinusT * deltaT * deltaT * (controlPoint1.x)
                + deltaT * deltaT * deltaT * (endPoint.x);

        finalPoint.y = oneMinusT * oneMinusT * oneMinusT * (startPoint.y)
                + 3 * oneMinusT * oneMinusT * deltaT * (controlPoint0.y)
                + 3 * oneMinusT * deltaT * deltaT * (controlPoint1.y)
                + deltaT * deltaT * deltaT * (endPoint.y);
        return finalPoint;
    }

}
