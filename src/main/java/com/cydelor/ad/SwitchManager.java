/*
 * Holds the server's per-channel ad switches in a process-wide map keyed by channel id and answers
 * isClose for the rest of the SDK. requestAdSwitch fetches them asynchronously;
 * SwitchRequestCallback replaces the map on success and persists both the raw response and one
 * boolean per SDK, and on failure falls back to loadFromCache, which rebuilds the map from that
 * stored response. Until one of these fills the map, isClose reports every channel open.
 * getSwitchFromSP reads the persisted booleans without needing the map.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cloudtech.ads.core.CTService;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchManager {
    public static final String SP_NAME_SWITCH = "sp_name_switch_for_ad";
    private static final String SP_KEY_SWITCH = "sp_key_switch_json";
    private static final String SP_KEY_REQUEST_TIME = "sp_key_switch_json";
    /**
     * Null until loaded; package-visible so SwitchRequestCallback can replace it.
     */
    static SparseArray<ADSwitchModel> switchMap = null;

    /**
     * 从缓存文件加载
     */
    public static void loadFromCache(Context context) {
        // Keeps a map already filled by a server response or an earlier load.
        if (switchMap != null) {
            return;
        }

        // 先从sp中拿到数据
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE);
        String json = sp.getString(SP_KEY_SWITCH, "");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // The stored text is the whole response object written by SwitchRequestCallback, so
            // the list sits under data next to code.
            if (jsonObject.getInt("code") == 200 && jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                List<ADSwitchModel> switchList = JsonUtils.parseList(data, ADSwitchModel.class);
                if (switchMap == null) {
                    switchMap = new SparseArray<>();
                    for (int i = 0; i < switchList.size(); i++) {
                        ADSwitchModel value = switchList.get(i);
                        switchMap.put(value.channelId, value);
                        DebugUtil.logV("switch cache : %s", value.toString());
                    }
                }

            } else {
                // error
                DebugUtil.logV("Load switch error: %s", json);
                // After this the map stays null.
                DebugUtil.assertTrue(false);
            }

        } catch (JSONException e) {
            // A parse failure is only printed and leaves the map null, so isClose keeps reporting
            // every channel open.
            e.printStackTrace();
        }
    }

    /**
     * 请求广告开关
     */
    public static void requestAdSwitch(Context context, onResultListener listener) {
        // The result arrives later on SwitchRequestCallback; this method returns before the map
        // changes.
        ADApiService apiService = ADRetrofitManager.getInstance().create(ADApiService.class);
        String packageName = context.getPackageName();
        apiService.getAdSwitch(packageName).enqueue(new SwitchRequestCallback(context, listener));
        DebugUtil.logV("request switch start!!!");
    }

    /**
     * 根据上次请求的日期，判断是否需要请求
     *
     * @return boolean
     */
    private static boolean needRequest(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE);
        String timeStr = sp.getString(SP_KEY_REQUEST_TIME, "");
        // Fixed-width yyyyMMdd strings compare in date order, so this is true when nothing is
        // stored or the stored day is before today.
        return StringUtils.isEmpty(timeStr) || CalendarUtils.getCalendarStringByPattern("yyyyMMdd").compareTo(timeStr) > 0;
    }

    /**
     * 判断广告渠道是否已关闭
     *
     * @return (true)关闭
     */
    public static boolean isClose(int channelId) {
        // With no map loaded this default of false applies to every channel.
        boolean close = false;
        if (switchMap != null) {
            ADSwitchModel switchModel = switchMap.get(channelId);
            if (null == switchModel) {
                // 未从网络了解到其状态的渠道视为关闭
                close = true;
            } else {
                close = switchModel.isOpen == 1;
            }
        }
        return close;
    }

    /**
     * 对于没有对应的request回掉，可以从本地获取开关状态
     *
     */
    public static void saveSwitchToSP(Context context) {
        // Collapses channel switches into one boolean per SDK, keyed switch_for_ plus the SDK id;
        // a group is stored false only when every channel in it is closed. Example: with 9 and 14
        // closed but 19 open, switch_for_9 is true.
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE).edit();
        if (SwitchManager.isClose(9)
                && SwitchManager.isClose(14)
                && SwitchManager.isClose(19)) {
            edit.putBoolean("switch_for_9", false);
        } else {
            edit.putBoolean("switch_for_9", true);
        }

        if (SwitchManager.isClose(2)
                && SwitchManager.isClose(13)
                && SwitchManager.isClose(18)) {
            edit.putBoolean("switch_for_2", false);
        } else {
            edit.putBoolean("switch_for_2", true);
        }

        if (SwitchManager.isClose(17)
                && SwitchManager.isClose(16)
                && SwitchManager.isClose(20)) {
            edit.putBoolean("switch_for_17", false);
        } else {
            edit.putBoolean("switch_for_17", true);
        }

        if (SwitchManager.isClose(7)) {
            edit.putBoolean("switch_for_7", false);
        } else {
            edit.putBoolean("switch_for_7", true);
        }

        if (SwitchManager.isClose(10)
                && SwitchManager.isClose(15)
                && SwitchManager.isClose(22)) {
            // Besides storing the flag, an all-closed CloudMobi group turns off its service right
            // away.
            CTService.setSwitchForService(false);
            edit.putBoolean("switch_for_10", false);
        } else {
            edit.putBoolean("switch_for_10", true);
        }

        if (SwitchManager.isClose(26)
                && SwitchManager.isClose(27)
                && SwitchManager.isClose(28)) {
            edit.putBoolean("switch_for_26", false);
        } else {
            edit.putBoolean("switch_for_26", true);
        }

        if (SwitchManager.isClose(29)) {
            edit.putBoolean("switch_for_29", false);
        } else {
            edit.putBoolean("switch_for_29", true);
        }

        if (SwitchManager.isClose(32)
                && SwitchManager.isClose(34)) {
            edit.putBoolean("switch_for_32", false);
        } else {
            edit.putBoolean("switch_for_32", true);
        }

        // apply writes to disk asynchronously, while reads in this process see the new values at
        // once.
        edit.apply();
    }

    /**
     * isCacheBaseSDK is returned when nothing is stored for the key, as before the first
     * successful request; adType must be an SDK id used by saveSwitchToSP, e.g. 9 rather than 14,
     * to find a stored value.
     */
    public static boolean getSwitchFromSP(Context context, int adType, boolean isCacheBaseSDK) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE);
        String key = "switch_for_" + adType;
        return sp.getBoolean(key, isCacheBaseSDK);
    }

    /**
     * Notified after a non-empty success or any failure; an empty success does not notify.
     */
    public interface onResultListener {
        void onRequestResult();
    }
}
