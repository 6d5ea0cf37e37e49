/*
 * Drives the elvivia SDK's in-feed AdView inside a bare activity. The first case marks Wi-Fi as
 * the active network, starts StubServer, asks ElviviaVidAiSdk to display placement 3503 into the
 * AdView and polls the main looper until the feed's title text is filled. It then clicks the video
 * container and checks that WebViewActivity is started with a webUrl extra that its WebView loads.
 * The second case makes no request: it hands the AdView a single VideoData directly, reads the
 * player shadow's uri field, fires the player's error listener and checks that the same uri object
 * remains.
 */
package com.elvivia.tva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.sdk.AdView;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.vast.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on an in-feed video ad opens the ad's page in the SDK's own browser screen; a feed whose
 * only video fails does not load that video again.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void tapOnInFeedAdOpensItsPageInTheBrowserScreen() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Marks a connected Wi-Fi network as active, so any connectivity check the SDK makes sees
        // a network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // a publisher's screen with an in-feed ad view of its own size
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(feed);
        // Full width and a fixed height of 600 pixels give the ad view a real size to lay out
        // into.
        feed.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        // The listener's callbacks are left empty, because the case observes the views instead.
        ElviviaVidAiSdk sdk = new ElviviaVidAiSdk(feed.getApplication(), new ElviviaVidAiSdk.ElviviaSdkListener() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(String msg, String placementId) {
            }

            @Override
            public void onRenderedAds(Boolean status, String placementId) {
            }

            @Override
            public void onDisplayAds(Boolean isDisplayed) {
            }

            @Override
            public void onRenderingAds(Boolean status) {
            }
        });
        sdk.setPlacementId("3503");
        sdk.setPackageName("com.evvemex.facecam");
        sdk.setAdViewLayout(adView);
        sdk.displayAds();
        View video = feed.findViewById(R.id.video_feed_root);
        TextView brand = video.findViewById(R.id.tv_title);
        // A non-empty title means the ad's data has reached the view. The wait is bounded at 200
        // rounds of 25 ms, about five seconds.
        for (int i = 0; i < 200 && brand.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The feed view must be visible before it is tapped.
        assertEquals(View.VISIBLE, video.getVisibility());

        // a tap on the video opens the ad's page
        video.findViewById(R.id.video_container).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so it is read only once.
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String page = started.getStringExtra("webUrl");
        // Accepts landing-v1, v2 or v3, so the check does not depend on which variant is served.
        // The page string doubles as the failure message.
        assertTrue(page, page.matches("http://cdn\\.video\\.example/landing-v[123]\\.html"));
        // Building the browser from the recorded intent checks the extra end to end: the WebView's
        // last loaded URL must equal the webUrl passed in.
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aFailedVideoThatIsTheFeedsOnlyOneIsNotLoadedAgain() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(feed);
        feed.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        // the SDK lays out and fills the in-feed view as it does with a placement of one video
        ElviviaVidAiSdk sdk = new ElviviaVidAiSdk(feed.getApplication(), null);
        // Set before setAdData, the order in which the SDK lays out the view and then fills it.
        adView.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
        VideoData ad = new VideoData();
        ad.videoUrl = "http://cdn.video.example/video-v1.mp4";
        ArrayList<VideoData> ads = new ArrayList<>();
        ads.add(ad);
        // A one-element list: with a single video there is no other one to move to after a
        // failure.
        adView.setAdData(ads, sdk);
        VideoPlayer video = feed.findViewById(R.id.video_player);
        // The shadow's uri field holds the source given to the player. The object itself is kept
        // so that identity can be compared later.
        Object stream = ReflectionHelpers.getField(shadowOf(video), "uri");
        assertEquals(ad.videoUrl, stream.toString());

        // the stream fails: the player is not handed the same video again
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Identity rather than equality is compared, so the check fails if the field was replaced
        // even by an equal value.
        assertSame(stream, ReflectionHelpers.getField(shadowOf(video), "uri"));
    }
}
