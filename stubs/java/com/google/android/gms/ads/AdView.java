/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): it has no ad to give, so every load
 * calls back onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, as the real SDK does with no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * A second call just replaces the size here, while the real AdView throws
     * IllegalStateException.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(listener);
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
