package com.ixtanex.hz.selfportrait.editor;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a matrix to a target one over a short time, telling the listener after each step.
 */
public class MatrixAnimation {

    public interface OnRefreshListener {
        void onRefresh(Matrix m);
    }

    private static final long DURATION = 200L;

    private ValueAnimator mAnimator = null;

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /** Changes current in place, from its values now to those of target. */
    public void startAnimation(final Matrix current, Matrix target, final OnRefreshListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        current.getValues(from);
        target.getValues(to);
        final float[] step = new float[9];
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                for (int i = 0; i < 9; i++) {
                    step[i] = from[i] + (to[i] - from[i]) * t;
                }
                current.setValues(step);
                if (listener != null) {
                    listener.onRefresh(current);
                }
            }
        });
        mAnimator.start();
    }
}
