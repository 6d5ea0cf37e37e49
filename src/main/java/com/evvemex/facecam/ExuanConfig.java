/*
 * Process-wide mutable static flags and a counter, shared through static fields.
 */
package com.evvemex.facecam;

public class ExuanConfig {
    public static boolean BETA = false;
    public static boolean mEnableSwitcher = false;
    public static int mBackCount = 0;
}
