/*
 * Holds one process-wide debug flag, false until setDebug is called, which decides whether Assert
 * throws or only logs.
 */
package com.cydelor.common.utils;

import android.util.Log;

/** Whether this is a debug build (logs and assertions on) or a release one. */
public class DebugUtils {
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static boolean isRelease() {
        return !sDebug;
    }

    /** A failed assertion throws in a debug build and is logged in a release one. */
    public static void Assert(boolean condition) {
        // In debug the AssertionError ends the call before the log line is reached; in release the
        // failure is only logged and execution goes on.
        if (!condition) {
            if (sDebug) {
                throw new AssertionError("Assert Failed");
            }
            Log.e("DebugUtils", "Assert Failed");
        }
    }
}
