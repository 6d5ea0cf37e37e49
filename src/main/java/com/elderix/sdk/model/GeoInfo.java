/*
 * Parses a location record from JSON, exposing its fields only through getters. fromJson is the
 * only place the fields are set.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoInfo {

    private String geoGroup = null;
    private int geoId = -321;
    private String ip = null;
    private String ipv6 = null;
    private List<String> tags = new ArrayList<String>();
    private long serverTime = -1;

    public static GeoInfo fromJson(JSONObject json) {
        GeoInfo geoInfo = null;
        try {
            geoInfo = new GeoInfo();

            // geo_group is required. A missing value throws, and an empty or literal "null" string
            // rejects the record.
            geoInfo.geoGroup = json.getString("geo_group");
            if ((geoInfo.geoGroup.isEmpty() || geoInfo.geoGroup.equalsIgnoreCase("null"))) {
                return null;
            }

            // geo_id is required. A missing or non-integer value throws and is logged, and null is
            // returned.
            geoInfo.geoId = json.getInt("geo_id");
            // When the server sends no server_time, the device's current clock time is used.
            geoInfo.serverTime = json.optLong("server_time", System.currentTimeMillis());
            // Passing null as the fallback leaves ip and ipv6 null when they are absent.
            geoInfo.ip = json.optString("ip", null);
            geoInfo.ipv6 = json.optString("ipv6", null);

            // tags is optional; without it the list stays empty. The getter returns the list
            // itself, not a copy.
            JSONArray jTags = json.optJSONArray("tags");
            if (jTags != null) {
                for (int i = 0; i < jTags.length(); ++i) {
                    geoInfo.tags.add(jTags.optString(i));
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        return geoInfo;
    }

    public String getGeoGroup() {
        return geoGroup;
    }

    public int getGeoId() {
        return geoId;
    }

    public String getIp() {
        return ip;
    }

    public String getIpv6() {
        return ipv6;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getServerTime() {
        return serverTime;
    }
}
