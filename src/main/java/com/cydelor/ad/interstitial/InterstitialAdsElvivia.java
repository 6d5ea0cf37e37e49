/*
 * Adapts the Elvivia video SDK to BaseInterstitialAd. The constructor builds the SDK with a
 * callback that relays render, display and failure events to mAdListener, loadAd configures the
 * placement and calls validate, and showAd asks the SDK to display. The isRendered flag is written
 * by the render callback and cleared by destroy, and it decides isLoaded and showAd. Once destroy
 * has dropped the SDK, isLoaded is false whatever the flag holds.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.cydelor.common.utils.LogUtils;

public class InterstitialAdsElvivia extends BaseInterstitialAd {
    ElviviaVidAiSdk elviviaSdk;
    boolean isRendered = false;

    public InterstitialAdsElvivia(Context context, String adKey) {
        super(context, adKey);
        elviviaSdk = new ElviviaVidAiSdk(context.getApplicationContext(), new ElviviaVidAiSdk.ElviviaSdkListener() {

            @Override
            public void onSuccess(String s, String s1) {
                LogUtils.d("InterstitialAdsElvivia", "onSuccess " + s + "  " + s1);
            }

            @Override
            public void onRenderingAds(Boolean aBoolean) {
                LogUtils.d("InterstitialAdsElvivia", "onRenderingAds");
            }

            @Override
            public void onRenderedAds(Boolean aBoolean, String s) {
                LogUtils.d("InterstitialAdsElvivia", "onRenderedAds :" + aBoolean);
                // The flag is stored before notifying, so a listener that calls isLoaded from
                // onInterstitialLoaded already sees true; a false result clears the flag and
                // notifies no one.
                isRendered = aBoolean;
                if (aBoolean) {
                    if (mAdListener != null) {
                        mAdListener.onInterstitialLoaded();
                    }
                }
            }

            @Override
            public void onDisplayAds(Boolean aBoolean) {
                LogUtils.d("InterstitialAdsElvivia", "onDisplayAds :" + aBoolean);
                // Shown is reported whatever the Boolean holds.
                if (mAdListener != null) {
                    mAdListener.onInterstitialShown();
                }
            }

            @Override
            public void onFailure(String s) {
                LogUtils.d("InterstitialAdsElvivia", "onFailure :" + s);
                if (mAdListener != null) {
                    mAdListener.onInterstitialFailed(s);
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // Settings are applied again on every load before validate; the outcome arrives later
        // through onRenderedAds or onFailure.
        elviviaSdk.setPlacementId(mAdKey);
        elviviaSdk.setDynamicPlacement(true);
        elviviaSdk.setPackageName(mContext.getPackageName());
        elviviaSdk.enableCaching(true);
        elviviaSdk.validate();
    }

    @Override
    public void destroy() {
        elviviaSdk.flush();
        isRendered = false;
        elviviaSdk = null;
    }

    @Override
    public boolean showAd() {
        if (!isLoaded()) {
            return false;
        }
        elviviaSdk.displayAds();
        return true;
    }

    @Override
    public boolean isLoaded() {
        return elviviaSdk == null ? false : isRendered;
    }
}
