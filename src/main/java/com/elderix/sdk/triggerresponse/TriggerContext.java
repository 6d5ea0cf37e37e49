/*
 * Gives tracking code one view of an ad session. It forwards the session's lock, executor, pending
 * map, headers and macro source, derives the tracking directory and retry settings, and holds the
 * params for the current trigger. After release the session is null, so getters that go through it
 * must not be called again; only getParams and setParams stay usable.
 */
package com.elderix.sdk.triggerresponse;

import android.content.Context;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.provider.MacroValues;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class TriggerContext {

    private AdContext session = null;
    private JsonParams params = null;

    public TriggerContext(AdContext session) {
        this.session = session;
    }

    public Object getLock() {
        return session.getLock();
    }

    public Context getContext() {
        return session.getContext();
    }

    public File getTrackingDir() {
        // App-private directory named "tracking", obtained from Context.getDir, which creates it
        // when it is absent.
        return session.getContext().getDir("tracking", Context.MODE_PRIVATE);
    }

    public ConcurrentHashMap<String, Boolean> getPendingMap() {
        return session.getPlacementStates();
    }

    public String getFilePrefix() {
        // writeTrackingFile names files with this prefix and listPendingFiles selects files by it,
        // so both rely on this one value.
        return "t_";
    }

    public ExecutorService getExecutor() {
        return session.getExecutor();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil2.isValidNetworkType(session.getTimeoutSeconds());
    }

    public JsonParams getParams() {
        return params;
    }

    public void setParams(JsonParams params) {
        this.params = params;
    }

    public int getRetryCount() {
        AdConfig2 adStats = session.getAdStats();
        // Falls back to a single attempt when the session has no stats.
        return adStats != null ? adStats.getTrackingRetryCount() : 1;
    }

    public int getRetryDelay() {
        AdConfig2 adStats = session.getAdStats();
        // Falls back to 3000 when the session has no stats; flushPending uses this value as the
        // HTTP read timeout.
        return adStats != null ? adStats.getTrackingTimeout() : 3000;
    }

    public MacroValues getMacroSource() {
        return session.getSdkConfig();
    }

    public void release() {
        this.session = null;
        if (params != null) {
            params.clear();
            params = null;
        }
    }



    public Map<String, String> getHeaders() {
        return session.getExtras();
    }
}
