/*
 * Static helpers that set a view's alpha or translation directly on the platform View, with no
 * animation.
 */
package com.elderix.nineoldandroids.view;

import android.view.View;

/**
 * Sets a view's animated properties at once.
 */
public final class ViewHelper {
    /**
     * Private so that the class cannot be instantiated.
     */
    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
