/*
 * Robolectric tests for the app's interstitial path and for the SDK pieces behind it. The first
 * test loads an ad through the app's adapter, which reports no fill. It then starts the SDK's
 * interstitial activity directly with an ad's JSON and a recording listener, and checks that the
 * display, impression, click and dismiss callbacks arrive in turn. The other tests check that
 * ImpressionTracker reports each kind of impression once, and that a Sunday-only time window
 * counts as active on a Sunday under a German locale. The shared events list collects the SDK
 * listener's callbacks as strings.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAdFactory;
import com.cydelor.ad.interstitial.InterstitialAdsTorrobex;
import com.cydelor.ad.server.AdItem;
import com.elderix.sdk.c.asset.AdAssetHelper;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.ad.AdViewFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's interstitial adapter loads an interstitial once the SDK has its config (the
 * stand-in servers have no ad for it, so the app hears no fill), and an ad the controller hands to
 * the interstitial activity shows there and reports its display, impression and click.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * JUnit creates a new test instance for each method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only six callbacks are recorded; the mute, video, reward and left-application callbacks are
     * ignored.
     */
    private InterstitialAd.__InterstitialAdListener recorder() {
        return new InterstitialAd.__InterstitialAdListener() {
            public void onError(AdError error) { events.add("error " + error.getErrorCode()); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onInterstitialDisplayed() { events.add("displayed"); }
            public void onInterstitialDismissed() { events.add("dismissed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdLeftApplication() { }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { }
            public void onVideoEnd() { }
            public void onVideoProgress(int currTime, int totalTime) { }
            public void onRewarded() { }
        };
    }

    @Test
    public void loadsAndShowsInItsActivity() throws Exception {
        Activity host = AppStart.startWithSdk();
        I2WApi api = I2WApi.getInstance(host);

        final List<String> loadEvents = new ArrayList<>();
        // The cast checks that the factory picks the Torrobex adapter for this ad info.
        InterstitialAdsTorrobex ad = (InterstitialAdsTorrobex) InterstitialAdFactory.make(host,
                new AdItem.AdInfo(42, "home_interstitial"));
        ad.setAdListener(new InterstitialAdListener() {
            public void onInterstitialLoaded() { loadEvents.add("loaded"); }
            public void onInterstitialFailed(String error) { loadEvents.add(error); }
            public void onInterstitialShown() { }
            public void onInterstitialClicked() { }
            public void onInterstitialDismissed() { }
            public void onAdImpression() { }
        });
        ad.loadAd();
        // Polls up to 100 rounds of idling plus 50 ms of sleep, and stops at the first load event.
        for (int i = 0; i < 100 && loadEvents.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The comparison is exact, so both events must arrive in this order: the request notice,
        // then the no-fill error.
        assertEquals("[Request Test AD(home_interstitial)(0), No Fill Error]", loadEvents.toString());
        // With nothing loaded, showAd refuses.
        assertFalse(ad.showAd());

        // What show() hands the activity for a loaded ad: its JSON and the listener.
        api.setInterstitialView(recorder());
        Intent intent = new Intent(host, InterstitialAdActivity.class);
        // The PROFILE holds one image asset, a 720 × 1280 cover.
        intent.putExtra("PROFILE", "{\"id\":7,\"campaign_id\":\"c7\",\"format\":\"SPLASH2_VIDEO_VAST\","
                + "\"assets\":{\"cover\":{\"type\":\"image\",\"updated_time\":1,\"size\":10,\"width\":720,"
                + "\"height\":1280,\"url\":\"http://cdn.example/cover.png\"}}}");
        intent.putExtra("PLACEMENT", "home_interstitial");
        Activity shown = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("displayed"));
        assertTrue(events.toString(), events.contains("impression"));

        View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The ad's view is taken to be the last child of the root inside the content frame.
        View adContent = ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1);
        adContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("clicked"));

        // Pressing back must dismiss the ad and finish the activity.
        shown.onBackPressed();
        assertTrue(events.toString(), events.contains("dismissed"));
        assertTrue(shown.isFinishing());
    }

    /** An impression or viewable impression the ad's page reports reaches the ad's callbacks, once. */
    @Test
    public void pageReportsTheImpressionOnce() throws Exception {
        Activity host = AppStart.startWithSdk();
        Ad2 ad = Ad2.fromJson(new JSONObject("{\"id\":8,\"campaign_id\":\"c8\",\"format\":\"SPLASH2_VIDEO_VAST\"}"));
        ImpressionTracker tracker = new ImpressionTracker(host, I2WApi.getInstance(host).getAdBreakConfig(), ad,
                new AdViewFactory.AdEventListener() { });
        tracker.addCallback(new ImpressionTracker.EventCallback() {
            public void onImpression(String impressionToken) { events.add("impression"); }
            public void onReport(String impressionToken) { events.add("viewable impression"); }
        });
        tracker.sendEvent("{\"type\":\"impression\"}");
        tracker.sendEvent("{\"type\":\"viewable_impression\"}");
        // The view then shown does not report the impression again.
        tracker.onViewShown(new View(host));
        // The exact list shows one entry of each kind, in order, and nothing added by onViewShown.
        assertEquals("[impression, viewable impression]", events.toString());
    }

    /** Where the week starts on Monday, an ad running on Sundays (GMT) is active on a Sunday. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void sundayAdRunsOnSundayWhereTheWeekStartsOnMonday() throws Exception {
        // local_time false reads the day in GMT; day 0 is Sunday even though this locale starts
        // the week on Monday.
        Ad2.TimeWindow sundays = Ad2.TimeWindow.parse(new JSONObject("{\"local_time\":false,\"days\":[0]}"));
        // Sunday 4 January 2026, 12:00 GMT
        assertTrue(AdAssetHelper.isActiveAtTime(sundays, 1767528000000L));
    }
}
