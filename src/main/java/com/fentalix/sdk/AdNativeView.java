/*
 * A plain frame layout that adds nothing to FrameLayout's own behavior.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** An interstitial ad's view that InterstitialActivity places as it is. */
public class AdNativeView extends FrameLayout {
    public AdNativeView(Context context) {
        super(context);
    }
}
