package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.elderix.sdk.playback.I2WApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 3: a native ad loads through the SDK; with no ad to serve it reports the error and binds nothing. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void loadWithoutAdReportsErrorAndHasNoTexts() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        I2WAPI.init(host, false, false);
        I2WApi api = I2WApi.getInstance(host.getApplicationContext());
        for (int i = 0; i < 100 && !api.isInitialized(); i++) {
            Thread.sleep(50);
        }

        final List<String> events = new ArrayList<>();
        NativeAd ad = new NativeAd(host, "home_native");
        ad.setAdListener(new AdListener() {
            public void onError(Ad a, AdError error) { events.add("error"); }
            public void onAdLoaded(Ad a) { events.add("loaded"); }
            public void onAdClicked(Ad a) { }
            public void onAdImpression(Ad a) { }
            public void onAdMute(Ad a) { }
            public void onAdUnmute(Ad a) { }
            public void onVideoStart(Ad a) { }
            public void onVideoProgress(Ad a, int progress, int total) { }
            public void onVideoEnd(Ad a) { }
        });
        ad.loadAd(0);
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("[error]", events.toString());
        assertNull(ad.getAdTitle());
        assertNull(ad.getAdIcon());
    }
}
