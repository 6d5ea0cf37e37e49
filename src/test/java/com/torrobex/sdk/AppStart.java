/*
 * Shared setup for the SDK tests. It starts the server, grants INTERNET to the application, saves
 * the torrobex status as on and registers the SDK's lifecycle callbacks. Only then does it build a
 * plain activity, so the callbacks see it being created. It then polls, running the main looper
 * and sleeping 50 ms up to 300 times (about 15 seconds), until the config is ready and the I2WApi
 * instance reports it is fully loaded. It returns the activity even on timeout, so callers check
 * the outcome themselves.
 */
package com.torrobex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cydelor.ad.SdkInitializer;
import com.cydelor.ad.utils.CommonUtil;
import com.elderix.sdk.playback.I2WApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The SDK's start as the app makes it: the ad layer saved on an earlier run that the torrobex
 * channel is on, so the app's start hands each created activity to the SDK, which then fetches
 * its config, ad source and ad list (through the mediation script) from the stand-in servers.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the app's first activity and waits until the SDK has applied its config and loaded its ad list. */
    public static Activity startWithSdk() throws InterruptedException {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a device, as a normal permission.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Saved before the activity is built, since that creation is what the registered callbacks
        // react to.
        CommonUtil.saveTorrobexStatus(app, true);
        SdkInitializer.initActivityLifecycleCallbacks(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        I2WApi api = I2WApi.getInstance(activity);
        for (int i = 0; i < 300 && !(I2WAPI.isConfigReady(activity) && api.isFullyLoaded()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }
}
