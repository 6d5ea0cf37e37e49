/*
 * Card callbacks add a load result that carries the ad view and its configuration JSON.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public interface CECustomEventCardListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject adConfig);
}
