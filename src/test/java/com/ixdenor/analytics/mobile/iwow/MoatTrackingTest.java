/*
 * Robolectric tests of the viewability tracking layer, all running on one MoatAnalytics singleton
 * that setUp starts for each test and on a served config that tearDown clears. One test shows a
 * real InterstitialAdActivity with a tracker setting in its profile and reads the MoatTracker log
 * for one start and then one stop across the activity's lifecycle. Another checks that an "off"
 * config hands out trackers that do nothing. A third drives a PlayerTracker subclass with fixed
 * position and duration to check the events sent when an ad completes early.
 */
package com.ixdenor.analytics.mobile.iwow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torrobex.sdk.AppStart;
import com.torrobex.sdk.InterstitialAdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoatTrackingTest {
    private Application application;
    private View adView;

    /**
     * Starts the analytics singleton with default options and prepares native display tracking
     * before every test, so each test's trackers are created on a started instance.
     */
    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        adView = new View(application);
        MoatOptions options = new MoatOptions();
        MoatAnalytics.getInstance().start(options, application);
        MoatAnalytics.getInstance().prepareNativeDisplayTracking("partnerkey");
    }

    @After
    public void tearDown() {
        // The served config is held by a singleton, so it is cleared here to keep one test's
        // setting out of the next.
        RemoteConfigHolder.getInstance().setConfig(null);
    }

    /**
     * Returns each sent event's type in the order sent. getString throws on an event without a
     * type, which fails the test.
     */
    private static List<String> types(BaseTracker<?> tracker) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject event : tracker.getSentEvents()) {
            types.add(event.getString("type"));
        }
        return types;
    }

    /**
     * With Moat on in the served config and a Moat setting in the ad's JSON, the
     * interstitial the SDK shows starts a display tracker on its view, and the tracker stops when
     * the user dismisses the ad.
     */
    @Test
    public void displayTrackerStartsAndStopsWithTheInterstitial() throws Exception {
        Activity host = AppStart.startWithSdk();
        // The viewability service's config: tracking on, in its debug mode, which logs each start and stop.
        RemoteConfigHolder.getInstance().setConfig("{\"sa\":\"c1563b9e3455ab752ec824d228e49b4ef7f10827\"}");
        // The log is cleared so trackerLog sees only the lines of the ad shown below.
        ShadowLog.clear();

        Intent intent = new Intent(host, InterstitialAdActivity.class);
        // The profile carries one cover image asset and a third_party moat2 entry; that entry is
        // what gives this ad its tracker setting.
        intent.putExtra("PROFILE", "{\"id\":7,\"campaign_id\":\"c7\",\"format\":\"SPLASH2_IMAGE_GENERAL_P\","
                + "\"assets\":{\"cover\":{\"type\":\"image\",\"updated_time\":1,\"size\":10,\"width\":720,"
                + "\"height\":1280,\"url\":\"http://cdn.example/cover.png\"}},"
                + "\"third_party\":{\"moat2\":[{\"partnerCode\":\"standinpartner\",\"ratio\":1,"
                + "\"info\":{\"moatClientLevel1\":\"c7\"}}]}}");
        intent.putExtra("PLACEMENT", "home_interstitial");
        ActivityController<InterstitialAdActivity> controller =
                Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        Activity shown = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle after setup must have logged exactly one start and no stop.
        assertEquals(List.of("started"), trackerLog());

        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        // The system then ends the finishing activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "stopped"), trackerLog());
    }

    /** What the trackers logged: "started" or "stopped", in order. */
    private static List<String> trackerLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoatTracker")) {
            if (item.msg.contains("started tracking")) {
                lines.add("started");
            } else if (item.msg.contains("stopped tracking")) {
                lines.add("stopped");
            }
        }
        return lines;
    }

    @Test
    public void trackingSwitchedOffHandsOutTrackersThatTrackNothing() {
        // With the "off" config, the video tracker refuses to track, and the native display
        // tracker returned is not a BaseTracker.
        RemoteConfigHolder.getInstance().setConfig("{\"sa\":\"off\"}");
        ReactiveVideoTracker tracker = (ReactiveVideoTracker) MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin("partnerkey"));
        assertFalse(tracker.trackVideoAd(Collections.<String, String>emptyMap(), 15000, adView));
        assertFalse(MoatFactory.create().createNativeDisplayTracker(adView, Collections.<String, String>emptyMap()) instanceof BaseTracker);
    }

    /** A player that stays where the test puts it. */
    private static class FixedPlayerTracker extends PlayerTracker<Object> {
        int position;
        int length;

        FixedPlayerTracker() {
            super("player");
        }

        @Override
        protected Integer getPosition() {
            return position;
        }

        @Override
        protected boolean isPlaying() {
            return true;
        }

        @Override
        protected Integer getDuration() {
            return length;
        }
    }

    @Test
    public void completeFarFromTheEndIsSentAsStopped() throws Exception {
        // The player sits at 3000 ms of a 15000 ms ad when complete is called, well short of the
        // end.
        FixedPlayerTracker tracker = new FixedPlayerTracker();
        tracker.position = 3000;
        tracker.length = 15000;
        tracker.track(Collections.<String, String>emptyMap(), new Object(), adView);

        // The first poll must return true, and afterwards AdVideoStart is the first event sent.
        assertTrue(tracker.poll());
        tracker.complete();

        // An early complete is sent as AdStopped, and its playHead is 3000, the position at that
        // moment, not the duration.
        assertEquals(List.of("AdVideoStart", "AdStopped"), types(tracker));
        assertEquals(3000, tracker.getSentEvents().get(1).getInt("playHead"));
    }
}
