/*
 * Drives the SDK's video playback through Robolectric: a full-screen interstitial activity, a
 * native ad view on a fake surface, the shared VideoPlayerController directly, and a VPAID WebView
 * page. Each test gets the host activity from AppStart.startWithSdk() and watches results through
 * listener callbacks that append short strings to the events list, or through the player's
 * isPlayingSource/isCurrentSource queries. Time moves only when a test idles the paused main
 * looper, so posted playback and progress work runs at those points.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.LayoutFactoryRegistry;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.vpaid.VpaidWebPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video ad plays its video full screen and reports its start and progress; a native
 * video ad plays in its view on the SDK's shared player and reports its progress; a VPAID video ad
 * tells its page how far the video has played.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * Filled by listener callbacks in the order they fire. JUnit 4 builds a new instance per test,
     * so every test starts with an empty list; assertions pass events.toString() as their message
     * so the recorded sequence shows on failure.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first match
     * in child order, or null. isInstance also matches subclasses, so asking for SurfaceView would
     * also find a VideoView.
     */
    private static <T extends View> T findVideo(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A leaf view that did not match falls through to null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findVideo(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsVideoAndReportsProgress() throws Exception {
        Activity host = AppStart.startWithSdk();
        I2WApi api = I2WApi.getInstance(host);
        // Only displayed, start, end and progress are recorded; the other callbacks are left empty
        // so they add nothing to events.
        api.setInterstitialView(new InterstitialAd.__InterstitialAdListener() {
            public void onError(AdError error) { }
            public void onAdLoaded() { }
            public void onInterstitialDisplayed() { events.add("displayed"); }
            public void onInterstitialDismissed() { }
            public void onAdClicked() { }
            public void onAdImpression() { }
            public void onAdLeftApplication() { }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { events.add("start"); }
            public void onVideoEnd() { events.add("end"); }
            // Gives strings such as "progress 5000/15000", which is the exact form checked after
            // the seek below.
            public void onVideoProgress(int currTime, int totalTime) { events.add("progress " + currTime + "/" + totalTime); }
            public void onRewarded() { }
        });

        Intent intent = new Intent(host, InterstitialAdActivity.class);
        // The profile's duration of 15000 ms is the total that the progress report is expected to
        // carry.
        intent.putExtra("PROFILE", "{\"id\":9,\"campaign_id\":\"c9\",\"format\":\"SPLASH2_VIDEO_ENDCARD\","
                + "\"assets\":{\"video\":{\"type\":\"video\",\"updated_time\":1,\"size\":100,\"width\":1280,"
                + "\"height\":720,\"duration\":15000,\"url\":\"http://cdn.example/ad.mp4\"}}}");
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test inspects it.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        Activity shown = controller.get();
        // Runs the main-looper tasks posted during setup, so playback has started before the view
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();

        VideoView video = findVideo(shown.getWindow().getDecorView(), VideoView.class);
        // The null check sits in the same assertion so a missing VideoView fails here with the
        // event list rather than with a NullPointerException below.
        assertTrue(events.toString(), video != null && video.isPlaying());
        assertTrue(events.toString(), events.contains("start"));

        // Moves the position to 5000 of 15000 ms; idleFor then advances looper time by 300 ms, so
        // a progress report has to fall within that window.
        video.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(events.toString(), events.contains("progress 5000/15000"));

        // Once the video has finished, the screen coming back does not play it again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Cleared so that only callbacks caused by the pause and resume below are checked.
        events.clear();
        // Runs onPause then onResume on the same activity, as when the screen comes back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.toString(), events.contains("start"));
    }

    /** A native video ad reports its video's length, and its position as it plays on. */
    @Test
    public void nativeVideoReportsItsLengthAndPosition() throws Exception {
        Activity host = AppStart.startWithSdk();
        // The provider ignores its source, so every data source reports a 15000 ms duration and no
        // preparation delay; this is the length the native report must carry.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        Ad2 ad = Ad2.fromJson(new JSONObject("{\"id\":11,\"campaign_id\":\"c11\",\"format\":\"NATIVE_VIDEO\","
                + "\"assets\":{\"video\":{\"type\":\"video\",\"updated_time\":1,\"size\":100,\"width\":1280,"
                + "\"height\":720,\"duration\":15000,\"url\":\"http://cdn.example/native.mp4\"}}}"));
        // The ad's video is downloaded.
        Files.write(Paths.get(StorageManager.getInstance(host).getRootPath()
                + ((VideoAsset) ad.getAsset(AssetSlot.VIDEO)).getFileName()), new byte[100]);
        // Built and heard as the native ad's media view builds and hears it.
        BaseAdView view = LayoutFactoryRegistry.getFactory(ad.getLayoutType()).createAdView(host, AdFormat.NATIVE, ad,
                new AdViewFactory.AdEventListener() {
                    // Records reports as "position/length"; the final assertion splits on the
                    // slash.
                    @Override
                    public void onViewportChanged(int length, int position) {
                        events.add(position + "/" + length);
                    }
                });
        // The ad view goes into a container nested in the content root rather than into the root
        // itself.
        RelativeLayout root = new RelativeLayout(host);
        RelativeLayout container = new RelativeLayout(host);
        root.addView(container);
        host.setContentView(root);
        view.attachToContainer(container);
        // attachToContainer comes before show so the view has its place when it is shown.
        view.show();
        // The video's surface is created.
        SurfaceView video = findVideo(container, SurfaceView.class);
        // Robolectric's fake holder only keeps the callbacks it is given, so each registered one
        // is called here by hand to stand for surface creation.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        // Three seconds of looper time; requiring a last position of at least 2000 rather than
        // 3000 leaves room for the final report to lag by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // A report each second: the position played so far, of the video's length.
        String last = events.get(events.size() - 1);
        // get throws IndexOutOfBoundsException if no report arrived at all.
        assertTrue(events.toString(), last.endsWith("/15000") && Integer.parseInt(last.split("/")[0]) >= 2000);
    }

    /** An ad video that starts playing on the shared player counts no click on its ad. */
    @Test
    public void startedVideoCountsNoClick() throws Exception {
        Activity host = AppStart.startWithSdk();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // No assets are given; the ad only has to exist for the tracker.
        Ad2 ad = Ad2.fromJson(new JSONObject("{\"id\":12,\"campaign_id\":\"c12\",\"format\":\"NATIVE_VIDEO\"}"));
        // The tracker's listener records clicks, so any click reported while the video starts
        // shows up in events.
        ImpressionTracker tracker = new ImpressionTracker(host, I2WApi.getInstance(host).getAdBreakConfig(), ad,
                new AdViewFactory.AdEventListener() {
                    @Override
                    public void reportClick(String matchedId) {
                        events.add("click");
                    }
                });
        VideoPlayerController player = I2WApi.getInstance(host).getRequestManager();
        // Plays source id "ad-2" from its file path with the tracker attached and no surface; the
        // remaining arguments are false, 0 and nulls.
        player.play(tracker, "ad-2", (Surface) null, 1.0f, "/ads/ad-2.mp4", false, 0, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayingSource("ad-2"));
        assertFalse(events.toString(), events.contains("click"));
        // Stops the source this test started once the checks are done.
        player.stop("ad-2");
    }

    /** An ad video that is stopped is no longer the shared player's source, so resuming it plays nothing. */
    @Test
    public void stoppedVideoLeavesTheSharedPlayer() throws Exception {
        Activity host = AppStart.startWithSdk();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        VideoPlayerController player = I2WApi.getInstance(host).getRequestManager();
        // A null tracker is passed; only the player's source state is checked here.
        player.play(null, "ad-1", (Surface) null, 1.0f, "/ads/ad-1.mp4", false, 0, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayingSource("ad-1"));

        player.stop("ad-1");
        // After stop the source id is no longer current, which is why the resume below starts
        // nothing.
        assertFalse(player.isCurrentSource("ad-1"));
        player.resume("ad-1");
        assertFalse(player.isPlayingSource("ad-1"));
    }

    /** A VPAID video ad tells its page of the third quartile once the video is past it, not when it pauses before. */
    @Test
    public void vpaidVideoSendsThirdQuartileOnlyPastIt() throws Exception {
        Activity host = AppStart.startWithSdk();
        Ad2 ad = Ad2.fromJson(new JSONObject("{\"id\":12,\"campaign_id\":\"c12\",\"format\":\"SPLASH2_VIDEO_VPAID\","
                + "\"assets\":{\"vpaid\":{\"type\":\"remote_file\",\"size\":100,\"url\":\"http://cdn.example/vpaid.html\"},"
                + "\"video\":{\"type\":\"video\",\"updated_time\":1,\"size\":100,\"width\":720,"
                + "\"height\":1280,\"duration\":15000,\"url\":\"http://cdn.example/vpaid.mp4\"}}}"));
        // The empty anonymous listener compiles only because no method of AdEventListener is left
        // abstract.
        BaseAdView view = LayoutFactoryRegistry.getFactory(ad.getLayoutType()).createAdView(host, AdFormat.SPLASH, ad,
                new AdViewFactory.AdEventListener() { });
        RelativeLayout container = new RelativeLayout(host);
        host.setContentView(container);
        view.attachToContainer(container);
        view.show();
        // The VPAID ad's view is the page itself, so its loaded URLs are where the sent events can
        // be seen.
        WebView page = (WebView) view.getView();
        // The page has loaded and is ready for the SDK's events.
        ((VpaidWebPlayer) shadowOf(page).getJavascriptInterface("cesdk")).onPrepared();
        ImpressionTracker presenter = view.getPresenter();
        // With a 15000 ms video the midpoint is 7500 and the third quartile 11250, so 8000 lies
        // past the first and short of the second.
        presenter.pulse(8000);
        // The video pauses past its midpoint: the call that hands the trackers onVideoPaused.
        presenter.notifyVideoResumed();
        // loadUrl work is posted to the main looper, so the page's last URL is only up to date
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The last event sent is the midpoint, not the third quartile, even though the pause came
        // at 8000.
        assertEquals("javascript:if(i2wAPI !== undefined) {i2wAPI.onVPAIDEvent('AdVideoMidpoint');}", shadowOf(page).getLastLoadedUrl());

        // 12000 is past 11250, so the third-quartile event is now the last one sent.
        presenter.pulse(12000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:if(i2wAPI !== undefined) {i2wAPI.onVPAIDEvent('AdVideoThirdQuartile');}", shadowOf(page).getLastLoadedUrl());
    }
}
