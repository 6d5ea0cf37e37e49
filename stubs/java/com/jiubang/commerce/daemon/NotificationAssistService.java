/*
 * Stand-in for the jiubang daemon's notification assist service (not the real library): a plain
 * service that stops itself once started.
 */
package com.jiubang.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationAssistService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
