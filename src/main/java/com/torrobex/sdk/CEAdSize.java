/*
 * Represents a requested ad size whose width and height are either pixel values or the FULL and
 * AUTO markers. The constructor rejects any value below AUTO by zeroing both dimensions. It keeps
 * the application context so that screen size can be read later. The getters resolve FULL to the
 * current screen dimension, and the isFull checks also count an explicit size that reaches the
 * screen edge.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.util.TypedValue;

import com.elderix.sdk.util.Logger;

public class CEAdSize {
    /**
     * Markers stored in place of real sizes; any value below AUTO (-2) is invalid.
     */
    public static final int FULL = -1;
    public static final int AUTO = -2;

    public static final String WIDTH = "ceadsize_width";
    public static final String HEIGHT = "ceadsize_height";

    /**
     * May be null. In that case FULL resolves to 0 and explicit sizes never count as full.
     */
    private final Context context;
    private final int width;
    private final int height;

    public static CEAdSize getSmartFullWidth(Context context) {
        return new CEAdSize(context, FULL, AUTO);
    }

    public static CEAdSize getSmartAuto(Context context) {
        return new CEAdSize(context, AUTO, AUTO);
    }

    public static float dpToPixel(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public CEAdSize(Context context, int width, int height) {
        // Example: width -3 logs a message and yields a 0x0 size. Height is checked only when
        // width is valid, and either failure zeroes both dimensions.
        if (width < AUTO) {
            Logger.v(this.getClass().getSimpleName(), "Invalid width for Size: %s", width);
            this.width = 0;
            this.height = 0;
        } else if (height < AUTO) {
            Logger.v(this.getClass().getSimpleName(), "Invalid height for Size: %s", height);
            this.width = 0;
            this.height = 0;
        } else {
            this.width = width;
            this.height = height;
        }

        // Only the application context is kept, so an activity passed in is not retained by this
        // object.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
    }

    /**
     * Compares only the stored width and height, so FULL equals FULL whatever the context or
     * screen.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o != this) {
            if (!(o instanceof CEAdSize)) {
                return false;
            }

            CEAdSize s = (CEAdSize) o;
            result = this.width == s.width && this.height == s.height;
        }
        return result;
    }

    public int getHeight() {
        // FULL is resolved to the screen height at call time, while AUTO is returned unchanged as
        // -2.
        return height == FULL ? screenHeight() : height;
    }

    public int getWidth() {
        return width == FULL ? screenWidth() : width;
    }

    public boolean isAutoHeight() {
        return height == AUTO;
    }

    public boolean isAutoWidth() {
        return width == AUTO;
    }

    public boolean isFullWidth() {
        // An explicit width counts as full once it reaches the screen width, for example 1080 on a
        // 1080-pixel-wide screen. AUTO and 0 never count.
        return width == FULL || (context != null && width > 0 && width >= screenWidth());
    }

    public boolean isFullHeight() {
        return height == FULL || (context != null && height > 0 && height >= screenHeight());
    }

    /**
     * Read from the display metrics on each call instead of being cached.
     */
    private int screenWidth() {
        if (context != null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return 0;
    }


    private int screenHeight() {
        if (context != null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }
}
