/*
 * Holds a rectangle read from a JSON object's x, y, width and height fields, where any missing
 * field stays 0. For example, {"x":10,"width":50} gives left 10, top 0, width 50 and height 0.
 */
package com.elderix.sdk.model.property;

import org.json.JSONObject;

public class Bounds {
    private int left = 0;
    private int top = 0;
    private int width = 0;
    private int height = 0;

    /**
     * Package-private, so only parsing code in this package creates instances.
     */
    static Bounds parse(JSONObject bounds) {
        Bounds parsed = new Bounds();

        parsed.left = bounds.optInt("x", 0);
        parsed.top = bounds.optInt("y", 0);
        parsed.width = bounds.optInt("width", 0);
        parsed.height = bounds.optInt("height", 0);

        return parsed;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
