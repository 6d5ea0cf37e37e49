/*
 * Overrides only destroy. Before the WebView is torn down, it removes itself from a parent
 * ViewGroup if it has one, so the view tree no longer refers to it. Callers call destroy as usual.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView that leaves its parent when destroyed, so the screen that held it is not kept alive
 * through the view tree.
 */
public class NonLeakingWebView extends WebView {

    public NonLeakingWebView(Context context) {
        super(context);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void destroy() {
        // A parent that is not a ViewGroup is left alone.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }
}
