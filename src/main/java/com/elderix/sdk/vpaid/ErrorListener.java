/*
 * Callback that receives a player's failure as a parsed JSON envelope.
 */
package com.elderix.sdk.vpaid;

import org.json.JSONObject;

public interface ErrorListener {
    boolean handleError(VideoPlayer2 mp, JSONObject envelope);
}
