package com.melmemex.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;
import java.util.Collection;

/**
 * Facebook广告Debug模式<br> 添加以下代码后,UTInfo中会出现所需的设备Id<br>
 * <pre> ========= UTInfo ==========* * device ID: 1ee5b3b1e3b7c3da8608dd52538642d8*
 * ============================= </pre> 将这些ID添加到下面的init中就可以使用test mode模式调试Facebook广告<br>
 * ------------------------------------------------<br> Test ads only: affects all ads, making them
 * show house ad instead<br> Device specific testing: show live-server ads<br> Device specific
 * testing: show house ad<br>
 */
public class AdsTestDevices {

    /**
     * Only in debug mode: clears the SDK's test device list and registers the fixed ids below, so
     * listed devices get test ads. In release mode nothing is touched.
     */
    public static void init(boolean isDebugMode) {
        Log.v("AdSettings", "isDebugMode:" + isDebugMode);
        if (isDebugMode) {
            AdSettings.clearTestDevices();
            // Ids are collected first and handed over in one addTestDevices call after the clear,
            // so the final list is exactly these entries.
            Collection<String> deviceIds = new ArrayDeque<String>();
            deviceIds.add("bfed5510d7a79d04e5738b2448985a7e");
            deviceIds.add("e15066833ef018cdb3ed795e2c77b106");
            deviceIds.add("f83623e30fcd3dd8458799947440c567");
            deviceIds.add("4878a952a31898eaf427af8b13b97689");
            deviceIds.add("372a2640ae65f4210a83810e1986dc49");
            deviceIds.add("d2a5adaa8807eda0dc05808ae1f57555");
            deviceIds.add("17043674990fac4c4d65792af0c84e0a");
            deviceIds.add("2a5910ae5acb07d54523e757c1477d1a");
            deviceIds.add("cc02baecdf40c5ea2ea85d99463c0278");
            deviceIds.add("0faf8fa39fcb275ee90df528eedae7e0");
            deviceIds.add("4e8ad3fa7e6e9570c2e7a3b8d8d4ffc8");
            deviceIds.add("8897900942ebc03186780cf6442763ee");
            deviceIds.add("f76ee7f89ef3794f8b5a6d8fa0398c54");
            deviceIds.add("95684bed5bd8200cc6580ad70905461f");
            deviceIds.add("58b12af4175014362cde71a197c953c3");
            AdSettings.addTestDevices(deviceIds);
        }
    }
}
