/*
 * Decodes each message's "type" ordinal and acts on two types only, ignoring the rest. Any
 * throwable, including an out-of-range ordinal, is reported through the hub's dispatcher instead
 * of escaping to the worker.
 */
package com.elderix.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.util.ErrorReporter;

/**
 * Network changes on the hub's worker: a new network type updates the download strategy; a new
 * strategy tells the hub, which resumes waiting downloads.
 */
public class NetworkHandler implements EventHub.MessageHandler {
    private final EventHub service;

    public NetworkHandler(EventHub service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            Bundle data = message.getData();
            // getInt returns 0 when "type" is absent, so such a message reads as the enum's first
            // constant.
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[data.getInt("type")];
            if (type == EventDispatcher.EventType.NETWORK_CHANGED) {
                // The network type carried in the message wins over the one read from the context.
                // Java evaluates the default argument first, so getNetworkType runs even when the
                // key is present.
                int networkType = data.getInt("network_type", NetworkUtil2.getNetworkType(service.getContext()));
                service.getReporter().updateNetworkState(networkType);
            } else if (type == EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED) {
                service.notifyNetworkChanged();
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(service.getDispatcher(), t);
        }
    }
}
