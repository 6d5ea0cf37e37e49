/*
 * Holds a banner's listener and ad unit id, which the setters may change before loadAd reads them.
 * destroy drops the listener and empties the view.
 */
package com.fentalix.sdk;

import android.content.Context;

/**
 * Loads a banner into its BannerView. Without an ad server every load ends in the no-fill error,
 * and the view stays empty.
 */
class BannerAdLoader implements BannerAdHandler {
    private final BannerView bannerView;
    private String adUnitId;
    private BannerAdListener listener;

    BannerAdLoader(Context context, BannerView bannerView) {
        // Leaves the ad unit id null until setAdUnitId is called. The context is not stored by
        // either constructor.
        this(context, null, bannerView);
    }

    BannerAdLoader(Context context, String adUnitId, BannerView bannerView) {
        this.adUnitId = adUnitId;
        this.bannerView = bannerView;
    }

    @Override
    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd() {
        Logger.debug("BannerAdLoader loadAd " + adUnitId);
        // The error is posted, so the listener gets it on the main thread and only after loadAd
        // has returned.
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NoFill.ERROR);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so an error still waiting in the post is dropped instead
        // of reaching a destroyed banner.
        listener = null;
        bannerView.removeAllViews();
    }
}
