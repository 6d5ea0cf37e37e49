/*
 * Stand-in for the CloudMobi (cloudtech) SDK (not the real SDK): it has no ad to give, so every
 * request calls back onAdviewGotAdFail on the main thread with a "no fill" message, as the real SDK
 * does when no ad fills.
 */
package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.vo.AdsNativeVO;

public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative ctNative);

    void onAdviewGotAdFail(CTNative ctNative);

    void onAdviewIntoLandpage(CTNative ctNative);

    void onStartLandingPageFail(CTNative ctNative);

    void onAdviewDismissedLandpage(CTNative ctNative);

    void onAdviewClicked(CTNative ctNative);

    void onAdviewClosed(CTNative ctNative);

    void onAdviewDestroyed(CTNative ctNative);

    void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO);

    void onInterstitialLoadSucceed(CTNative ctNative);
}
