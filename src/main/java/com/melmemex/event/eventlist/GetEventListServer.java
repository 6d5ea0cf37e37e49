/*
 * Fetches the event list from the event server. requestJson sends a GET to a fixed host and path
 * with paging, language, app version, event type and country parameters, and returns the raw
 * response, which GetEventListThread parses.
 */
package com.melmemex.event.eventlist;

import android.content.Context;

import com.melmemex.util.CommonConfig;
import com.melmemex.util.LogUtil;
import com.melmemex.util.ManifestUtil;
import com.cydelor.service.Param;
import com.cydelor.service.config.GetConfigServer;

import java.util.LinkedList;
import java.util.Locale;

public class GetEventListServer extends GetConfigServer {

    private final static String ACTION_GET_TOPIC = "/activityApi/listActivityV2";

    private final static String KEY_PAGE = "page";

    private final static String KEY_ROWS = "rows";

    private final static String KEY_LANGUAGE = "language";

    private final static String KEY_VERSION = "version";

    private final static String KEY_ACTTYPE = "actType";

    private final static String KEY_COUNTRY = "country";

    private String HOST = "app.events.example";

    public GetEventListServer(Context context) {
        super(context);
    }

    @Override
    public String getConfigId() {
        return null;
    }

    @Override
    public String requestJson() {
        LogUtil.logV(logTag, "GetConfigServer requestJson <-----");
        // customParams放置自定义的请求参数 并以Param的形式存放 要放置到请求的URL的PARAM里面的参数
        LinkedList<Param> customParams = new LinkedList<Param>();
        // Always asks for page 1 with 20 rows and actType 0; requestJson takes no arguments, so
        // these values cannot change from one call to the next.
        customParams.add(new Param(KEY_PAGE, 1));
        customParams.add(new Param(KEY_ROWS, 20));
        // Language is read from the default Locale and country from CommonConfig on each call, so
        // a change shows up in the next fetch.
        customParams.add(new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        customParams.add(new Param(KEY_VERSION, ManifestUtil.getVersionCode(context)));
        customParams.add(new Param(KEY_ACTTYPE, 0));
        customParams.add(new Param(
                KEY_COUNTRY,
                CommonConfig.getInstance(context)
                        .getCountryCode()));

        String jsonResult = requestGet(HOST, ACTION_GET_TOPIC, customParams);
        LogUtil.logV(logTag, "GetConfigServer requestJson ----->");
        return jsonResult;
    }
}
