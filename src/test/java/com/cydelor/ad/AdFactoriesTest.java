package com.cydelor.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.interstitial.InterstitialAdsTest;
import com.cydelor.ad.server.AdItem;
import com.melmemex.ads.AdPosition;
import com.melmemex.ads.GalleryActivityTopBannerAds;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.ads.VideoAdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native and banner slots, through the app's own holders, ask each network of the server's
 * chain in turn (skipping the ones the switches close) and report the failure when none has an ad;
 * the video slot's first network fills and its video is watched.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFactoriesTest {

    @Test
    public void nativeAndBannerFallOverEachNetworkThenFailAndTheVideoIsWatched() throws Exception {
        final Map<String, Map<String, String>> events = new LinkedHashMap<>();
        Activity activity = InterstitialAdsTest.startAdLayer(27, events);

        // Native: the home screen's first slot, Facebook, AdMob, then Altamob.
        NativeAdsFactory.loadAd(activity, AdPosition.MAINACT_TOP_1ST);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeAdsFactory.isFailed(AdPosition.MAINACT_TOP_1ST));
        NativeAdsFactory.remove(AdPosition.MAINACT_TOP_1ST);
        assertEquals("[fb-115, ca-app-115, alta-115]", events.keySet().toString());
        assertEquals("no_fill", events.get("alta-115").get("request"));

        // Banner: the gallery's top banner; myTarget is switched off, and the container hides.
        events.clear();
        RelativeLayout container = new RelativeLayout(activity);
        GalleryActivityTopBannerAds banner = new GalleryActivityTopBannerAds(activity,
                new Handler(Looper.getMainLooper()), container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        banner.destroy();
        assertEquals("[fb-247, ca-app-247]", events.keySet().toString());

        // Video: the rewarded video of the points page; Facebook, the first network, fills, and
        // the video shown to its end gives the reward before it closes.
        events.clear();
        final List<String> calls = new ArrayList<>();
        VideoAdItem video = new VideoAdItem(AdPosition.VIDEO_AD);
        video.loadAd(activity, new VideoAdItem.AdsListener() {
            @Override
            public void onRewarded(boolean rewardValide) {
                calls.add("rewarded " + rewardValide);
            }

            @Override
            public void onShowed() {
                calls.add("showed");
            }

            @Override
            public void onVideoAdLoadFailed() {
                calls.add("failed");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onVideoAdClosed() {
                calls.add("closed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[showed, rewarded true, closed]", calls.toString());
        video.destroy();
        assertEquals("[fb-295]", events.keySet().toString());
        assertEquals("filled", events.get("fb-295").get("request"));
    }

    @Test
    public void aBannerViewLoadsAgainAfterItsParallelLevelsFailedOrItsShowPeriodHeldItBack() throws Exception {
        Activity activity = InterstitialAdsTest.startAdLayer(27, new LinkedHashMap<String, Map<String, String>>());
        final List<AdError> errors = new ArrayList<>();
        AdListener listener = new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
            }

            @Override
            public void onError(AdError error) {
                errors.add(error);
            }

            @Override
            public void onClicked(Ad ad) {
            }

            @Override
            public void onShow(Ad ad) {
            }
        };
        AdItem item = AdSdk.getInstance().getADItem(AdPosition.GALLERYACT_TOP_BANNER);
        try {
            // Facebook and AdMob load side by side (myTarget, also sync, is switched off); each load
            // asks them again before it reports that none filled.
            for (AdItem.AdInfo info : item.adInfoList) {
                info.isSync = 1;
            }
            AdView view = new AdView(activity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL);
            view.setAdListener(listener);
            view.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            view.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[" + AdError.NO_FILL + ", " + AdError.NO_FILL + "]", errors.toString());
            for (AdItem.AdInfo info : item.adInfoList) {
                info.isSync = 0;
            }
            errors.clear();

            // The first view starts the slot's one-second show period, which holds the second back.
            item.showPeriod = 1;
            new AdView(activity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL).loadAd();
            view = new AdView(activity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL);
            view.setAdListener(listener);
            view.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[]", errors.toString());

            // Once the period has passed it asks each network and reports that none filled.
            Thread.sleep(1100);
            view.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[" + AdError.NO_FILL + "]", errors.toString());
        } finally {
            item.showPeriod = 0;
            for (AdItem.AdInfo info : item.adInfoList) {
                info.isSync = 0;
            }
        }
    }
}
