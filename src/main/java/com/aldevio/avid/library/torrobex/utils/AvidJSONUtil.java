/*
 * Helps with publishing view state. One method wraps a state with its timestamp; the other decides
 * whether a new state differs from the last one published.
 */
package com.aldevio.avid.library.torrobex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view-state tree that is published, and the comparison of two states.
 */
public class AvidJSONUtil {

    public static JSONObject getTreeJSONObject(JSONObject state, double timestamp) {
        JSONObject tree = new JSONObject();
        try {
            tree.put("timestamp", timestamp);
            // Also skipped when the timestamp put throws, so in that case the tree comes back with
            // neither key.
            tree.put("rootView", state);
        } catch (JSONException e) {
            // put only throws for a non-finite number; the timestamp is left out then
        }
        return tree;
    }

    public static boolean equalStates(JSONObject state, JSONObject previousState) {
        if (state == null || previousState == null) {
            // Two nulls count as equal; exactly one null counts as different.
            return state == previousState;
        }
        // Compares serialized text, so states match only when their JSON strings are identical.
        return state.toString().equals(previousState.toString());
    }
}
