/*
 * Builds GET requests for the config servers. buildSignedQuery joins the params into a query
 * string, and requestGet places it after the host and action, logs the url and returns HttpUtil's
 * body. Subclasses supply the host, the action and the params.
 */
package com.cydelor.service;

import android.content.Context;

import com.melmemex.util.HttpUtil;
import com.melmemex.util.LogUtil;

import java.util.List;

/** A config server of the app: GET http://host/action?query, the body answered as text. */
public abstract class BaseServer {
    protected final Context context;
    protected final String logTag;

    public BaseServer(Context context) {
        this.context = context;
        this.logTag = getClass().getSimpleName();
    }

    /** The query of the request (the servers may want it signed); params without a key are left out. */
    protected String buildSignedQuery(String action, List<Param> params) {
        StringBuilder builder = new StringBuilder();
        // Params are joined in list order with '&' between them, so ("a","1") and ("b","c d") give
        // "a=1&b=c+d".
        for (Param param : params) {
            if (param.key == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(param.toString());
        }
        return builder.toString();
    }

    /** The response body, or null when the request fails. */
    protected String requestGet(String host, String action, List<Param> params) {
        String query = buildSignedQuery(action, params);
        // The '?' is added only for a non-empty query, so an empty param list leaves the url
        // ending at the action.
        String url = "http://" + host + action + (query == null || query.length() == 0 ? "" : "?" + query);
        LogUtil.logV(logTag, "requestGet %s", url);
        return HttpUtil.HTTPRequest(context, url, null, null);
    }
}
