/*
 * Thin forwards to LogUtil plus an assertion whose strength depends on the debug flag.
 */
package com.melmemex.util;

/** Debug logging and assertions: a failed assertion throws in debug builds and is logged otherwise. */
public class DebugUtil {
    /**
     * Copied once when the class loads, so a later change to LogUtil.sIsDebug is not seen here.
     */
    public static boolean sIsDebug = LogUtil.sIsDebug;

    public static void logV(String tag, String msg, Object... args) {
        LogUtil.logV(tag, msg, args);
    }

    public static void logE(String tag, String msg, Object... args) {
        LogUtil.logE(tag, msg, args);
    }

    public static void startLogTime(String name) {
        LogUtil.startLogTime(name);
    }

    public static void stopLogTime(String name) {
        LogUtil.stopLogTime(name);
    }

    public static void ASSERT(boolean condition) {
        if (!condition) {
            // In a debug build a failed condition throws AssertionError. Otherwise it is logged
            // through logE, which logs whatever the flag says.
            if (sIsDebug) {
                throw new AssertionError("Assert Failed");
            }
            LogUtil.logE("DebugUtil", "Assert Failed");
        }
    }
}
