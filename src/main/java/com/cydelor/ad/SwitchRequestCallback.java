/*
 * Handles the server's switch response: a non-empty list replaces SwitchManager's map, is
 * persisted per SDK and as raw JSON, and the listener is told, while a failure falls back to the
 * cached response before telling the listener.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;

final class SwitchRequestCallback extends BaseCallback<BaseModel<List<ADSwitchModel>>> {

    final Context context;
    /**
     * May be null; both callbacks check before notifying.
     */
    final SwitchManager.onResultListener listener;

    SwitchRequestCallback(Context context, SwitchManager.onResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onSuccess(BaseModel<List<ADSwitchModel>> response) {
        List<ADSwitchModel> data = response.data;
        // An empty list changes nothing and does not notify the listener.
        if (ArrayUtils.isEmpty(data)) {
            DebugUtil.logV("AdSdk request switch is empty");
        } else {
            // A fresh map drops channels absent from this response, which isClose then treats as
            // closed.
            SwitchManager.switchMap = new SparseArray<>();
            for (int i = 0; i < data.size(); i++) {
                ADSwitchModel value = data.get(i);
                SwitchManager.switchMap.put(value.channelId, value);
                DebugUtil.logV("switch server : %s", value.toString());
            }
            // 将获取到的结果存到SP中
            SwitchManager.saveSwitchToSP(context);

            // Runs after the map and per-SDK flags are updated but before the raw response is
            // stored.
            if (null != listener) {
                listener.onRequestResult();
            }

            SharedPreferences sp = context.getSharedPreferences(SwitchManager.SP_NAME_SWITCH, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Same key loadFromCache reads, so a later failed request can rebuild the map from
            // this response.
            edit.putString("sp_key_switch_json", JsonUtils.toJsonString(response));
            edit.apply();
        }
    }

    @Override
    protected void onError(String errorMessage) {
        // 加载完成后调用接口，失败也通知
        DebugUtil.logE("AdSdk request switch fail: " + errorMessage);
        // Does nothing if the map is already filled, e.g. by an earlier success in this process.
        SwitchManager.loadFromCache(context);
        if (null != listener) {
            listener.onRequestResult();
        }
    }
}
