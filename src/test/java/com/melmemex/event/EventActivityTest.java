/*
 * Follows the home screen's background into the event list, then on to an event's web page and to
 * the contest. It reuses HomeEntriesTest.startedHome for a started home and
 * PerfectActivityTest.press for taps. It retries those taps inside waitFor, because the background
 * and the join button do nothing until their images have come. The first of the two listed events
 * opens EventWebViewActivity for a result and raises its view count by one; the second starts the
 * contest's home.
 */
package com.melmemex.event;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvemex.facecam.HomeEntriesTest;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.PerfectActivityTest;
import com.evvemex.facecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * Checks done once before any idle, then up to 200 more times with a main-looper idle and a 50
     * ms sleep before each check, about 10 seconds in all, and asserts the last answer.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ok = done.call();
        }
        assertTrue(ok);
    }

    /**
     * The home background leads to the event list from the server; joining an event opens its page
     * and counts the click, and the contest's event opens the contest.
     */
    @Test
    public void homeBackgroundLeadsToTheEventsAndAnEventOpensItsPage() throws Exception {
        final PerfectActivity home = HomeEntriesTest.startedHome();
        // the background leads on once its picture has come
        waitFor(() -> {
            // The press sits inside the condition so it is repeated on every try until a start is
            // recorded.
            PerfectActivityTest.press(home.findViewById(R.id.iv_mainact_mainbg));
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        final EventActivity events = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) events.findViewById(R.id.recyclerview_event_activity);
        // Exactly two events must be bound, because the first and second rows are both used below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows, which
        // getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        final View item = list.getChildAt(0);
        assertEquals("Spring selfie week", ((TextView) item.findViewById(R.id.event_title)).getText().toString());
        final TextView views = (TextView) item.findViewById(R.id.event_view_count);
        // The count shown before joining is kept so the later wait can look for one more, for
        // example 12 becoming 13.
        final int clicks = Integer.parseInt(views.getText().toString());
        // the join button works once the event's cover has come
        waitFor(() -> {
            item.findViewById(R.id.event_action_relativelayout).performClick();
            return shadowOf(events).peekNextStartedActivityForResult() != null;
        });

        // The event page is started for a result and gets its address in the EXTRA_KEY_WEB_URL
        // extra.
        Intent page = shadowOf(events).getNextStartedActivityForResult().intent;
        assertEquals(EventWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://eventhost.example/spring.html", page.getStringExtra(EventWebViewActivity.EXTRA_KEY_WEB_URL));
        // The row's count changes only after the click has been counted, so it is polled rather
        // than read at once.
        waitFor(() -> String.valueOf(clicks + 1).equals(views.getText().toString()));

        // the event page, with the app's JavaScript interface
        EventWebViewActivity web = Robolectric.buildActivity(EventWebViewActivity.class, page).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.model_search_web_view);
        assertEquals("http://eventhost.example/spring.html", shadowOf(webView).getLastLoadedUrl());
        // The interface registered under the name Android is taken from the WebView's shadow and
        // called the way page script would call it.
        BaseWebAppInterface android = (BaseWebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        android.showToast("See you at the camera");
        // The looper is idled so any work the call posted runs before the latest toast's text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("See you at the camera", ShadowToast.getTextOfLatestToast());

        // the contest, whose home button gives way to the social one, opens from its event
        shadowOf(events).clearNextStartedActivities();
        // With earlier starts cleared, the second row's button is retried until a start is
        // recorded, which names the contest's HomePageActivity by class name.
        waitFor(() -> {
            list.getChildAt(1).findViewById(R.id.event_action_relativelayout).performClick();
            return shadowOf(events).peekNextStartedActivity() != null;
        });
        assertEquals("com.melmemex.beautycontest.HomePageActivity",
                shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }
}
