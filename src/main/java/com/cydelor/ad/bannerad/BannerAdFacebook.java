/*
 * Adapts a Facebook Audience Network banner to BannerAdBase. Each loadAd builds a new library
 * AdView from the stored unitId and size. It passes error, load, click and impression events on to
 * the listener and sets mLoaded once a load succeeds. getAdView detaches the view from any old
 * parent, and destroy defers the library teardown to the view's message queue.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.cydelor.ad.utils.DebugUtil;

class BannerAdFacebook extends BannerAdBase {
    private com.facebook.ads.AdView mAdView;
    private com.facebook.ads.AdSize mAdSize;
    private boolean mLoaded = false;

    BannerAdFacebook(Context context, String id, com.facebook.ads.AdSize size) {
        super(context, id);
        mAdSize = size;
    }

    @Override
    public void loadAd() {
        // With an empty unitId or a null size, nothing is requested and no callback fires.
        if (!TextUtils.isEmpty(unitId) && mAdSize != null ) {
            mLoaded = false;
            // Each call builds a fresh view and replaces the one held in mAdView.
            mAdView = new com.facebook.ads.AdView(context, unitId, mAdSize);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    if (listener != null) {
                        listener.onError(new com.cydelor.ad.AdError(error.getErrorCode(), error.getErrorMessage()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (listener != null) {
                        listener.onLoaded(BannerAdFacebook.this);
                    }
                    // The listener is called before mLoaded becomes true, so isLoaded() still
                    // returns false inside onLoaded.
                    mLoaded = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (listener != null) {
                        listener.onClicked(BannerAdFacebook.this);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (listener != null) {
                        // A show is reported when the library logs an impression, not when the
                        // banner loads.
                        listener.onShow(BannerAdFacebook.this);
                    }
                }
            });
            mAdView.loadAd();
        }
    }


    @Override
    public View getAdView() {
        if (mAdView != null) {
            // Clearing the old parent's children lets the caller's addView accept this view.
            if (mAdView.getParent() != null) {
                ((ViewGroup) mAdView.getParent()).removeAllViews();
            }
        }
        return mAdView;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void destroy() {
        if(mAdView != null) {
            // The teardown runs later through the view's queue, so isLoaded() stays true until it
            // runs; an IllegalArgumentException from it is reported instead of thrown.
            mAdView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(mAdView != null) {
                            mAdView.destroy();
                        }
                    } catch (IllegalArgumentException e) {
                        DebugUtil.reportError(e.getMessage() + "");
                    }
                    mLoaded = false;
                }
            });
        }
    }
}
