/*
 * Static Android logging helper gated first by EnvironmentConfig.developFlag, then by a debug
 * switch. Arguments, when present, are applied with String.format.
 */
package com.torrobex.sdk.log;

import android.util.Log;

import com.elderix.sdk.config.EnvironmentConfig;

public class SdkLogger {

    private static boolean debugEnabled = false;

    /**
     * Used only by logThrowable; logVerbose's tag parameter shadows it.
     */
    private static String tag = "<tag unset>";

    public static void setDebugEnabled(boolean debugEnabled) {
        SdkLogger.debugEnabled = debugEnabled;
    }

    public static void logThrowable(Throwable t) {
        if (EnvironmentConfig.developFlag) {
            Log.e(tag, t.toString(), t);
        }
    }

    public static void logVerbose(String tag, String message, Object... args) {
        if (EnvironmentConfig.developFlag) {
            Log.v(tag, formatMessage(message, args));
        } else if (debugEnabled) {
            Log.v(tag, "[ExampleAds]" + tag + "@" + formatMessage(message, args));
        }
    }

    private static final String formatMessage(String message, Object... args) {

        if (args != null && args.length > 0) {
            return String.format(message, args);
        }
        return message;
    }
}
