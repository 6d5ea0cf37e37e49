/*
 * Wraps a Google Mobile Ads AdView as a BannerAdBase. loadAd creates a fresh view, routes its
 * callbacks to the shared listener and starts a request, and isLoaded reports whether that request
 * has finished. destroy posts teardown to the view's own queue, and getAdView detaches the view
 * from any earlier parent before returning it.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.ad.AdError;

public class BannerAdGoogle extends BannerAdBase {

    private com.google.android.gms.ads.AdView mAdView;
    private com.google.android.gms.ads.AdSize mAdSize;
    private boolean mLoaded = false;

    public BannerAdGoogle(Context c, String id, com.google.android.gms.ads.AdSize size) {
        super(c, id);
        mAdSize = size;
    }

    @Override
    public void loadAd() {
        // Without a unit id or a size no view is made, so mAdView and mLoaded keep whatever values
        // they had.
        if (TextUtils.isEmpty(unitId) || mAdSize == null) {
            return;
        }

        // Reset before the new view is created, so isLoaded stays false until this request's
        // onAdLoaded runs.
        mLoaded = false;

        mAdView =  new com.google.android.gms.ads.AdView(context);
        mAdView.setAdUnitId(unitId);
        mAdView.setAdSize(mAdSize);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            // The SDK's integer error code becomes the AdError code, with an empty message.
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (listener != null) {
                    listener.onError(new AdError(i, ""));
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // Opening the ad is reported to the listener as a click.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onClicked(BannerAdGoogle.this);
                }
            }

            // A successful load is reported as both loaded and shown, and mLoaded is set after the
            // listener calls return.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null) {
                    listener.onLoaded(BannerAdGoogle.this);
                    listener.onShow(BannerAdGoogle.this);
                }
                mLoaded = true;
            }
        });
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            // Teardown runs through post on the view's queue, and the fields are cleared inside
            // that runnable, so isLoaded can still return true until it has run.
            mAdView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdView != null) {
                        mAdView.destroy();
                    }

                    mAdView = null;
                    mLoaded = false;
                }
            });
        }
    }

    @Override
    public View getAdView() {
        // Clearing the old parent lets the caller add the view to a new container; removeAllViews
        // also takes out any sibling views in that parent.
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeAllViews();
        }
        return mAdView;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }
}
