/*
 * Stand-in for the InMobi SDK (not the real SDK): it has no ad to give, so every load calls back
 * onAdLoadFailed with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        // Only kept; nothing is started.
        InMobiSdk.accountId = accountId;
    }
}
