/*
 * Broadcast receiver that forwards every intent it receives, along with itself, to the
 * statisticsDaemonEffect call on the shared DaemonClient instance and does nothing else.
 */
package com.melmemex.trend.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jiubang.commerce.daemon.DaemonClient;

public class PersistentProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonClient.getInstance().statisticsDaemonEffect(this, intent);
    }
}
