/*
 * Turns raw orientation-sensor degrees into one of four quadrants, given the previous rounded
 * result, so the answer does not flicker while the device is held near a 45-degree boundary.
 */
package com.melmemex.util;

import android.view.OrientationEventListener;

public class CommentUtils {
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** Rounds a sensor orientation to 0/90/180/270, keeping the current one near the boundaries. */
    public static int roundOrientation(int orientation, int orientationHistory) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // An unknown reading keeps the last quadrant.
            return orientationHistory;
        }
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Takes the shorter way round the circle, so 350 against 0 counts as 10 degrees.
            dist = Math.min(dist, 360 - dist);
            // The quadrant changes only at 50 degrees or more away. From a history of 0, a reading
            // of 48 stays 0, while 50 becomes (95/90*90) = 90.
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
