/*
 * The home screen calls these methods in step with its own lifecycle, and every load must first
 * pass the general canLoadAd check of IAdCondition.
 */
package com.melmemex.ads.mainpage;

import android.app.Activity;

import com.melmemex.ads.AdPosition;
import com.melmemex.ads.NativeAdsFactory;

/**
 * The home screen's native slots. The first is loaded when the screen is created; the second
 * (the promotion slot) each time the screen comes back, when the condition lets it load, which
 * the home screen allows once after each click that left it.
 */
public class MainPageAds {
    private final IMainAdCondition mCondition;

    public MainPageAds(IMainAdCondition condition) {
        mCondition = condition;
    }

    public void onCreate(Activity activity) {
        // A slot already held by NativeAdsFactory is kept, so recreating the screen reuses its ad
        // instead of loading another.
        if (mCondition.canLoadAd() && !NativeAdsFactory.contains(AdPosition.MAINACT_TOP_1ST)) {
            NativeAdsFactory.loadAd(activity, AdPosition.MAINACT_TOP_1ST);
        }
    }

    public void onStart(Activity activity) {
        // The second slot also needs its own check, and it is reloaded rather than loaded, so each
        // passing check replaces its ad.
        if (mCondition.canLoadAd() && mCondition.canLoadAd(AdPosition.MAINACT_TOP_2ND)) {
            NativeAdsFactory.reloadAd(activity, AdPosition.MAINACT_TOP_2ND);
        }
    }

    public void onStop(Activity activity) {
        // Only the bindings to this screen's views are cleared; the ads stay for the next start.
        NativeAdsFactory.clearViewBinder(AdPosition.MAINACT_TOP_1ST);
        NativeAdsFactory.clearViewBinder(AdPosition.MAINACT_TOP_2ND);
    }

    /** Drops the slots' ads, as after the user paid to remove ads. */
    public void clearAdView() {
        NativeAdsFactory.remove(AdPosition.MAINACT_TOP_1ST);
        NativeAdsFactory.remove(AdPosition.MAINACT_TOP_2ND);
    }

    public void onDestroy() {
        clearAdView();
    }
}
