/*
 * Parses one provider record. Every field is required, and a missing or mistyped field makes parse
 * log the error and return null. props is the object held inside the input JSON, and parse writes
 * provider_id and name into it, so props alone identifies the provider.
 */
package com.elderix.sdk.config2;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class Provider {
    public int providerId;
    public String url;
    public String type;
    public String name;
    public long updatedTime;
    public JSONObject props;

    public static Provider parse(JSONObject in) {
        Provider prvd = null;
        try {
            prvd = new Provider();
            prvd.providerId = in.getInt("provider_id");
            prvd.url = in.getString("url");
            prvd.updatedTime = in.getLong("updated_time");
            prvd.type = in.getString("type");
            prvd.name = in.getString("name");
            prvd.props = in.getJSONObject("props");
            prvd.props.put("provider_id", prvd.providerId);
            prvd.props.put("name", prvd.name);
        } catch (Exception e) {
            Logger.logException(e);
            prvd = null;
        }
        return prvd;
    }

    public boolean isAdProvider() {
        // Only the exact, case-sensitive types ADTAG and ADSDK count, and a null type gives false.
        return type != null && (type.equals("ADTAG") || type.equals("ADSDK"));
    }

    /**
     * Private, so parse is the only way to create a provider.
     */
    private Provider() {
    }
}
