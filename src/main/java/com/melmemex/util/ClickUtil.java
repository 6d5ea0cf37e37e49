/*
 * Rate-limits taps with static, synchronized state shared by the whole process. isClickable and
 * isStatusReady each keep their own last accepted time, and isSave is a one-shot lock that
 * setLock(false) reopens.
 */
package com.melmemex.util;

/** Guards against repeated taps: a click counts only when enough time passed since the last one. */
public class ClickUtil {
    private static final long CLICK_INTERVAL = 500;
    private static final long STATUS_INTERVAL = 1000;
    private static long sLastClickTime = 0;
    private static long sLastStatusTime = 0;
    private static boolean sLock = false;

    public static synchronized boolean isClickable() {
        long now = System.currentTimeMillis();
        // A rejected call leaves the timestamp alone, so the window counts from the last accepted
        // click. For example, clicks at 0, 300 and 600 ms answer true, false, true.
        if (now - sLastClickTime < CLICK_INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    public static synchronized boolean isStatusReady() {
        long now = System.currentTimeMillis();
        if (now - sLastStatusTime < STATUS_INTERVAL) {
            return false;
        }
        sLastStatusTime = now;
        return true;
    }

    /** True once, then false until setLock(false) releases the save. */
    public static synchronized boolean isSave() {
        if (sLock) {
            return false;
        }
        // The winning caller takes the lock, and every later isSave answers false until
        // setLock(false) is called.
        sLock = true;
        return true;
    }

    public static synchronized void setLock(boolean lock) {
        sLock = lock;
    }
}
