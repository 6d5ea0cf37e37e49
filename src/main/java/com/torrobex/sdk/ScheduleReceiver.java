/*
 * Handles its broadcast by telling the engine, looked up by the application context, to fetch in
 * the background. The intent's contents are never read.
 */
package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elderix.sdk.playback.I2WApi;

/** The background-fetch alarm: lets the SDK fetch ads ahead while the app is in the background. */
public class ScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        I2WApi.getInstance(context.getApplicationContext()).fetchInBackground();
    }
}
