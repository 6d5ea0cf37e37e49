/*
 * Receives named events, either bare or with a string parameter map.
 */
package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

public interface IOnEventListener {

    void onEvent(Context context, String event);

    void onEvent(Context context, String event, Map<String, String> params);
}
