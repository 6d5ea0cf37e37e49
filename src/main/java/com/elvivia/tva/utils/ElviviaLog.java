/*
 * Static logging wrapper whose methods forward to android.util.Log only when LOG_SWITCH is true
 * and the message is not null. With the switch set to false, as here, every call returns without
 * logging, so changing that one field turns all output on or off together.
 */
package com.elvivia.tva.utils;

import android.util.Log;

/**
 * Centralized logging utility class.
 *
 */
public final class ElviviaLog {


    /**
     * logging controlling switch
     */
    public static final Boolean LOG_SWITCH = false;


    /**
     * Each overload checks the same two conditions. A null message is dropped even when logging is
     * on, so callers may pass possibly-null strings without a null check.
     */
    public static void d(String tag, String log) {
        if (LOG_SWITCH && log != null) {
            Log.d(tag, log);
        }
    }


    public static void e(String tag, String log) {
        if (LOG_SWITCH && log != null) {
            Log.e(tag, log);
        }
    }

    public static void v(String tag, String log) {
        if (LOG_SWITCH && log != null) {
            Log.v(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (LOG_SWITCH && log != null) {
            Log.w(tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (LOG_SWITCH && log != null) {
            Log.i(tag, log);
        }
    }



    /**
     * The three-argument overloads also pass the throwable on, so Log prints its stack trace with
     * the message.
     */
    public static void d(String tag, String log, Throwable err) {
        if (LOG_SWITCH && log != null) {
            Log.d(tag, log, err);
        }
    }


    public static void e(String tag, String log, Throwable err) {
        if (LOG_SWITCH && log != null) {
            Log.e(tag, log, err);
        }
    }

    public static void v(String tag, String log, Throwable err) {
        if (LOG_SWITCH && log != null) {
            Log.v(tag, log, err);
        }
    }

    public static void w(String tag, String log, Throwable err) {
        if (LOG_SWITCH && log != null) {
            Log.w(tag, log, err);
        }
    }

    public static void i(String tag, String log, Throwable err) {
        if (LOG_SWITCH && log != null) {
            Log.i(tag, log, err);
        }
    }
}
