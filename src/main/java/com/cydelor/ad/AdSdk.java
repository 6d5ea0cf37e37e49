/*
 * Process-wide entry point of the ad module. init wires lifecycle callbacks and error reporting,
 * asks the server whether the config's api code changed, and on a background thread loads the
 * cached config, falling back to the asset config, before initialising the ad SDKs on the main
 * thread. A new api code triggers requestAdConfig, whose callback swaps in the server config and
 * reinitialises, plus a switch request that may close ads. Lookups delegate to the current
 * AdConfig and treat a missing config as no data and ads off.
 */
package com.cydelor.ad;

import android.app.Application;
import android.content.Context;

import com.cydelor.ad.errorreport.ErrorReport;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.UIUtils;

import java.util.Locale;
import java.util.Map;

public class AdSdk {

    private static final int MAX_RETRY_REQUEST_COUNT = 3;

    /**
     * Failed config requests so far, read and bumped by AdConfigCallback to cap retries.
     */
    int mRetryCount = 0;

    /**
     * Static so onEvent works without an instance; while null, events are dropped.
     */
    static IOnEventListener eventListener;
    private static AdSdk sInstance = null;
    Context mContext = null;
    private String mCountryCode = null;
    /**
     * Active config: cache or asset at start, replaced by each successful server fetch.
     */
    AdConfig mAdConfig = null;
    /**
     * Asset copy kept apart so callers can still read the bundled defaults after a server config
     * takes over.
     */
    private AdConfig mAdConfigAssert = null;
    SdkInitializer mSDKinitializer = new SdkInitializer();

    private AdSdk() {
    }

    public static void setOnEventListener(IOnEventListener listener) {
        eventListener = listener;
    }

    public static synchronized AdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new AdSdk();
        }
        return sInstance;
    }

    public void setAdAppKey(int channelId, String appKey) {
        mSDKinitializer.setSDKKey(channelId, appKey);
    }

    public AdConfig getmAdConfig() {
        return mAdConfig;
    }

    public void setCounty(String country) {
        mCountryCode = country;
    }

    /**
     * Must run before any request, since requestAdVersion and requestAdConfig both use mContext,
     * which is set here.
     */
    public void init(Application application) {
        SdkInitializer.initActivityLifecycleCallbacks(application);
        mContext = application.getBaseContext().getApplicationContext();
        // 进行错误上报相关操作
        ErrorReport.init(mContext);
        // 检查配置版本是否有更新，有更新就再次去请求配置
        requestAdVersion();
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                // 加载开关数据
                SwitchManager.loadFromCache(mContext);
                // The version check may already have installed a server config by the time this
                // runs, so the cache is read only when nothing is set.
                if (mAdConfig == null) {
                    mAdConfig = CommonUtil.requestAdConfigFromCache(mContext);
                }
                // 加载Asset广告配置数据
                mAdConfigAssert = CommonUtil.requestAdConfigFromAssert(mContext);
                // 优先使用缓存配置，如果没有使用Asset中配置
                if (mAdConfig == null) {
                    mAdConfig = mAdConfigAssert;
                }
                // SDK initialisation is posted back to the main thread once the file reads finish.
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化SDK
                        mSDKinitializer.init(mContext, mAdConfig);
                    }
                });
            }
        });
    }

    private void requestAdVersion() {
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }
        ADApiService service = ADRetrofitManager.getInstance().create(ADApiService.class);
        mContext.getPackageName();
        // The server answers with the current api code for this package; only a code differing
        // from the stored one triggers a config and switch request.
        service.getAdApiCode(mContext.getPackageName()).enqueue(new BaseCallback<BaseModel<String>>() {
            @Override
            protected void onSuccess(BaseModel<String> model) {
                if (model != null) {
                    String localApiCode = CommonUtil.getAdConfigApiCode(mContext);
                    if (!localApiCode.equals(model.data)) {
                        DebugUtil.logV("api code is difference : old %s new %s ", localApiCode, model.data);
                        requestAdConfig(model.data);
                        // 如果发现version变化了直接去请求开关
                        requestSwitch();
                    } else {
                        DebugUtil.logV("api code is equals : " + localApiCode);
                    }
                } else {
                    DebugUtil.logV("request api code result is null");
                }
            }

            @Override
            protected void onError(String error) {
                DebugUtil.logV("request api code fail : " + error);
            }
        });
        DebugUtil.logV("request api code start");
    }

    private void requestSwitch() {
        SwitchManager.requestAdSwitch(mContext, new SwitchManager.onResultListener() {
            @Override
            public void onRequestResult() {
                mSDKinitializer.closeAdBySwitch(mContext);
            }
        });
    }

    /**
     * Asks the server for the config of the given api code; AdConfigCallback installs the answer.
     */
    final void requestAdConfig(String apiCode) {
        ADApiService service = ADRetrofitManager.getInstance().create(ADApiService.class);
        // Sends language, app version code, package name and first install time cut from
        // milliseconds to whole seconds (5999 ms becomes 5); the api code is handed to the
        // callback so a success can store it.
        service.getAdList(Locale.getDefault().getLanguage(),
                CommonUtil.getVersionCode(mContext),
                mContext.getPackageName(),
                Long.valueOf(CommonUtil.getFirstInstallTime(mContext) / 1000L),
                apiCode).enqueue(new AdConfigCallback(this, apiCode));
        DebugUtil.logV("request config start");
    }

    public static void setDebug(boolean isDebug) {
        DebugUtil.sIsDebug = isDebug;
    }

    public AdItem.AdInfo[] getAdInfo(int adIndex) {
        return mAdConfig == null ? null : mAdConfig.getAdInfos(adIndex);
    }

    public AdItem getADItem(int adIndex) {
        return mAdConfig == null ? null : mAdConfig.getAdItem(adIndex);
    }

    // 从Asset配置中获取
    public AdItem getADItemFromAssert(int adIndex) {
        return mAdConfigAssert == null ? null : mAdConfigAssert.getAdItem(adIndex);
    }

    public AdItem.AdInfo[] getAdInfoFromAssert(int adIndex) {
        return mAdConfigAssert == null ? null : mAdConfigAssert.getAdInfos(adIndex);
    }

    /**
     * Returns true while no config is loaded, so ads stay off until the cache, asset or server
     * supplies one.
     */
    public boolean isAdOff(int adIndex) {
        return mAdConfig == null || mAdConfig.isAdOff(adIndex);
    }

    public void setPlaceHoldImageAndIcon(int image, int icon) {
        PlaceHoldBitmap.setPlaceHoldImage(image);
        PlaceHoldBitmap.setPlaceHoldIcon(icon);
    }

    /**
     * params must be non-null, since its size is read first; an empty map or no listener drops the
     * event.
     */
    public static void onEvent(Context context, String event, Map<String, String> params) {
        if (eventListener != null && params.size() > 0) {
            DebugUtil.logV("UfotoAdSdk", "onEvent key:" + event + " param:" + params.toString());
            eventListener.onEvent(context, event, params);
        }
    }
}
