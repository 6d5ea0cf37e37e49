/*
 * Sends the device language and region, the app version code and the subclass's config id to a
 * fixed host and action through requestGet. It returns that body, or null when the request fails.
 */
package com.cydelor.service.config;

import android.content.Context;

import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;
import com.melmemex.util.ManifestUtil;

import java.util.LinkedList;
import java.util.Locale;

/** Fetches the configuration entries of the ids getConfigId() names (comma separated). */
public abstract class GetConfigServer extends BaseServer {
    private static final String HOST = "app.service.example";
    private static final String ACTION_GET_CONFIG = "/config/getSkinConfig";

    public GetConfigServer(Context context) {
        super(context);
    }

    public abstract String getConfigId();

    public String requestJson() {
        LinkedList<Param> params = new LinkedList<Param>();
        // A default locale of en_US gives language "en" and region "US".
        params.add(new Param("language", Locale.getDefault().getLanguage()));
        params.add(new Param("region", Locale.getDefault().getCountry()));
        params.add(new Param("version", ManifestUtil.getVersionCode(context)));
        // The comma of an id list is encoded, so "3,4" is sent as "id=3%2C4".
        params.add(new Param("id", getConfigId()));
        return requestGet(HOST, ACTION_GET_CONFIG, params);
    }
}
