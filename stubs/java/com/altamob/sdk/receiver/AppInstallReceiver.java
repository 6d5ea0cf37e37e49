/*
 * Stand-in for the Altamob SDK's install receiver (not the real SDK): it serves no ads, so there
 * is no install to attribute and a package added or removed is only noted.
 */
package com.altamob.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AppInstallReceiver", "package change: " + intent.getAction() + " " + intent.getData());
    }
}
