/*
 * Adapts a CloudTech banner to BannerAdBase. loadAd requests a banner through CTService.getBanner
 * and passes success, failure and click on to the listener. The delivered CTNative itself serves
 * as the banner view, and getAdView detaches it from any old parent before handing it out.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.cydelor.ad.AdError;

public class BannerAdCloudMobi extends BannerAdBase {
    private CTNative mCtNative;
    private boolean mLoaded = false;

    public BannerAdCloudMobi(Context context, String id) {
        super(context, id);
    }

    @Override
    public void loadAd() {
        // With an empty unitId no request is made and no listener callback ever fires.
        if (!TextUtils.isEmpty(unitId)) {
            mLoaded = false;
            CTService.getBanner(unitId, false, context, new CTAdEventListener() {
                @Override
                public void onInterstitialLoadSucceed(CTNative ctNative) {

                }

                @Override
                public void onAdsVoGotAdSucceed(AdsNativeVO adsVo) {

                }

                @Override
                public void onAdviewGotAdSucceed(CTNative ctNative) {
                    // The listener is called before mLoaded becomes true, so isLoaded() still
                    // returns false inside onLoaded.
                    if (ctNative != null) {
                        mCtNative = ctNative;
                        if(listener!= null){
                            listener.onLoaded(BannerAdCloudMobi.this);
                            // A show is reported at the moment of fill rather than on a separate
                            // impression.
                            listener.onShow(BannerAdCloudMobi.this);
                        }
                        mLoaded = true;
                    }
                }

                @Override
                public void onAdviewGotAdFail(CTNative ctNative) {
                    if(listener!= null){
                        // The error code is always -1, and the message is empty when no CTNative
                        // is given.
                        listener.onError(new AdError(-1, ctNative != null ? ctNative.getErrorsMsg() : ""));
                    }
                }

                @Override
                public void onAdviewIntoLandpage(CTNative ctNative) {

                }

                @Override
                public void onStartLandingPageFail(CTNative ctNative) {

                }

                @Override
                public void onAdviewDismissedLandpage(CTNative ctNative) {

                }

                @Override
                public void onAdviewClicked(CTNative ctNative) {
                    if(listener!= null) {
                        listener.onClicked(BannerAdCloudMobi.this);
                    }
                }

                @Override
                public void onAdviewClosed(CTNative ctNative) {

                }

                @Override
                public void onAdviewDestroyed(CTNative ctNative) {

                }
            });
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference and clears the flag; nothing is called on the CTNative itself.
        mCtNative = null;
        mLoaded = false;
    }

    @Override
    public View getAdView() {
        if(mCtNative != null) {
            // Clearing the old parent's children, siblings included, lets the caller's addView
            // succeed, since Android rejects a child that already has a parent.
            if (mCtNative.getParent() != null) {
                ((ViewGroup) mCtNative.getParent()).removeAllViews();
            }
        }
        return mCtNative;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }
}
