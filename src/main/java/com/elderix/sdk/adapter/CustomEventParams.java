/*
 * Mutable holder of request inputs that the caller fills before building an adapter. The
 * CustomEventAdapter constructor reads the context, size, render flag, handler and both extras,
 * and the subclasses read the unit id. Nothing here is validated. The handler must be non-null for
 * any load result to arrive, and a null server extras object leaves both of the adapter's maps
 * empty.
 */
package com.elderix.sdk.adapter;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

public class CustomEventParams {

    private Context context;
    private CEAdSize adSize;
    private JSONObject serverExtras;
    private JSONObject localExtras;
    private boolean renderInline;
    private Handler handler;
    /**
     * Each adapter subclass passes this to ReflectUtil.newInstance when it builds its network
     * object.
     */
    private String unitId;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLocalExtras(JSONObject localExtras) {
        this.localExtras = localExtras;
    }

    public JSONObject getLocalExtras() {
        return localExtras;
    }

    public void setServerExtras(JSONObject serverExtras) {
        this.serverExtras = serverExtras;
    }

    public JSONObject getServerExtras() {
        return serverExtras;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return this.unitId;
    }

    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    public CEAdSize getAdSize() {
        return adSize;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isRenderInline() {
        return renderInline;
    }

    public void setRenderInline(boolean renderInline) {
        this.renderInline = renderInline;
    }
}
