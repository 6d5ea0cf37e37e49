/*
 * Logs the outcome of one show or click report sent by NativeAdUfoto.reportAD, with its placement
 * id and report type. Neither success nor failure reaches the ad listener or causes a retry.
 */
package com.cydelor.ad.nativead;

import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;

class ReportCallback extends BaseCallback<BaseModel<String>> {

    final NativeAdUfoto ufoto;
    final int type;

    ReportCallback(NativeAdUfoto instance, int showOrClick) {
        ufoto = instance;
        type = showOrClick;
    }

    @Override
    protected void onSuccess(BaseModel<String> response) {
        DebugUtil.logV("success report ufoto ad : %s show or click : %d", ufoto.placementId, type);
    }

    @Override
    protected void onError(String response) {
        DebugUtil.logV("fail report ufoto ad : %s show or click : %d ", ufoto.placementId, type);
    }
}
