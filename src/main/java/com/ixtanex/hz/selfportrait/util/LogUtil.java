package com.ixtanex.hz.selfportrait.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Error logs and the time a named step takes. */
public class LogUtil {

    private static final String TAG = "LogUtil";
    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static synchronized void startLogTime(String name) {
        sStartTimes.put(name, System.currentTimeMillis());
    }

    public static synchronized void stopLogTime(String name) {
        Long start = sStartTimes.remove(name);
        if (start != null) {
            Log.d(TAG, name + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
