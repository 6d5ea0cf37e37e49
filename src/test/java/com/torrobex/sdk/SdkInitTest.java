package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.layout.ConfigUpdater;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.playback.I2WApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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
        assertTrue(settings.getTargeting().toString(), settings.getTargeting().contains("geo_us"));
    }

    /**
     * Once the config is applied, an update finds nothing to fetch and ends; its timeout, which
     * announces the end again every 30 s while an update runs, is no longer pending.
     */
    @Test
    public void updateWithNothingToFetchLeavesNoTimeoutPending() throws Exception {
        Activity activity = AppStart.startWithSdk();
        I2WApi api = I2WApi.getInstance(activity);
        Field hubField = I2WApi.class.getDeclaredField("adManager");
        hubField.setAccessible(true);
        EventHub hub = (EventHub) hubField.get(api);
        AdContext settings = api.getSettings();
        // The start's second, forced update has fetched the config again.
        for (int i = 0; i < 100 && (settings.isForceUpdatePending() || settings.needsGeoInfoUpdate()
                || settings.needsAdServingConfigUpdate() || settings.needsPlacementHierarchyUpdate()); i++) {
            Thread.sleep(50);
        }
        ConfigUpdater updater = new ConfigUpdater(settings, null);
        updater.setContext(hub);

        updater.startUpdate();
        assertFalse(updater.isUpdating());
        Field timeout = ConfigUpdater.class.getDeclaredField("timeoutRunnable");
        timeout.setAccessible(true);
        assertFalse(hub.getMessageHandler().hasCallbacks((Runnable) timeout.get(updater)));
    }
}
