package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.playback.I2WApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app's start initialises the SDK, which takes and applies the config it fetched. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initAppliesFetchedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted at install on a device, as a normal permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        I2WAPI.init(activity, false, false);
        I2WApi api = I2WApi.getInstance(activity.getApplicationContext());
        // The SDK checks its integration and starts its engine on a thread of its own.
        for (int i = 0; i < 100 && !api.isInitialized(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isInitialized());
        assertFalse(I2WAPI.isConfigReady(activity));

        // What the config server answers for the serving config and the placement hierarchy.
        AdContext settings = api.getSettings();
        assertTrue(settings.parseAdServingConfig(new JSONObject(
                "{\"serving\":true,\"config_id\":\"c1\",\"ad_list_expiry\":120000,"
                        + "\"placement_settings\":{\"home\":{\"max_preload\":2}}}")));
        assertTrue(settings.parsePlacementHierarchy(new JSONObject(
                "{\"updated_time\":1,\"groups\":[{\"name\":\"home\",\"type\":\"SPLASH\","
                        + "\"placements\":[\"home_interstitial\"]}]}")));

        assertTrue(I2WAPI.isConfigReady(activity));
        assertEquals(120000L, settings.getAdConfig().getAdListExpiry());
        assertNotNull(api.getAdCampaign("home_interstitial"));
        assertEquals("home", api.getAdCampaign("home_interstitial").getName());
        assertEquals(2, settings.k("home"));
    }
}
