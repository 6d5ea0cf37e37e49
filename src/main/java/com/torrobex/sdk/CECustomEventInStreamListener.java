/*
 * The in-stream load callback delivers the ad view together with its configuration JSON.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public interface CECustomEventInStreamListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject adConfig);
}
