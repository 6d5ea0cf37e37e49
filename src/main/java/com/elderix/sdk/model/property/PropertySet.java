/*
 * Parses a JSON object of named ad properties into a sparse array keyed by PropertyKey ordinals.
 * ENGAGE_AREA becomes Bounds and SHUFFLE becomes a Boolean. Every other key, including unknown
 * names mapped to INVALID, must hold a number and is stored as a double.
 */
package com.elderix.sdk.model.property;

import android.util.SparseArray;

import com.elderix.sdk.util.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class PropertySet extends SparseArray<Object>{
    public static PropertySet parse(JSONObject property) {
        PropertySet propertySet;

        try {
            propertySet = new PropertySet();

            Iterator i = property.keys();
            while (i.hasNext()) {
                String name = (String)i.next();

                PropertyKey key = PropertyKey.parse(name);

                if (key == PropertyKey.ENGAGE_AREA) {
                    propertySet.put(key, Bounds.parse(property.getJSONObject(name)));
                }
                else if (key == PropertyKey.SHUFFLE) {
                    propertySet.put(key, property.getBoolean(name));
                }
                else {
                    propertySet.put(key, property.getDouble(name));
                }
            }
        }
        catch (Exception e) {
            Logger.logException(e);
            // If any value fails to parse, the whole set is discarded and the caller gets null,
            // never a partial set.
            propertySet = null;
        }

        return propertySet;
    }

    private void put(PropertyKey key, Object value) {
        put(key.ordinal(), value);
    }

    public boolean contains(PropertyKey key) {
        return get(key.ordinal()) != null;
    }

    public double getDouble(PropertyKey key) {
        Object value = get(key.ordinal());
        // Returns 0 for a missing key and for keys stored as non-Double values, such as SHUFFLE's
        // Boolean or ENGAGE_AREA's Bounds.
        return value != null && value instanceof Double ? (Double)value : 0;
    }

    public Bounds getEngageArea() {
        Object value = get(PropertyKey.ENGAGE_AREA.ordinal());
        return value != null ? (Bounds)value : null;
    }
}
