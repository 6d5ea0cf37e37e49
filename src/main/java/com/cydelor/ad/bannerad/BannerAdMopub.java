/*
 * Wraps a MoPubView as a BannerAdBase; the factory builds it only on API level 16 or later. loadAd
 * makes a new view with the unit id and relays its banner callbacks to the shared listener.
 * destroy posts teardown to the view, and getAdView detaches the view from its old parent before
 * returning it.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydelor.ad.AdError;

public class BannerAdMopub extends BannerAdBase {

    private MoPubView mMoPubView;
    private boolean mLoaded = false;

    /**
     * Package-private, so instances are created from within this package, as BannerAdFactory does.
     */
    BannerAdMopub(Context c, String id) {
        super(c, id);
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(unitId)) {
            return;
        }

        // Cleared before the new view is made, so isLoaded is true only after this request's
        // onBannerLoaded.
        mLoaded = false;

        mMoPubView = new MoPubView(context, null);
        mMoPubView.setAdUnitId(unitId);
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                mLoaded = true;
                listener.onLoaded(BannerAdMopub.this);
            }

            // MoPub failures get code -1, with the error code's text as the message.
            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                listener.onError(new AdError(-1, moPubErrorCode.toString()));
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                listener.onClicked(BannerAdMopub.this);
            }

            // An expanded banner is reported as shown; a plain load reports only onLoaded.
            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                if (listener != null) {
                    listener.onShow(BannerAdMopub.this);
                }
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });
        mMoPubView.loadAd();
    }

    @Override
    public void destroy() {
        if (mMoPubView != null) {
            // The view is destroyed on its own queue through post, so mMoPubView and mLoaded stay
            // set until that runnable runs.
            mMoPubView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMoPubView != null) {
                        mMoPubView.destroy();
                    }

                    mMoPubView = null;
                    mLoaded = false;
                }
            });
        }
    }

    @Override
    public View getAdView() {
        // Detaching from the old parent lets the caller attach the view elsewhere; any siblings in
        // that parent are removed too.
        if (mMoPubView != null && mMoPubView.getParent() != null) {
            ((ViewGroup) mMoPubView.getParent()).removeAllViews();
        }
        return mMoPubView;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }
}
