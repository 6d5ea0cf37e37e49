/*
 * Thin wrapper around a platform Animator that listener callbacks receive; cancel and isRunning
 * forward straight to it.
 */
package com.elderix.nineoldandroids.animation;

/**
 * A running animation, as its listener sees it; it hands on to the platform's animator.
 */
public class Animator {
    private final android.animation.Animator animator;

    public Animator(android.animation.Animator animator) {
        this.animator = animator;
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Mirrors the platform listener's four events; ViewPropertyAnimator.setListener adapts the
     * platform calls into these.
     */
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
