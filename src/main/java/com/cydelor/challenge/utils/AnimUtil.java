/*
 * Static helpers built on ViewPropertyAnimator, each running for DURATION. Every one first cancels
 * a running animation on the view, so a new show or hide starts from the current values instead of
 * competing with an old one.
 */
package com.cydelor.challenge.utils;

import android.view.View;

/**
 * The show and hide animations of the vote screen: the card stack, a card's info bar and the radar
 * shown while users are searched.
 */
public class AnimUtil {

    /**
     * 300 ms for every animation here.
     */
    private static final long DURATION = 300;

    public static void onVoteViewAnimIn(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Starts slightly small and fully transparent, so the view grows and fades in.
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setAlpha(0f);
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION).start();
    }

    public static void onVoteViewAnimOut(View view) {
        view.animate().cancel();
        // The view stays VISIBLE at alpha 0 afterwards; onVoteViewAnimIn resets scale and alpha.
        view.animate().scaleX(0.9f).scaleY(0.9f).alpha(0f).setDuration(DURATION).start();
    }

    /** The cards come back after a refresh: they drop in from above. */
    public static void onVoteViewRefreshAnimIn(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        // Starts a quarter of its height above its place; for example, a 400 px tall view starts
        // at -100 px.
        view.setTranslationY(-view.getHeight() / 4f);
        view.animate().translationY(0f).alpha(1f).setDuration(DURATION).start();
    }

    public static void onInfoAnimIn(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
    }

    public static void onInfoAnimOut(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        // Slides down by its own height while fading; onInfoAnimIn brings translation and alpha
        // back.
        view.animate().alpha(0f).translationY(view.getHeight()).setDuration(DURATION).start();
    }

    public static void onRaderViewAnimOut(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Alpha is reset after hiding, so the view is not transparent the next time it is
                // made visible.
                view.setAlpha(1f);
            }
        }).start();
    }
}
