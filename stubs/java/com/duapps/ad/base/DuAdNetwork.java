/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad.base;

import android.content.Context;

public final class DuAdNetwork {
    private static String placements;

    private DuAdNetwork() {
    }

    public static void init(Context context, String placementsJson) {
        placements = placementsJson;
    }
}
