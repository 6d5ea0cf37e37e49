/*
 * Stand-in for the Facebook SDK (not the real SDK): 
 * the Like button view; with no Facebook account on the device
 * it is a plain view that the app hides or shows.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {
    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
