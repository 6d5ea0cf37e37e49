/*
 * Runs as a started service that only logs on each start and refuses binding by returning null.
 */
package com.fentalix.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service; ADSDK.init starts it and the app stops it when the channel is
 * switched off. It binds to nothing and stays until stopped.
 */
public class HelperService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("HelperService started");
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent if no start is pending.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
