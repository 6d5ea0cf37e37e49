/*
 * Parses one unit record and keeps the input object as raw. A missing or mistyped provider_id,
 * unit_id, weights or props makes parse log the error and return null.
 */
package com.elderix.sdk.config2;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Unit {
    public int providerId;
    public int unitId;
    public JSONArray weights;
    public JSONObject props;
    public JSONObject raw;

    public static Unit parse(JSONObject in) {
        Unit unit = null;
        try {
            unit = new Unit();
            unit.raw = in;
            unit.providerId = in.getInt("provider_id");
            unit.unitId = in.getInt("unit_id");
            unit.weights = in.getJSONArray("weights");
            unit.props = in.getJSONObject("props");
        } catch (Exception e) {
            Logger.logException(e);
            unit = null;
        }
        return unit;
    }
}
