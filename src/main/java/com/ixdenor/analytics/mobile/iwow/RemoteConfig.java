/*
 * Turns a remote JSON string into tracking settings: on or off, debug and full modes, and a
 * polling interval. The constructor parses once and the getters only read the results, so a null
 * string or a JSON error leaves tracking off with the 200 ms default interval.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Parses the remote configuration JSON: "sa" (switch), "ob" (SDK levels on which it stays off)
and "in" (interval, 100 to 1000).
*/
class RemoteConfig {

    private boolean enabled = false;
    private boolean debugEnabled = false;
    private boolean fullEnabled = false;
    private int interval = 200;

    public RemoteConfig(final String configString) {
        parse(configString);
    }

    private void parse(final String configString) {
        if (configString != null) {
            try {
                JSONObject json = new JSONObject(configString);
                String sa = json.getString("sa");
                // Either fixed string counts as on, and the second one also forces debug mode.
                boolean dbg = sa.equals("c1563b9e3455ab752ec824d228e49b4ef7f10827");
                boolean full = sa.equals("8f1d08a2d6496191a5ebae8f0590f513e2619489");
                if (sa.equals("on") || dbg || full) {
                    // Tracking is enabled only when isOsAllowed returns false, which means SDK
                    // levels from Jelly Bean up that are not listed in "ob".
                    if (!isOsAllowed(json)) {
                        enabled = true;
                        debugEnabled = dbg;
                        fullEnabled = full;
                        if (fullEnabled) {
                            debugEnabled = true;
                        }
                    }
                }

                // The interval is read even when the switch is off; a value outside 100 to 1000,
                // such as 50, keeps the default of 200.
                if (json.has("in")) {
                    int val = json.getInt("in");
                    if (val >= 100 && val <= 1000) {
                        interval = val;
                    }
                }
            } catch (Exception e) {
                enabled = false;
                debugEnabled = false;
                interval = 200;
            }
        }
    }

    /**
     * Returns true below Jelly Bean or when the SDK level is listed in "ob"; an error while
     * reading "ob" leaves the result false.
     */
    private boolean isOsAllowed(JSONObject json) {
        boolean res = true;
        try {
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                res = false;
                if (json.has("ob")) {
                    JSONArray allowed = json.getJSONArray("ob");
                    int size = allowed.length();
                    for (int i = 0; i < size; i++) {
                        if (allowed.getInt(i) == Build.VERSION.SDK_INT) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return res;
    }
    /**
     * Return whether tracking is enabled
     *
     * @return True if tracking is enabled, false otherwise
     */
    private boolean isEnabled() {
        return this.enabled;
    }

    boolean isDebugEnabled() {
        return debugEnabled;
    }

    boolean isFullEnabled() {
        return  fullEnabled;
    }

    int getInterval() {
        return interval;
    }

    /**
     * Only the enabled flag sets the mode, and debug and full modes have no effect on it.
     */
    TrackingState.TrackingMode getTrackingMode() {
        return isEnabled() ? TrackingState.TrackingMode.ON : TrackingState.TrackingMode.OFF;
    }
}
