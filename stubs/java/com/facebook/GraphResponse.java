/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * the answer to a graph request: the JSON object of the signed-in user's data, or null with an
 * error when the token is not the signed-in account's.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mObject;
    private final String mError;

    GraphResponse(JSONObject object, String error) {
        mObject = object;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }

    /**
     * A String here, where the SDK's getError gives a FacebookRequestError.
     */
    public String getError() {
        return mError;
    }
}
