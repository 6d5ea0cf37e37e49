/*
 * Wraps the base animation so each step's matrix is copied into the caller's current matrix, and
 * that same object is passed to the listener. The end callback does nothing.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Matrix;

/**
 * Moves a matrix to a target one over a short time, telling the listener after each step: the
 * collage's MatrixAnimation, changing the matrix in place.
 */
public class MatrixAnimation extends com.cydelor.collage.MatrixAnimation {

    public interface OnRefreshListener {
        void onRefresh(Matrix m);
    }

    /** Changes current in place, from its values now to those of target. */
    public void startAnimation(final Matrix current, Matrix target, final OnRefreshListener listener) {
        startAnimation(current, target, new com.cydelor.collage.MatrixAnimation.OnRefreshListener() {
            @Override
            public void onRefresh(Matrix m) {
                // Copying into current, instead of passing m on, means the listener always
                // receives the caller's own matrix, already updated.
                current.set(m);
                if (listener != null) {
                    listener.onRefresh(current);
                }
            }

            @Override
            public void onEnd(Matrix m) {
            }
        });
    }
}
