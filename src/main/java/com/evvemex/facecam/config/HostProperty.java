/*
 * Decides whether the app's networked modules should talk to beta hosts or production hosts, and
 * passes that one flag to each of them. A build is treated as beta when the shared debug switch is
 * on or when the manifest version code is 10000 or higher. The result is logged and then handed
 * unchanged to thirteen module setters, so they all use the same mode.
 */
package com.evvemex.facecam.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evvemex.facecam.events.ValentineEntry;
import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.point.PointManager;
import com.melmemex.stat.UmengStatApiImpl;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ManifestUtil;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.common.push.im.server.MessageRetrofitManager;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.service.homebutton.HomeButtonService;
import com.cydelor.service.launch.LaunchServer;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.server.ShopResourceServer;

/**
 * 开启测试服地址的地方
 */
public class HostProperty {

    /**
     * 根据打包的模式（debug/release）或版本号来确定是否开启
     */
    public static void init(@NonNull Context context) {
        int versionCode = ManifestUtil.getVersionCode(context);
        // CommonUtil.DEBUG wins on its own. Otherwise the version code decides: a release build
        // with version code 9999 uses the formal hosts, and one with 10000 uses the beta hosts.
        boolean isUseBetaHost = CommonUtil.DEBUG || versionCode >= 10000;
        // Both branches log at error level, so the chosen mode still shows when lower log levels
        // are filtered out.
        if (isUseBetaHost) {
            Log.e("HostProperty", "HostProperty mode = BETA");
        } else {
            Log.e("HostProperty", "HostProperty mode = FORMAL");
        }
        // Every setter receives the same flag. A new networked module needs its own setter call
        // here, or it is never told which host to use.
        ApiManager.getInstance().setUseBetaHost(isUseBetaHost);
        ShopResourceServer.setUseBetaHost(isUseBetaHost);
        ApiManagerV2.getInstance().setUseBetaHost(isUseBetaHost);
        HomeButtonService.setUseBetaHost(isUseBetaHost);
        LaunchServer.setUseBetaHost(isUseBetaHost);
        RetrofitAdConfigs.getInstance().setUseBetaHost(isUseBetaHost);
        ADRetrofitManager.setUseBetaHost(isUseBetaHost);
        ChallengeRetrofitManager.setUseBetaHost(isUseBetaHost);
        MessageRetrofitManager.setUseBetaHost(isUseBetaHost);
        UfotoLoginManager.setUseBetaHost(isUseBetaHost);
        ValentineEntry.setUseBetaHost(isUseBetaHost);
        UmengStatApiImpl.setUseBetaHost(isUseBetaHost);
        PointManager.getInstance().setUseBetaHost(isUseBetaHost);
    }
}
