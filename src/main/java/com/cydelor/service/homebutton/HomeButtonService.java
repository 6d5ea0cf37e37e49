/*
 * Requests the skin config over HTTP and wraps the reply in HomeButtonConfig. requestJson builds
 * the query from the device locale, an optional network country code, the app version code and the
 * id list from getConfigId, then sends a GET for the skin config action to HOST, with
 * buildSignedQuery joining the parameters. The constants name the home status codes that
 * HomeButtonConfig, FirebaseRemoteConfigUtil and the callers share.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.util.CommonConfig;
import com.melmemex.util.LogUtil;
import com.melmemex.util.ManifestUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * a http request service for request config.
 */
public class HomeButtonService extends BaseServer {
    private static String mHost = "app.service.example";
    private static final String ACTION_GET_SKIN_CONFIG = "/config/getSkinConfig";
    /**
     * Copied from mHost in the constructor, so setUseBetaHost only affects services created after
     * it is called.
     */
    private String HOST = "app.service.example";

    public static final String HOME_CONFIG_MAIN_BACKGROUD = "992";
    public static final String HOME_CONFIG_SHOP_ENTRY = "996";
    public static final String HOME_CONFIG_COLLAGE_ENTRY = "6";
    public static final String HOME_CONFIG_CAMERA_ENTRY = "5";
    public static final String HOME_CONFIG_GALLERY_ENTRY = "7";
    public static final String HOME_CONFIG_RECOMMEND_ENTRY = "995";
    public static final String HOME_CONFIG_MAKEUP_ENTRY = "90";
    public static final String HOME_CONFIG_EVENT_ENTRY = "8";
    public static final String HOME_CONFIG_CHALLENGE_ENTRY = "999";
    public static final String HOME_CONFIG_SOCIAL_ENTRY = "991";
    public static final String HOME_BTN_APPICON="30";
    public static final String HOME_BTN_MAKEUP="90";
    public static final String HOME_CONFIG_VALENTINE_MAINPAGE="989";
    public static final String HOME_CONFIG_VALENTINE_CAMERAPAGE="988";

    /**
     * Compared with an entry's type in HomeButtonConfig; only this value makes it parse the
     * entry's data.
     */
    public static final String HOME_CONFIG_OPEN_STATUS = "1";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_NEW = "region_new";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ID = "id";



    public HomeButtonService(Context context) {
        super(context);
        HOST = mHost;
    }

    @Override
    protected String buildSignedQuery(String action, List<Param> params) {

        StringBuilder builder = new StringBuilder();
        for (Param param : params) {
            if (param.key == null) {
                continue;
            }
            builder.append(param.toString());
            builder.append('&');
        }
        int length = builder.length();
        if (length > 0) {
            builder.deleteCharAt(length - 1);
        }

        return builder.toString();
    }

    public String requestJson() {
        LogUtil.logV(logTag, "GetConfigServer requestJson <-----");
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        params.add(new Param(KEY_REGION, Locale.getDefault().getCountry()));
        String networkCountryCode= CommonConfig.getInstance(context).getCountryCode();
        // region_new is sent only when a network country code is known.
        if (!TextUtils.isEmpty(networkCountryCode)){
            params.add(new Param(KEY_REGION_NEW, networkCountryCode));
        }
        params.add(new Param(KEY_VERSION, ManifestUtil.getVersionCode(context)));
        params.add(new Param(KEY_ID, getConfigId()));
        String json = requestGet(HOST,ACTION_GET_SKIN_CONFIG, params);
        LogUtil.logV(logTag, "GetConfigServer requestJson -----> params ");
        return json;
    }

    public String getConfigId() {
        // Yields "992,999,991", the same three ids HomeButtonConfig reads from the response.
        return String.format("%s,%s,%s", HOME_CONFIG_MAIN_BACKGROUD,HOME_CONFIG_CHALLENGE_ENTRY,HOME_CONFIG_SOCIAL_ENTRY);
    }

    public HomeButtonConfig getHomeButtonConfig() {
        // The request runs before this returns; if the body is null, parseResult returns at once
        // and getInfo gives null.
        return new HomeButtonConfig(requestHomeButtonJson());
    }

    public String requestHomeButtonJson() {
        LogUtil.logV(logTag, "requestHomeButtonJson <-----");
        String json = requestJson();
        LogUtil.logV(logTag, "requestHomeButtonJson ----->" + json);
        return json;
    }

    /**
     * Static, so the choice applies to every HomeButtonService created afterwards.
     */
    public static void setUseBetaHost(boolean useBetaHost) {
        mHost = useBetaHost ? "beta.service.example" : "app.service.example";
    }
}
