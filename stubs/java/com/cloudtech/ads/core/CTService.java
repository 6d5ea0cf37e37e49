/*
 * Stand-in for the CloudMobi (cloudtech) SDK (not the real SDK): it has no ad to give, so every
 * request calls back onAdviewGotAdFail on the main thread with a "no fill" message, as the real SDK
 * does when no ad fills.
 */
package com.cloudtech.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.enums.CTImageRatioType;

public final class CTService {
    private static String slotId;
    private static boolean serviceOn;

    private CTService() {
    }

    public static void init(Context context, String slotId) {
        CTService.slotId = slotId;
    }

    public static void setSwitchForService(boolean on) {
        serviceOn = on;
    }

    public static void getAdvanceNative(String slotId, Context context, CTImageRatioType ratio,
                                        CTAdEventListener listener) {
        noFill(context, listener);
    }

    public static CTNative preloadInterstitial(String slotId, boolean isFullScreen, boolean isShowCloseButton,
                                               Context context, CTAdEventListener listener) {
        return noFill(context, listener);
    }

    public static void getBanner(String slotId, boolean isShowCloseButton, Context context,
                                 CTAdEventListener listener) {
        noFill(context, listener);
    }

    public static void showInterstitial(CTNative ctNative) {
    }

    private static CTNative noFill(Context context, final CTAdEventListener listener) {
        final CTNative ctNative = new CTNative(context);
        ctNative.setErrorsMsg("no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdviewGotAdFail(ctNative);
                }
            }
        });
        return ctNative;
    }
}
