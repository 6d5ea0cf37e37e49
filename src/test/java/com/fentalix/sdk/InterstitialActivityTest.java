/*
 * Robolectric test of the interstitial flow, in two halves. First, a real load with no ad server
 * must report ERROR_NO_FILL to the listener, and show must then start nothing. Second, the test
 * fills InterstitialAdHolder's static fields by hand with a loader and a CloseableAdView.
 * InterstitialActivity reads them when built, places the view, marks the entity as submitted, and
 * on the close child finishes, calls onAdClosed and marks the entity as closed.
 */
package com.fentalix.sdk;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fentalix's interstitial screen shows the held ad, reports it shown, and closes on its button. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    @Test
    public void showsTheHeldAdAndClosesOnItsButton() {
        Application app = RuntimeEnvironment.getApplication();
        // Single-element arrays let the anonymous listener store results that the test reads
        // later, because captured locals must be effectively final.
        final ADError[] error = new ADError[1];
        final boolean[] closed = new boolean[1];
        InterstitialAd ad = new InterstitialAd(app, "unit-1");
        InterstitialAdLoader loader = new InterstitialAdLoader(app, "unit-1");
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onError(ADError e) {
                error[0] = e;
            }

            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        };
        // With no ad server the SDK's load ends in no fill, and show has nothing to open.
        ad.setInterstitialAdListener(listener);
        ad.loadAd();
        // The failed load reports on the main looper, so it must be idled before error[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADError.ERROR_NO_FILL, error[0].errorCode);
        // After a failed load, show starts no activity.
        ad.show();
        assertNull(shadowOf(app).getNextStartedActivity());

        SubmitAdEntity entity = new SubmitAdEntity();
        CloseableAdView adView = new CloseableAdView(app, entity);
        loader.setInterstitialAdListener(listener);
        // InterstitialAdHolder.currentAd and InterstitialAdHolder.adView are static and are read
        // when the activity is created, so they must be set before it is built.
        InterstitialAdHolder.currentAd = loader;
        InterstitialAdHolder.adView = adView;
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();

        // The ad view's grandparent is the content view, so the activity adds it inside one
        // wrapping container.
        assertSame(activity.findViewById(android.R.id.content), ((ViewGroup) adView.getParent()).getParent());
        assertTrue(entity.hasSubmit);
        ((ViewGroup) adView).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(closed[0]);
        assertTrue(entity.hasClose);
    }
}
