/*
 * Reacts to configuration and data changes relayed by the event hub, mainly by resetting or
 * steering the fetch queue. A changed serving config points the hosts at their new values and
 * restarts event tracking. Placement and ad-list changes clear the queue and may post a follow-up,
 * while unit resolution and asset readiness pass straight to the queue. Messages are ignored once
 * the hub is shut down.
 */
package com.elderix.sdk.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.util.ErrorReporter;

import java.io.File;
import java.io.IOException;

public class DataHandler implements EventHub.MessageHandler {
    private EventHub service = null;
    private com.elderix.sdk.listener.AdContext adManager = null;

    public DataHandler(EventHub service, com.elderix.sdk.listener.AdContext adManager) {
        this.service = service;
        this.adManager = adManager;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (!this.service.isShutDown()) {
                Bundle data = message.getData();
                // Reads the "type" int as an EventDispatcher.EventType ordinal; a bad value throws
                // and is reported through the dispatcher.
                EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[data.getInt("type")];

                switch (eventType) {
                    case DATA_SERVING_CFG_CHANGED:
                        onServingConfigChanged(data);
                        break;
                    case DATA_PH_CFG_CHANGED:
                        onPhConfigChanged(data);
                        break;
                    case DATA_ADLIST_CHANGED:
                        onAdListChanged(data);
                        break;
                    case DATA_UNIT_RESOLVE_COMPLETE:
                        onUnitResolveComplete(data);
                        break;
                    case DATA_ASSET_READY:
                        onAssetReady(data);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.reportError(this.service.getDispatcher(), throwable);
        }
    }

    private void onServingConfigChanged(Bundle data) {
        AdConfig2 config = this.adManager.getAdStats();

        // Without an ad stats config nothing changes, not even the queue.
        if (config != null) {
            this.service.getConfig().setPrimaryHost(config.getPrimaryHost());
            this.service.getConfig().setSecondaryHost(config.getSecondaryHost());
            // Pending fetches are dropped before tracking is restarted against the new hosts.
            this.service.getFetchQueue().clear();

            // getDir creates the private I2WEVENTS directory if needed. The tracker is then
            // re-initialised with it, the current muted state and the new config, and only after
            // that is the session ended.
            File eventPath = this.service.getContext().getDir("I2WEVENTS", Context.MODE_PRIVATE);
            this.service.getEventTracker().init(this.service.getMessageHandler(), config, eventPath, this.adManager, this.adManager.isMuted());
            this.service.endSession();
        }
    }

    private void onPhConfigChanged(Bundle data) throws IOException {
        this.service.getFetchQueue().clear();
        this.service.getFetchQueue().post(EventDispatcher.EventType.DATA_PH_CFG_CHANGED);
    }

    private void onAdListChanged(Bundle data) throws IOException {
        this.service.getFetchQueue().clear();

        // When "is_unit_resolved" is 1 the queue is only cleared; a missing key reads as 0, so the
        // change is posted.
        if (data.getInt("is_unit_resolved") != 1) {
            this.service.getFetchQueue().post(EventDispatcher.EventType.DATA_ADLIST_CHANGED);
        }
    }

    private void onUnitResolveComplete(Bundle data) throws IOException  {
        String groupName = data.getString("group");
        int unitId = data.getInt("unit_id");

        this.service.getFetchQueue().resolveUnit(groupName, unitId);
    }

    private void onAssetReady(Bundle data) {
        this.service.getFetchQueue().setReady(true);
    }

}
