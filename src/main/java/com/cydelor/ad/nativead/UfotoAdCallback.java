/*
 * Completes the network path of NativeAdUfoto.loadAd by storing the server's ad on the
 * NativeAdUfoto. It then marks the ad as loaded, notifies the listener and reports a show.
 */
package com.cydelor.ad.nativead;

import com.cydelor.ad.AdError;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;

class UfotoAdCallback extends BaseCallback<BaseModel<UfotoNativeAdInfo>> {

    final NativeAdUfoto ufoto;

    UfotoAdCallback(NativeAdUfoto instance) {
        ufoto = instance;
    }

    @Override
    protected void onSuccess(BaseModel<UfotoNativeAdInfo> response) {
        ufoto.ufotoAdInfo = response.data;
        ufoto.updateTrackUrl();
        ufoto.isAdLoaded = true;
        ufoto.adListener.onLoaded(ufoto);
        ufoto.adListener.onShow(ufoto);
        ufoto.reportAD(ADApiService.TYPE_SHOW);
        // The ad is saved under placementId only after the listener calls and the show report.
        // isInCache looks for it there on later loads.
        CommonUtil.saveCacheAd(ufoto.context, ufoto.ufotoAdInfo, ufoto.placementId);
    }

    @Override
    protected void onError(String response) {
        DebugUtil.logV(response);
        // Every failure is reported as error code 1, "No fill.", whatever the cause. The response
        // text is only logged.
        ufoto.adListener.onError(new AdError(1, "No fill."));
    }
}
