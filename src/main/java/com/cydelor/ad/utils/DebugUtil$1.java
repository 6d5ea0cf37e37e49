package com.cydelor.ad.utils;

import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;

/**
 * Callback that only logs the result of an error-report request. Neither outcome triggers a retry.
 */
final class DebugUtil$1 extends BaseCallback<BaseModel<String>> {
    DebugUtil$1() {
    }

    @Override // com.cydelor.common.network.BaseCallback
    protected void onSuccess(BaseModel<String> baseModel) {
        // The response body is ignored; only the fact that the request succeeded is logged.
        DebugUtil.logV("report Error success!");
    }

    @Override // com.cydelor.common.network.BaseCallback
    protected void onError(String errorCode) {
        DebugUtil.logV("report Error fail!");
    }
}
