/*
 * A mutable holder of optional request data for NativeAd.loadAd; every field stays null until its
 * setter is called.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

/**
 * What an app adds to an ad request: the placement, extra values and the stream helper's info.
 */
public class RequestInfo {
    private String placement;
    /**
     * The JSONObject reference itself is kept, so changes made to the object after setLocalExtra
     * still show here.
     */
    private JSONObject localExtra;
    private StreamHelperRequestInfo streamHelperRequestInfo;

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public JSONObject getLocalExtra() {
        return localExtra;
    }

    public void setLocalExtra(JSONObject localExtra) {
        this.localExtra = localExtra;
    }

    public StreamHelperRequestInfo getStreamHelperRequestInfo() {
        return streamHelperRequestInfo;
    }

    public void setStreamHelperRequestInfo(StreamHelperRequestInfo streamHelperRequestInfo) {
        this.streamHelperRequestInfo = streamHelperRequestInfo;
    }
}
