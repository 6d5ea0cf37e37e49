/*
 * Starts the app through AppStart.startWithSdk, waits for nothing further, and checks that the
 * config is ready for the returned activity. It then reads the settings of the instance
 * getInstance gives for that activity and checks each applied value: config id, ad list expiry,
 * the home placement's preload limit, the campaign that home_interstitial maps to, the geo id and
 * the targeting tags.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.playback.I2WApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start initialises the SDK, which fetches its geo info, serving config and
 * placement hierarchy from its (https) config servers and applies them.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void appStartFetchesAndAppliesConfig() throws Exception {
        Activity activity = AppStart.startWithSdk();
        assertTrue(I2WAPI.isConfigReady(activity));
        I2WApi api = I2WApi.getInstance(activity);
        AdContext settings = api.getSettings();
        assertEquals("standin-1", settings.getAdConfig().getConfigId());
        assertEquals(120000L, settings.getAdConfig().getAdListExpiry());
        assertEquals(2, settings.getMaxPreload("home"));
        assertEquals("home", api.getAdCampaign("home_interstitial").getName());
        assertEquals(840, settings.getGeoId());
        // The targeting list's text is the failure message, so a failing run shows which tags were
        // applied.
        assertTrue(settings.getTargeting().toString(), settings.getTargeting().contains("geo_us"));
    }
}
