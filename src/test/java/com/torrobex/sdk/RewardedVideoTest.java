/*
 * Builds InterstitialAdActivity directly from an intent whose PROFILE JSON holds one video asset
 * lasting 15000 ms. Before that, it registers a listener on I2WApi that records start, end,
 * progress and displayed as strings. The test finds the VideoView in the window, seeks it, and
 * advances the main looper's clock so the progress report can run. It then completes the video
 * through its shadow and pauses and resumes the activity, checking that playback does not start
 * again.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.elderix.sdk.playback.I2WApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A rewarded video ad plays its video full screen and reports its start and progress. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * Filled by the listener, and cleared before the resume check so only events recorded after
     * completion count.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Depth-first search of the view tree; returns the first VideoView met, or null when there is
     * none.
     */
    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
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
            public void onVideoProgress(int currTime, int totalTime) { events.add("progress " + currTime + "/" + totalTime); }
            public void onRewarded() { }
        });

        Intent intent = new Intent(host, InterstitialAdActivity.class);
        intent.putExtra("PROFILE", "{\"id\":9,\"campaign_id\":\"c9\",\"format\":\"SPLASH2_VIDEO_ENDCARD\","
                + "\"assets\":{\"video\":{\"type\":\"video\",\"updated_time\":1,\"size\":100,\"width\":1280,"
                + "\"height\":720,\"duration\":15000,\"url\":\"http://cdn.example/ad.mp4\"}}}");
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        Activity shown = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        VideoView video = findVideo(shown.getWindow().getDecorView());
        // The recorded events in the message show what arrived if the video is missing or not
        // playing.
        assertTrue(events.toString(), video != null && video.isPlaying());
        assertTrue(events.toString(), events.contains("start"));

        video.seekTo(5000);
        // idleFor advances the looper's clock by 300 ms and runs delayed progress updates that
        // fall due in that time; a plain idle would run only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 5000 of 15000 is the position set by seekTo over the asset's duration.
        assertTrue(events.toString(), events.contains("progress 5000/15000"));

        // Once the video has finished, the screen coming back does not play it again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        events.clear();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Only events recorded after the pause and resume are in the list, and none of them may be
        // start.
        assertFalse(events.toString(), events.contains("start"));
    }
}
