/*
 * Reads only the VIP flag and the launching intent; a null intent or any action other than MAIN,
 * like a deep link, gives false.
 */
package com.evvemex.facecam;

import android.app.Activity;
import android.content.Intent;

/**
 * Whether the ad on entering the app may show: only for a start from the launcher, and never for
 * a user without ads (VIP).
 */
public class TrendEnterAdUtil {

    public static boolean checkShowAble(Activity activity) {
        Intent intent = activity.getIntent();
        return !AppConfig.getInstance().isVipAds()
                && intent != null && Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
