package com.ixdenor.analytics.mobile.iwow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoatTrackingTest {
    private Application application;
    private View adView;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        adView = new View(application);
        MoatOptions options = new MoatOptions();
        MoatAnalytics.a().a(options, application);
        MoatAnalytics.a().a("partnerkey");
    }

    @After
    public void tearDown() {
        u_2.d().a(null);
    }

    private static List<String> types(BaseTracker<?> tracker) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject event : tracker.getSentEvents()) {
            types.add(event.getString("type"));
        }
        return types;
    }

    @Test
    public void videoTrackerStartsAndStopsWithTheAd() throws Exception {
        u_2.d().a("{\"sa\":\"on\"}");
        ReactiveVideoTracker tracker = (ReactiveVideoTracker) MoatFactory.a().a(new ReactiveVideoTrackerPlugin("partnerkey"));
        Map<String, String> adIds = Collections.singletonMap("moatClientLevel1", "campaign");

        assertTrue(tracker.a(adIds, 15000, adView));
        tracker.a(new MoatAdEvent(MoatAdEventType.AD_EVT_START, 0));
        tracker.a(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, 15000));
        tracker.a(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, 15000));

        w video = (w) tracker;
        assertTrue(video.isStopped());
        assertEquals(List.of("AdVideoStart", "AdVideoComplete"), types(video));
    }

    @Test
    public void trackingSwitchedOffHandsOutTrackersThatTrackNothing() {
        u_2.d().a("{\"sa\":\"off\"}");
        ReactiveVideoTracker tracker = (ReactiveVideoTracker) MoatFactory.a().a(new ReactiveVideoTrackerPlugin("partnerkey"));
        assertFalse(tracker.a(Collections.<String, String>emptyMap(), 15000, adView));
        assertFalse(MoatFactory.a().a(adView, Collections.<String, String>emptyMap()) instanceof BaseTracker);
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
        FixedPlayerTracker tracker = new FixedPlayerTracker();
        tracker.position = 3000;
        tracker.length = 15000;
        tracker.track(Collections.<String, String>emptyMap(), new Object(), adView);

        assertTrue(tracker.poll());
        tracker.complete();

        assertEquals(List.of("AdVideoStart", "AdStopped"), types(tracker));
        assertEquals(3000, tracker.getSentEvents().get(1).getInt("playHead"));
    }
}
