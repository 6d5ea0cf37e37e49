/*
 * Checks analytics calls through the messages they write to Robolectric's shadow log. logged
 * collects the messages under one tag, and each test asserts on the lines the MobclickAgent and
 * GoogleAnalytics tags received. Robolectric resets ShadowLog between tests, so the counts start
 * at zero in each one. OnEventChangedOnCreate2OnResume and FilterRandomOnEvent hold events back,
 * and their tests check both when the events are logged and that they are logged only once.
 */
package com.melmemex.stat;

import android.content.Context;

import com.melmemex.onevent.FilterRandomOnEvent;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_15;
import com.melmemex.onevent.OnEvent_2_30;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events sent through the OnEvent classes reach the analytics stand-ins through StatApi. */
@RunWith(RobolectricTestRunner.class)
public class StatApiTest {

    /**
     * Returns the messages in the order they were logged, or an empty list if the tag never
     * appeared.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void eventsReachUmengAndGoogleAnalytics() {
        Context context = RuntimeEnvironment.getApplication();
        // Only this test calls init, and only this test expects a GoogleAnalytics line.
        StatApi.init(context);
        OnEvent_2_15.onEventMainAct(context, "home_oncreate");
        OnEvent_2_30.onEventWithArgs(context, "challengeActivity_share_click", "share_name", "facebook");

        assertTrue(logged("MobclickAgent").contains("onEvent home_oncreate"));
        // Extra arguments appear as a map in braces after the event name.
        assertTrue(logged("MobclickAgent").contains("onEvent challengeActivity_share_click {share_name=facebook}"));
        assertTrue(logged("GoogleAnalytics").contains("UA-XXXXXXXX-X hit {category=home_oncreate}"));
    }

    /** Events noted while a screen is created go out once, at the next resume. */
    @Test
    public void onCreateEventsAreSentOnceOnResume() {
        Context context = RuntimeEnvironment.getApplication();
        OnEventChangedOnCreate2OnResume.onEvent("ad_homepage_pv", "ad_network_state", "on");
        // Nothing is logged when the event is noted; it is held until onResume.
        assertEquals(0, logged("MobclickAgent").size());
        OnEventChangedOnCreate2OnResume.onResume(context);
        // The second resume must log nothing more, so the held events are dropped once sent.
        OnEventChangedOnCreate2OnResume.onResume(context);
        assertEquals(1, logged("MobclickAgent").size());
        assertEquals("onEvent ad_homepage_pv {ad_network_state=on}", logged("MobclickAgent").get(0));
    }

    /** The random filter taps in a row are reported as one count, and counting starts again. */
    @Test
    public void randomFilterTapsAreCountedUntilAnotherButton() {
        Context context = RuntimeEnvironment.getApplication();
        FilterRandomOnEvent event = new FilterRandomOnEvent();
        event.onClickRandomButton();
        event.onClickRandomButton();
        event.onClickRandomButton();
        // Three taps give times=3; the next call finds the count reset and logs nothing.
        event.onClickOtherButtonOrPause(context);
        event.onClickOtherButtonOrPause(context);
        assertEquals(1, logged("MobclickAgent").size());
        assertEquals("onEvent camera_filter_random_times {times=3}", logged("MobclickAgent").get(0));
    }
}
