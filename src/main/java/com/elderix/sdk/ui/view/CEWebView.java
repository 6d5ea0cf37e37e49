/*
 * WebView whose vertical and horizontal scrolling can each be turned off at construction; when a
 * direction is off, its canScroll check reports false whichever way is asked. The attribute-set
 * constructors leave both directions on.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CEWebView extends WebView {

    private boolean verticalScrollEnabled   = true;
    private boolean horizontalScrollEnabled = true;

    public CEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CEWebView(Context context, boolean verticalScrollEnabled, boolean horizontalScrollEnabled) {
        super(context);
        this.verticalScrollEnabled = verticalScrollEnabled;
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Only the answer to this query changes; the WebView's own scrolling is not touched here.
        if( this.verticalScrollEnabled ) {
            return super.canScrollVertically(direction);
        } else {
            return false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if( this.horizontalScrollEnabled ) {
            return super.canScrollHorizontally(direction);
        } else {
            return false;
        }
    }
}
