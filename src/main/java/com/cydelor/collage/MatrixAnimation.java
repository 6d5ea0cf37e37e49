/*
 * Keeps at most one animator. The values of both matrices are read at the start, so callers may
 * change from and to afterwards without affecting the run, and each frame and the end hand the
 * listener a new Matrix that it may keep.
 */
package com.cydelor.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a cell's matrix back to its original one: each frame hands a matrix between the two
 * (value by value) to the listener, and the last frame the target itself.
 */
public class MatrixAnimation {
    private static final long DURATION = 200;

    public interface OnRefreshListener {
        void onRefresh(Matrix m);

        void onEnd(Matrix m);
    }

    private ValueAnimator mAnimator = null;

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void startAnimation(Matrix from, Matrix to, final OnRefreshListener listener) {
        if (isAnimating()) {
            // A cancelled ValueAnimator still calls onAnimationEnd, so the old run's listener gets
            // onEnd with its own target before the new run starts.
            mAnimator.cancel();
        }
        final float[] start = new float[9];
        final float[] end = new float[9];
        from.getValues(start);
        to.getValues(end);
        final Matrix target = new Matrix(to);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Entry-by-entry linear blend, perspective row included: at t = 0.5 a scale
                    // entry going from 1 to 3 is 2.
                    values[i] = start[i] + (end[i] - start[i]) * t;
                }
                Matrix m = new Matrix();
                m.setValues(values);
                if (listener != null) {
                    listener.onRefresh(m);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd(new Matrix(target));
                }
            }
        });
        mAnimator.start();
    }
}
