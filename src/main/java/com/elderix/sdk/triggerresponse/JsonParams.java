/*
 * Keeps a parsed JSON object together with its source text. Lookups tolerate an absent or cleared
 * object, returning false or null.
 */
package com.elderix.sdk.triggerresponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {

    private JSONObject json = null;
    private String rawJson = null;

    /**
     * Returns null for null input and throws JSONException for text that is not a JSON object.
     */
    public static JsonParams parse(String json) throws JSONException {
        JsonParams jsonParams = null;
        if (json != null) {
            jsonParams = new JsonParams();
            jsonParams.rawJson = json;
            jsonParams.json = new JSONObject(jsonParams.rawJson);
        }

        return jsonParams;
    }

    public boolean has(String key) {
        return json != null && json.has(key);
    }

    public String getString(String key) {
        // A missing key gives an empty string, and a non-string value comes back as its string
        // form.
        return json != null ? json.optString(key) : null;
    }

    public JSONArray getJsonArray(String key) {
        return json != null ? json.optJSONArray(key) : null;
    }

    public void clear() {
        this.rawJson = null;
        this.json = null;
    }

    @Override
    public String toString() {
        return this.rawJson != null ? this.rawJson : "";
    }

}
