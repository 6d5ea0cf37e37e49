/*
 * Stand-in for the jiubang process daemon (not the real library): it keeps no process alive and
 * counts nothing; a foreground request starts the given assist service in the plain way, and the
 * daemon's statistics are written to the log.
 */
package com.jiubang.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

public class DaemonClient {
    private static final DaemonClient sInstance = new DaemonClient();

    public static DaemonClient getInstance() {
        return sInstance;
    }

    public void setForgroundService(Service service, Class<? extends NotificationAssistService> assist) {
        service.startService(new Intent(service, assist));
    }

    /** caller: the service or receiver the daemon woke. */
    public void statisticsDaemonEffect(Object caller, Intent intent) {
        Log.i("DaemonClient", caller.getClass().getSimpleName() + " woken by "
                + (intent == null ? null : intent.getAction()));
    }
}
