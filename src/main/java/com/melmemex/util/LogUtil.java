/*
 * Verbose and debug output appear only while sIsDebug is set, and errors are always logged. Timers
 * keep their start times by name in a shared synchronized map, and stopLogTime removes the entry,
 * so each start is matched by one stop.
 */
package com.melmemex.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Logging with printf-style messages, and named timers that log how long a step took. */
public class LogUtil {
    /**
     * Initialized from CommonUtil.DEBUG when the class loads. It is public and can be changed at
     * run time.
     */
    public static boolean sIsDebug = CommonUtil.DEBUG;
    private static final Map<String, Long> sTimes = new HashMap<String, Long>();

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            // Without arguments the message is not parsed, so a literal "%" in it is safe.
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            // A format that does not fit its arguments logs the raw message instead of throwing.
            return msg;
        }
    }

    public static void logV(String tag, String msg, Object... args) {
        if (sIsDebug) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void logD(String tag, String msg, Object... args) {
        if (sIsDebug) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void logE(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void startLogTime(String name) {
        synchronized (sTimes) {
            // Starting a name again overwrites its earlier start time.
            sTimes.put(name, System.currentTimeMillis());
        }
    }

    /** Logs and returns the milliseconds since startLogTime(name), or -1 if it was not started. */
    public static long stopLogTime(String name) {
        Long start;
        synchronized (sTimes) {
            start = sTimes.remove(name);
        }
        if (start == null) {
            // Answers -1 for a name that was never started or was already stopped.
            return -1;
        }
        long time = System.currentTimeMillis() - start;
        // The time is logged only in debug builds but is always returned.
        logV("LogTime", "%s: %d ms", name, time);
        return time;
    }
}
