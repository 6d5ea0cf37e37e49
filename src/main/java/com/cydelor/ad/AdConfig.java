/*
 * Holds the server-side ad slot configuration and answers per-slot questions from it. A config is
 * built either from a raw JSON response string, which must carry code 200 and a data array of
 * AdItem, or straight from an already parsed AdItem list. Both paths end in loadConfig, which
 * indexes the items by slotId into a SparseArray. Every lookup calls loadConfig first and treats a
 * missing map or slot as absent: null infos, null item, or ad off. Display throttling is kept
 * apart in SharedPreferences, written by saveShowPeriod and read by isShowAdByConfig.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    //广告类型
    public static final int ADTYPE_OFF = 0;
    public static final int ADTYPE_NATIVE_CUSTOM = 1;

    public static final int ADTYPE_NATIVE_FACEBOOK = 2;
    public static final int ADTYPE_NATIVE_GOOGLE = 9;
    public static final int ADTYPE_NATIVE_MOPUB = 17;
    public static final int ADTYPE_NATIVE_ALTAMOB = 7;
    public static final int ADTYPE_NATIVE_CLOUDMOB = 10;
    public static final int ADTYPE_NATIVE_BAIDU = 38; //百度native
    public static final int ADTYPE_NATIVE_TORROBEX = 41;
    public static final int ADTYPE_VIDEO_GOOGLE = 37; //google video
    public static final int ADTYPE_VIDEO_FACEBOOK = 43; //facebook video

    // for other
    public static final int ADTYPE_APPWALL_CLOUDMOBI = 12;
    public static final int ADTYPE_SOLO = 29;

    // for BANNER
    public static final int ADTYPE_BANNER_FACEBOOK = 13;
    public static final int ADTYPE_BANNER_GOOGLE = 14;
    public static final int ADTYPE_BANNER_CLOUDMOBI = 15;
    public static final int ADTYPE_BANNER_MOPUB = 16;

    // for INTERSTITIAL
    public static final int ADTYPE_INTERSTITIAL_FACEBOOK = 18;
    public static final int ADTYPE_INTERSTITIAL_GOOGLE = 19;
    public static final int ADTYPE_INTERSTITIAL_MOPUB = 20;
    public static final int ADTYPE_INTERSTITIAL_CLOUDMOBI = 22;
    public static final int ADTYPE_INTERSTITIAL_BAIDU = 40; //百度Interstial
    public static final int ADTYPE_INTERSTITIAL_TORROBEX = 42;

    // for MyTarget
    public static final int ADTYPE_NATIVE_MY_TARGET = 26;
    public static final int ADTYPE_BANNER_MY_TARGET = 27;
    public static final int ADTYPE_INTERSTITIAL_MY_TARGET = 28;

    public static final int ADTYPE_NATIVE_UFOTO = 25;

    // for inMobi
    public static final int ADTYPE_NATIVE_INMOBI = 32;
    public static final int ADTYPE_INTERSTITIAL_INMOBI = 34;
    // for elvivia
    public static final int ADTYPE_INTERSTITIAL_ELVIVIA = 35;

    /**
     * Items keyed by slotId; stays null until loadConfig finds a non-empty item list, and every
     * lookup reads null as no config.
     */
    private SparseArray<AdItem> mConfigMap = null;
    /**
     * Parsed items waiting to be indexed; loadConfig only reads it, so it keeps the source order
     * and any duplicates.
     */
    private List<AdItem> mAdItemTemp = null;

    /**
     * fromWhere only picks the log tag: 1 means the string came from the cache, any other value
     * means the asset file. An empty or unparsable string, or a code other than 200, leaves the
     * map null, so every slot reads as off.
     */
    public AdConfig(String config, int fromWhere) {
        if (!StringUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                if (json.getInt("code") == 200 && json.has("data")) {
                    mAdItemTemp = JsonUtils.parseList(json.getString("data"), AdItem.class);
                    if (fromWhere == 1) {
                        DebugUtil.logJsonInfo("Cache", mAdItemTemp);
                    } else {
                        DebugUtil.logJsonInfo("Asset", mAdItemTemp);
                    }
                    loadConfig();
                } else {
                    DebugUtil.logV("Load config error: %s", config);
                    DebugUtil.assertTrue(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for configs already parsed from the network; a null or empty list leaves the map null.
     */
    public AdConfig(List<AdItem> data) {
        mAdItemTemp = data;
        loadConfig();
    }

    /**
     * Starts a cool-down for a slot: with showPeriod 60 at time T ms it stores T + 60000 under
     * Ad_show_period_<type>. A missing slot or a showPeriod of zero or less writes nothing, so any
     * earlier stamp stays in force.
     */
    public void saveShowPeriod(Context context, int type) {
        if (mConfigMap == null || mConfigMap.get(type) == null || mConfigMap.get(type).showPeriod <= 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("Ad_show_period_" + type, System.currentTimeMillis() + mConfigMap.get(type).showPeriod * 1000);
        edit.apply();
    }

    /**
     * Reads only the stored stamp, not the config, so it works before any config loads; a slot
     * never stamped is always allowed, and one stamped T + 60000 is allowed again once the clock
     * reaches that value.
     */
    public boolean isShowAdByConfig(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        String key = "Ad_show_period_" + type;

        return !sp.contains(key) || sp.getLong(key, 0) <= System.currentTimeMillis();
    }
    /**
     * Builds the map at most once per instance: once non-null it is never rebuilt, even if an
     * exception stopped the loop partway. With a null or empty list the map stays null and the
     * check reruns on every lookup; synchronized so two first lookups cannot both build it.
     */
    private synchronized void loadConfig() {
        if (mConfigMap == null && !ArrayUtils.isEmpty(mAdItemTemp)) {
            mConfigMap = new SparseArray<>();
            try {
                for (int i = 0; i < mAdItemTemp.size(); i++) {
                    AdItem item = mAdItemTemp.get(i);
                    // A repeated slotId replaces the earlier item, so the last entry in the list
                    // wins.
                    mConfigMap.put(item.slotId, item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugUtil.assertTrue(false);
            }
        }
    }

    /**
     * Copies the slot's adInfoList into a new array in list order; an unknown slot gives null,
     * while a slot with an empty list gives a zero-length array.
     */
    AdItem.AdInfo[] getAdInfos(int type) {
        loadConfig();
        if (mConfigMap == null || mConfigMap.get(type) == null) {
            return null;
        }
        AdItem.AdInfo[] infos = new AdItem.AdInfo[mConfigMap.get(type).adInfoList.size()];
        int index = 0;
        for (int i = 0; i < mConfigMap.get(type).adInfoList.size(); i++) {
            infos[index++] = mConfigMap.get(type).adInfoList.get(i);
        }
        return infos;
    }

    AdItem getAdItem(int type) {
        loadConfig();
        if (mConfigMap == null || mConfigMap.get(type) == null) {
            return null;
        }
        return mConfigMap.get(type);
    }

    /**
     * A slot counts as off when no config is loaded, the slot is absent, or its enable flag is
     * false.
     */
    boolean isAdOff(int type) {
        loadConfig();
        if (mConfigMap != null && mConfigMap.get(type) != null) {
            return !mConfigMap.get(type).enable;
        }
        return true;
    }

    /**
     * Lists configured slot ids in ascending order, since SparseArray keeps its keys sorted;
     * returns null rather than an empty array when nothing is configured.
     */
    public int[] getAdIdList() {
        loadConfig();
        int[] adListResult = null;
        if (mConfigMap != null && mConfigMap.size() != 0) {
            int size = mConfigMap.size();
            adListResult = new int[size];
            for (int i = 0; i < size; i++) {
                adListResult[i] = mConfigMap.keyAt(i);
            }
        }
        return adListResult;
    }

    /**
     * Some defined constants, such as ADTYPE_NATIVE_CUSTOM and ADTYPE_SOLO, have no case and come
     * back as UnDefine with a verbose log.
     */
    public static String getTypeString(int type) {
        String typeString = null;
        switch (type) {
            case ADTYPE_OFF:
                typeString = "ad off";
                break;
            case ADTYPE_NATIVE_FACEBOOK:
                typeString = "Native Facebook";
                break;
            case ADTYPE_NATIVE_GOOGLE:
                typeString = "Native Google";
                break;
            case ADTYPE_NATIVE_CLOUDMOB:
                typeString = "Native Cloudmob";
                break;
            case ADTYPE_NATIVE_ALTAMOB:
                typeString = "Native Altamob";
                break;
            case ADTYPE_NATIVE_MOPUB:
                typeString = "Native MoPub";
                break;

            case ADTYPE_BANNER_FACEBOOK:
                typeString = "Banner Facebook";
                break;
            case ADTYPE_BANNER_GOOGLE:
                typeString = "Banner Google";
                break;
            case ADTYPE_BANNER_CLOUDMOBI:
                typeString = "Banner Cloudmob";
                break;
            case ADTYPE_BANNER_MOPUB:
                typeString = "Banner Mopub";
                break;

            case ADTYPE_INTERSTITIAL_FACEBOOK:
                typeString = "Interstitial Facebook";
                break;
            case ADTYPE_INTERSTITIAL_GOOGLE:
                typeString = "Interstitial Google";
                break;
            case ADTYPE_INTERSTITIAL_CLOUDMOBI:
                typeString = "Interstitial Cloudmob";
                break;
            case ADTYPE_INTERSTITIAL_MOPUB:
                typeString = "Interstitial MoPub";
                break;
            case ADTYPE_NATIVE_MY_TARGET:
                typeString = "Native MyTarget";
                break;
            case ADTYPE_BANNER_MY_TARGET:
                typeString = "Banner MyTarget";
                break;
            case ADTYPE_INTERSTITIAL_MY_TARGET:
                typeString = "Interstitial MyTarget";
                break;
            case ADTYPE_NATIVE_INMOBI:
                typeString = "Native inMobi";
                break;
            case ADTYPE_INTERSTITIAL_INMOBI:
                typeString = "Interstitial inMobi";
                break;
            case ADTYPE_INTERSTITIAL_ELVIVIA:
                typeString = "Interstitial elvivia";
                break;
            case ADTYPE_NATIVE_BAIDU:
                typeString = "Native BaiDu";
                break;
            case ADTYPE_INTERSTITIAL_BAIDU:
                typeString = "Interstitial BaiDu";
                break;
            case ADTYPE_NATIVE_TORROBEX:
                typeString = "Native Torrobex";
                break;
            case ADTYPE_INTERSTITIAL_TORROBEX:
                typeString = "Interstitial Torrobex";
                break;
            case ADTYPE_VIDEO_GOOGLE:
                typeString = "video google";
                break;
            case ADTYPE_VIDEO_FACEBOOK:
                typeString = "Video Facebook";
                break;
            default:
                DebugUtil.logV("undefine");
                typeString = "UnDefine";
                break;
        }
        return typeString;
    }
}
