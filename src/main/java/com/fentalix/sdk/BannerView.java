/*
 * A layout container for a banner ad that passes the listener, unit id, load and destroy calls to
 * a BannerAdLoader it creates with itself as the host view.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private BannerAdHandler bannerAdPoly;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bannerAdPoly = new BannerAdLoader(context, this);
    }

    public BannerView(Context context) {
        super(context);
        // Unlike the layout-inflation constructor, this one passes an extra null argument, so it
        // uses a different BannerAdLoader constructor.
        bannerAdPoly = new BannerAdLoader(context, null, this);
    }

    public void setBannerAdListener(BannerAdListener adListener) {
        bannerAdPoly.setBannerAdListener(adListener);
    }

    public void setAdUnidId(String adUnidId) {
        bannerAdPoly.setAdUnitId(adUnidId);
    }

    public void loadAd() {
        bannerAdPoly.loadAd();
    }

    public void destroy() {
        bannerAdPoly.destroy();
    }
}
