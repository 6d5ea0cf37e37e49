/*
 * Handles the answer to a config request: a success installs a fresh AdConfig on the AdSdk,
 * reinitialises the SDKs with it and caches the response and its api code; a failure retries
 * through AdSdk.
 */
package com.cydelor.ad;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;

class AdConfigCallback extends BaseCallback<BaseModel<List<AdItem>>> {
    final AdSdk sdk;
    final String apiCode;

    AdConfigCallback(AdSdk sdk, String apiCode) {
        this.sdk = sdk;
        this.apiCode = apiCode;
    }

    @Override
    protected void onSuccess(BaseModel<List<AdItem>> model) {
        sdk.mAdConfig = new AdConfig(model.data);
        sdk.mSDKinitializer.init(sdk.mContext, sdk.mAdConfig);
        DebugUtil.logJsonInfo("server", model.data);
        CommonUtil.saveAdConfigToCache(sdk.mContext, JsonUtils.toJsonString(model));
        // The api code is stored only after a success, so a failed fetch keeps the old code and
        // the next version check requests again.
        CommonUtil.saveAdConfigApiCode(sdk.mContext, apiCode);
    }

    @Override
    protected void onError(String error) {
        DebugUtil.logE("AdSdk request config fail: " + error);
        sdk.mRetryCount++;
        // With the count starting at 0, failures 1 and 2 retry and failure 3 stops.
        if (sdk.mRetryCount < 3) {
            DebugUtil.logV("AdSdk request config retry count: %d", sdk.mRetryCount);
            sdk.requestAdConfig(apiCode);
        }
    }
}
