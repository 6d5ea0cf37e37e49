/*
 * Writes SDK messages to the Android log, each prefixed with the caller's class, method and line
 * read from the current stack. A static level and a sticky force flag decide which calls print.
 * debug, warn and error print only in develop builds, while verbose, which i, v and log forward
 * to, covers both build kinds. In the two production environments, output goes through printLog at
 * the configured level's priority.
 */
package com.elderix.sdk.util;

import android.util.Log;

import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.config.SdkConfig;

public class Logger {
    /**
     * Index 5 is a fixed depth, so the reported frame depends on how many logging calls sit
     * between the caller and here; error(Throwable) and the verbose forwarders add one more. A
     * stack shorter than 6 uses its last frame.
     */
    private static CallerInfo callerInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = stack.length >= 6 ? 5 : stack.length - 1;
        return new CallerInfo(stack[i]);
    }

    /**
     * Only present arguments go through String.format, so a message logged without arguments keeps
     * any percent signs literally.
     */
    private static final String formatMessage(String msg, Object ...args) {
        if (args != null && args.length > 0) {
            msg = String.format(msg, args);
        }

        CallerInfo info = callerInfo();
        return info.location + msg;
    }

    private static class CallerInfo {
        String location = null;

        CallerInfo(StackTraceElement caller) {
             this.location = "["
                     + padOrTruncate(stripPackage(caller.getClassName()), 15)
                     + "]["
                     + padOrTruncate(caller.getMethodName(), 10)
                     + "]["+padOrTruncate(caller.getLineNumber()+"", 4)+"]";
        }

        private String padOrTruncate(String name, int size) {
            // A longer name keeps only its first size characters, so "VeryLongClassNameHere" at 15
            // becomes "VeryLongClassNa".
            if (name.length() > size) {
                return name.substring(0, size);
            } else {
                return String.format("%"+size+"s", name);
            }
        }
    }

    public static String stripPackage(String className) {
        int pkgIndex = className.lastIndexOf(".");
        className = pkgIndex != -1 ? className.substring(pkgIndex+1) : className;
        return className;
    }

    /**
     * Starts at OFF (7), so no threshold check passes until setLevel lowers it or the force flag
     * is set.
     */
    private static LogLevel level = LogLevel.OFF;
    /**
     * Once true it makes every level check pass and blocks unforced setLevel calls; nothing in
     * this class clears it.
     */
    private static boolean forceLog = false;
    public static String tag = "<tag unset>";

    public enum LogLevel {
        /**
         * A method prints when the configured value is at most its own: with I (3), debug (2) is
         * dropped while warn (4) and error (5) print.
         */
        V(1), D(2), I(3), W(4), E(5),
        VL(6), OFF(7);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    };

    /**
     * A forced call always sets the level and locks it; an unforced call takes effect only while
     * no forced call has happened.
     */
    public static void setLevel(LogLevel level, boolean force) {
        if (force) {
            forceLog = true;
            Logger.level = level;
        } else if (!forceLog) {
            Logger.level = level;
        }
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String msg, Object ...args) {
        if (!SdkConfig.developBuild) return;

        if (forceLog || level.getValue() <= LogLevel.D.getValue()) {
            msg = formatMessage(msg, args);

            // This branch passes the configured level, not D, to printLog, so with level V a debug
            // message is written at verbose priority.
            if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.GLOBAL_PRODUCTION
                    || EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.CN_PRODUCTION) {
                printLog(level.getValue(), msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void warn(String msg, Object ...args) {
        if (!SdkConfig.developBuild) return;

        if (forceLog || level.getValue() <= LogLevel.W.getValue()) {
            msg = formatMessage(msg, args);

            if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.GLOBAL_PRODUCTION
                    || EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.CN_PRODUCTION) {
                printLog(level.getValue(), msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public static void logException(Throwable e) {
        if (!SdkConfig.developBuild) return;

        if (forceLog || level.getValue() <= LogLevel.E.getValue()) {
            // Formatting e.toString() through "%s" keeps percent signs in the exception text from
            // being read as format specifiers. Only the non-production branch passes e itself, so
            // only it logs the stack trace.
            String msg = formatMessage("%s", e.toString());

            if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.GLOBAL_PRODUCTION
                    || EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.CN_PRODUCTION) {
                printLog(level.getValue(), msg);
            } else {
                Log.e(tag, msg, e);
            }
        }
    }

    public static void error(Throwable e) {
        logException(e);
    }

    /** Info and verbose lines with the caller's tag, as verbose prints them. */
    public static void i(String tag, String msg, Object ...args) {
        verbose(tag, msg, args);
    }

    public static void v(String tag, String msg, Object ...args) {
        verbose(tag, msg, args);
    }

    public static void log(String tag, String msg, Object ...args) {
        verbose(tag, msg, args);
    }

    public static void error(String msg, Object ...args) {
        if (!SdkConfig.developBuild) return;

        if (forceLog || level.getValue() <= LogLevel.E.getValue()) {
            msg = formatMessage(msg, args);

            if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.GLOBAL_PRODUCTION
                    || EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.CN_PRODUCTION) {
                printLog(level.getValue(), msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void verbose(String tag, String msg, Object ...params) {
        // Develop builds print every message here under Logger.tag, regardless of level or force
        // flag. Other builds need the force flag or a level of VL (6) or lower, so without the
        // flag only OFF silences them.
        if (SdkConfig.developBuild) {
            msg = formatMessage(msg, params);
            printLog(level.getValue(), msg);
        } else if (forceLog || level.getValue() <= LogLevel.VL.getValue()) {
            if (params != null && params.length > 0) {
                msg = String.format(msg, params);
            }

            // Release output carries the caller's tag both in the text and as the log tag, instead
            // of Logger.tag.
            msg = "[Torrobex]"+tag + "@" + msg;
            Log.v(tag, msg);
        }
    }

    private static void printLog(int level, String msg) {
        // Values 1 to 5 map to the matching Android priority; VL (6), OFF (7) and any other value
        // fall back to verbose.
        switch(level) {
            case 1:
                Log.v(Logger.tag, msg);
                break;
            case 2:
                Log.d(Logger.tag, msg);
                break;
            case 3:
                Log.i(Logger.tag, msg);
                break;
            case 4:
                Log.w(Logger.tag, msg);
                break;
            case 5:
                Log.e(Logger.tag, msg);
                break;
            default:
                Log.v(Logger.tag, msg);
                break;
        }
    }
}
