/*
 * Starts each third-party ad SDK that the current ad configuration and the server switches still
 * need, at most once per SDK per instance. init walks every enabled ad id and its entries, maps
 * each entry's ad type to an SDK id through getSDKType, and hands that id to the private per-SDK
 * init, which takes the key registered earlier through setSDKKey. Torrobex is not started here:
 * its flag is persisted, and initActivityLifecycleCallbacks later hooks its calls into activity
 * events. The switches are read from SwitchManager throughout, and while none are loaded isClose
 * reports every channel open, so nothing is filtered out.
 */
package com.cydelor.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.cloudtech.ads.core.CTService;
import com.duapps.ad.base.DuAdNetwork;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.torrobex.sdk.I2WAPI;
import com.fentalix.sdk.ADSDK;
import com.fentalix.sdk.HelperService;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitializer {

    /**
     * SDK ids returned by getSDKType and used as keys for setSDKKey; some share their number with
     * an ad type of the same SDK, e.g. ad type 9 maps to SDK_GOOGLE 9.
     */
    public static final int SDK_GOOGLE = 9;
    public static final int SDK_CLOUDMOB = 10;
    public static final int SDK_MOPUB = 17;
    public static final int SDK_ALTAMOB = 7;
    public static final int SDK_ELVIVIA = 35;
    public static final int SDK_MY_TARGET = 26;
    public static final int SDK_INMOBI = 32;
    public static final int SDK_SOLO = 29;
    public static final int SDK_BAIDU = 38;

    public static final int SDK_FACEBOOK = 2;
    public static final int SDK_TORROBEX = 41;

    /**
     * Returned for any ad type not listed in getSDKType; the private init sends it to its default
     * branch, which does nothing.
     */
    public static final int SDK_OTHER = -1;

    /**
     * Static, so it is shared by every instance; the shown code only ever sets it to true, when an
     * entry maps to SDK_TORROBEX.
     */
    private static boolean mTorrobexStatus = false;

    /**
     * SDK id to the key that SDK needs at start-up; an id never registered yields a null key.
     */
    private SparseArray<String> mMapSDKId = new SparseArray<>();
    /**
     * SDK ids already handled by this instance, so a second ad type of the same SDK, or a second
     * call to init, does not start it again.
     */
    private ArrayList<Integer> mInitedSDKs = new ArrayList<>();

    /**
     * Must run before init for InMobi, Google and CloudMobi, whose start-up asserts a non-null
     * key.
     */
    public void setSDKKey(int sdkType, String sdkKey) {
        mMapSDKId.append(sdkType, sdkKey);
    }

    public void init(Context context, AdConfig config) {
        int[] adIdList = config.getAdIdList();
        // With no ad ids this returns at once, so neither the Torrobex flag is saved nor
        // closeAdBySwitch applied.
        if (adIdList == null || adIdList.length == 0) {
            return;
        }

        for (int adId : adIdList) {
            // Ad ids switched off in the configuration contribute no SDKs.
            if (config.isAdOff(adId)) {
                continue;
            }

            AdItem.AdInfo[] adInfos = config.getAdInfos(adId);
            for (AdItem.AdInfo adInfo : adInfos) {
                int adType = adInfo.type;
                String key = adInfo.advertiseKey;
                // Entries whose channel is switched off are skipped, so their SDK starts only if
                // another open entry needs it.
                if (SwitchManager.isClose(adType)) {
                    continue;
                }

                int sdkType = getSDKType(adType);
                // Example: entries of ad type 9 then 14 both map to SDK_GOOGLE, so only the first
                // reaches the per-SDK init.
                if (mInitedSDKs.contains(sdkType)) {
                    continue;
                }

                String sdkKey = mMapSDKId.get(sdkType);
                // Marked before the call, so SDK_OTHER and SDKs whose branch only logs are
                // recorded too, and an SDK whose start throws is skipped by a later call.
                mInitedSDKs.add(sdkType);
                init(context, sdkType, sdkKey, key, config);
            }
        }
        // initActivityLifecycleCallbacks reads the saved status back on the next start.
        CommonUtil.saveTorrobexStatus(context, mTorrobexStatus);
        // Runs after the loop whatever was started, stopping the CloudMobi and Altamob services
        // when all their channels are closed.
        closeAdBySwitch(context);
    }

    /**
     * Ad types 10, 15 and 22 are the ones getSDKType maps to SDK_CLOUDMOB, and 7 is SDK_ALTAMOB.
     */
    public void closeAdBySwitch(Context mApplication) {
        // 如果CLOUDMOBI广告渠道全部关闭话，关闭CloudMobi统计
        if (SwitchManager.isClose(10)
                && SwitchManager.isClose(15)
                && SwitchManager.isClose(22)) {
            DebugUtil.logV("SdkInitializer close SDK CLOUDMOBI");
            CTService.setSwitchForService(false);
        }
        if (SwitchManager.isClose(7)) {
            DebugUtil.logV("SdkInitializer close SDK ALTAMOB");
            // The catch keeps a missing Altamob helper class from crashing the caller; the error
            // is only printed.
            try {
                mApplication.stopService(new Intent(mApplication, HelperService.class));
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
    }

    public void initSoloSDK(Context mApplication) {
    }

    /**
     * Starts one SDK by id; ids with no branch, including SDK_SOLO and SDK_OTHER, fall to the
     * default and start nothing.
     */
    private void init(Context context, int sdkType, String sdkKey, String advertiseKey, AdConfig config) {
        switch (sdkType) {
            case SDK_INMOBI:
                DebugUtil.assertTrue(sdkKey != null);
                DebugUtil.logV("SdkInitializer init SDK_INMOBI " + sdkKey);
                InMobiSdk.init(context, sdkKey);
                break;
            case SDK_GOOGLE:
                DebugUtil.assertTrue(sdkKey != null);
                MobileAds.initialize(context, sdkKey);
                DebugUtil.logV("SdkInitializer init SDK_GOOGLE " + sdkKey);
                break;
            case SDK_CLOUDMOB:
                DebugUtil.assertTrue(sdkKey != null);
                CTService.init(context, sdkKey);
                CTService.setSwitchForService(true);
                DebugUtil.logV("SdkInitializer init SDK_CLOUDMOB " + sdkKey);
                break;
            case SDK_ALTAMOB:
                // Altamob needs no key and is given the application context rather than the
                // caller's.
                ADSDK.getInstance(context.getApplicationContext()).init();
                DebugUtil.logV("SdkInitializer init SDK_ALTAMOB");
                break;
            // This and the next branch only log; nothing is started for them here.
            case SDK_MY_TARGET:
                DebugUtil.logV("SdkInitializer init SDK_MY_TARGET");
                break;
            case SDK_ELVIVIA:
                DebugUtil.logV("SdkInitializer init SDK_ELVIVIA");
                break;
            case SDK_TORROBEX:
                // Torrobex is only flagged; init saves the flag and the SDK is hooked into
                // activities by initActivityLifecycleCallbacks.
                mTorrobexStatus = true;
                break;
            case SDK_BAIDU:
                // The license from manifest meta-data is only asserted and logged; DuAdNetwork
                // receives the JSON built from the configuration.
                String id = getMetaData(context, "app_license");
                DebugUtil.assertTrue(id != null);
                String json = generateBaiduInitJson(config);
                DebugUtil.logV("SdkInitializer init SDK_BAIDU id: %s json: %s", id, json);
                DuAdNetwork.init(context, json);
                break;
            default:
                break;
        }
    }

    /**
     * Depends on init having saved the flag before this call, typically during an earlier start;
     * with the flag false nothing is registered.
     */
    public static void initActivityLifecycleCallbacks(Application application) {
        Context context = application.getApplicationContext();
        if (CommonUtil.getTorrobexStatus(context)) {
            DebugUtil.logV("SdkInitializer torrobex initActivityLifecycleCallbacks: true");
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // Called for every activity created while registered, passing the debug flag
                    // for both boolean arguments.
                    I2WAPI.init(activity, DebugUtil.sIsDebug, DebugUtil.sIsDebug);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Resume and pause are forwarded to the SDK; the other lifecycle events are
                    // ignored.
                    I2WAPI.onActivityResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    I2WAPI.onActivityPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } else {
            DebugUtil.logV("SdkInitializer torrobex initActivityLifecycleCallbacks: false");
        }
    }

    /**
     * Maps an ad type to the SDK that serves it. Example: 14 returns SDK_GOOGLE (9), 34 returns
     * SDK_INMOBI (32), and an unlisted type such as 2 returns SDK_OTHER (-1).
     */
    public static int getSDKType(int adType) {
        int sdkType;
        switch (adType) {
            case 9:
            case 14:
            case 19:
            case 37:
                sdkType = SDK_GOOGLE;
                break;
            case 7:
                sdkType = SDK_ALTAMOB;
                break;
            case 32:
            case 34:
                sdkType = SDK_INMOBI;
                break;
            case 10:
            case 15:
            case 22:
                sdkType = SDK_CLOUDMOB;
                break;
            case 26:
            case 27:
            case 28:
                sdkType = SDK_MY_TARGET;
                break;
            case 29:
                sdkType = SDK_SOLO;
                break;
            case 38:
            case 40:
                sdkType = SDK_BAIDU;
                break;
            case 41:
            case 42:
                sdkType = SDK_TORROBEX;
                break;
            default:
                sdkType = SDK_OTHER;
                break;
        }

        return sdkType;
    }

    /**
     * Returns null when the package lookup fails, the manifest has no meta-data, or the name is
     * not present.
     */
    public static String getMetaData(Context context,String name){
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and the value then stays null.
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 需要在获取到广告配置后生成初始化json (多个id)
     */
    private String generateBaiduInitJson(AdConfig config) {
        // Applies the same id and switch filters as init, so only open Baidu entries are listed;
        // the null return cannot reach DuAdNetwork because init already returned on an empty list.
        int[] adIdList = config.getAdIdList();
        if (adIdList == null || adIdList.length == 0) {
            return null;
        }

        JSONObject object = new JSONObject();
        for (int adId : adIdList) {
            if (config.isAdOff(adId)) {
                continue;
            }

            AdItem.AdInfo[] adInfos = config.getAdInfos(adId);
            for (AdItem.AdInfo adInfo : adInfos) {
                int adType = adInfo.type;
                if (SwitchManager.isClose(adType)) {
                    continue;
                }

                switch (adType) {
                    case 38:
                    case 40:
                        try {
                            JSONArray array;
                            // Creates the array on the first Baidu entry and appends afterwards;
                            // duplicate keys are kept. Example: entries with keys k1 and k2 give
                            // {"native":[{"pid":"k1"},{"pid":"k2"}]}.
                            if (!object.has("native")) {
                                array = new JSONArray();
                                object.put("native", array);
                            } else {
                                array = object.getJSONArray("native");
                            }

                            JSONObject item = new JSONObject();
                            item.put("pid", adInfo.advertiseKey);
                            array.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        // With no open Baidu entries the result is an empty object.
        return object.toString();
    }
}
