/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK): it has no ad to give, so every
 * load calls back onError with NO_FILL on the main thread, as the real SDK does when it has no fill.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * An empty layout here; the SDK's view shows the AdChoices icon.
 */
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
