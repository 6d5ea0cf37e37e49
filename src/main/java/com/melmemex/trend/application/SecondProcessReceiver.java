/*
 * Broadcast receiver that accepts any broadcast it is sent and leaves both the context and the
 * intent unused.
 */
package com.melmemex.trend.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SecondProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {}
}
