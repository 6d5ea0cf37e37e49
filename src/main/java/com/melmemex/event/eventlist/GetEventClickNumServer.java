/*
 * Reports a click on one event to the event server. requestJson(int) sends a GET to a fixed host
 * and path with activityId as the only custom query parameter. It returns the raw response text
 * from the inherited requestGet.
 */
package com.melmemex.event.eventlist;

import android.content.Context;

import com.melmemex.event.webfiles.FileDirSharedPreferences;
import com.melmemex.util.LogUtil;
import com.cydelor.service.Param;
import com.cydelor.service.config.GetConfigServer;

import java.util.LinkedList;

public class GetEventClickNumServer extends GetConfigServer {

    private final static String ACTION_GET_TOPIC = "/activityApi/addClick";

    private final static String KEY_ACTIVITYID = "activityId";

    private FileDirSharedPreferences mFileDirSharedPreferences;

    private String HOST = "app.events.example";

    public GetEventClickNumServer(Context context) {
        super(context);

        mFileDirSharedPreferences = new FileDirSharedPreferences(context);
    }

    @Override
    public String getConfigId() {
        return null;
    }

    /**
     * Overloads rather than overrides the base requestJson, so the caller must pass the event id,
     * as GetEventClickThread does.
     */
    public String requestJson(int activityId) {
        LogUtil.logV(logTag, "GetConfigServer requestJson <-----");
        // customParams放置自定义的请求参数 并以Param的形式存放 要放置到请求的URL的PARAM里面的参数
        LinkedList<Param> customParams = new LinkedList<Param>();
        customParams.add(new Param(KEY_ACTIVITYID, activityId));
        String jsonResult = requestGet(HOST, ACTION_GET_TOPIC, customParams);
        LogUtil.logV(logTag, "GetConfigServer requestJson ----->");
        return jsonResult;
    }
}
