/*
 * Holds an inline text value read from the required "text" field. fromJson ignores its timestamp,
 * records an update time of 0, and returns null after logging when "text" is absent.
 */
package com.elderix.sdk.model.ad;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class TextAsset extends Asset {
    private String text = null;

    private TextAsset(String key, String text, long updatedTime) {
        super(AssetType.TEXT, key, updatedTime, null);
        this.text = text;
    }

    public static TextAsset fromJson(int timestamp, String key, JSONObject json) {
        TextAsset asset = null;
        try {
            String text = json.getString("text");
            asset = new TextAsset(key, text, 0);
        } catch (Exception e) {
            Logger.logException(e);
            asset = null;
        }
        return asset;
    }

    public String getText() {
        return this.text;
    }
}
