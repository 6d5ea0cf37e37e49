/*
 * Chains target values, a duration and an interpolator onto the platform animator that the view's
 * animate() returns, and adapts the platform's listener events to the Animator wrapper types. Each
 * setter forwards its value and returns this wrapper so that calls can be chained; start and
 * cancel forward as well.
 */
package com.elderix.nineoldandroids.view;

import android.view.View;
import android.view.animation.Interpolator;

import com.elderix.nineoldandroids.animation.Animator;

/**
 * Animates a view's properties; it hands on to the platform's view property animator, which
 * starts on the next frame.
 */
public class ViewPropertyAnimator {
    private final android.view.ViewPropertyAnimator animator;

    /**
     * Private: instances come only from animate(View).
     */
    private ViewPropertyAnimator(View view) {
        this.animator = view.animate();
    }

    public static ViewPropertyAnimator animate(View view) {
        return new ViewPropertyAnimator(view);
    }

    public ViewPropertyAnimator setDuration(long duration) {
        // No checks are made here; the platform applies its own rules to the values.
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * Values are absolute end values, as the platform's alpha, rotation, translation and scale
     * methods define them.
     */
    public ViewPropertyAnimator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewPropertyAnimator rotation(float value) {
        animator.rotation(value);
        return this;
    }

    public ViewPropertyAnimator translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewPropertyAnimator translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewPropertyAnimator scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewPropertyAnimator scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public void cancel() {
        animator.cancel();
    }

    /** Starts at once instead of on the next frame. */
    public void start() {
        animator.start();
    }

    public ViewPropertyAnimator setListener(final Animator.AnimatorListener listener) {
        // A null listener removes the platform listener rather than wrapping null.
        if (listener == null) {
            animator.setListener(null);
            return this;
        }
        // Each event wraps the platform animator in a new Animator, so the wrappers from different
        // events are different objects and cannot be matched by identity.
        animator.setListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(new Animator(animation));
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(new Animator(animation));
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(new Animator(animation));
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(new Animator(animation));
            }
        });
        return this;
    }
}
