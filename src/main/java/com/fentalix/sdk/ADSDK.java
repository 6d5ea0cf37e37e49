/*
 * Keeps one process-wide SDK instance bound to the application context and starts the helper
 * service when init is called.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.content.Intent;

/** Process-wide entry of the SDK; init starts its helper service. */
public class ADSDK {
    private static ADSDK sInstance;
    private final Context context;

    private ADSDK(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads can't both create the instance; later calls ignore their context
     * argument and return the first instance.
     */
    public static synchronized ADSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADSDK(context.getApplicationContext());
        }
        return sInstance;
    }

    public void init() {
        Logger.debug("ADSDK init");
        context.startService(new Intent(context, HelperService.class));
    }
}
