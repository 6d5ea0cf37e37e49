/*
 * Process-wide static record of the last frame choices, written by the option lists on each click.
 * reset() sets blurNameString to "default", while its initial value is null.
 */
package com.ixtanex.hz.selfportrait.frame;

public class FrameState {
    public static String blurNameString = null;

    public static boolean isCrop = false;

    public static int rotate = 0;

    public static boolean isXTurn = false;

    public static boolean isYTurn = false;

    public static void reset() {
        blurNameString = "default";
        isCrop = false;
        rotate = 0;
        isXTurn = false;
        isYTurn = false;
    }
}
