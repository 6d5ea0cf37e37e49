/*
 * Drives the session life cycle and background work for the event hub. Session start and end
 * switch the ad mode, send open and close events and may resume the hub, and a background fetch
 * alarm is armed with AlarmManager from the fetch config. Each alarm-driven fetch re-arms the
 * alarm, reports battery level and free storage, and asks the asset checker to refresh assets.
 * Preload requests are mapped to their placement groups and queued, and connectivity changes are
 * forwarded as NETWORK_CHANGED messages.
 */
package com.elderix.sdk.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.playback.EventHub;
import com.elderix.sdk.util.AssetChecker;
import com.elderix.sdk.util.DeviceInfo2;
import com.elderix.sdk.util.DeviceState;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.ScheduleReceiver;

import java.io.IOException;
import java.util.Calendar;

public class SessionHandler implements EventHub.MessageHandler {
    private EventHub service = null;
    private com.elderix.sdk.listener.AdContext adManager = null;
    private AssetChecker helper = null;

    public SessionHandler(EventHub service, com.elderix.sdk.listener.AdContext adManager, AssetChecker helper) {
        this.service = service;
        this.adManager = adManager;
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (!this.service.isShutDown()) {
                Bundle data = message.getData();
                EventDispatcher.EventType eventType = EventDispatcher.EventType.values()[data.getInt("type")];

                switch (eventType) {
                    case TASK_BACKGROUND_FETCH:
                        onBackgroundFetch();
                        break;
                    case PRELOAD_PROCESS:
                        onPreload(data);
                        break;
                    case SESSION_START:
                        onSessionStart();
                        break;
                    case SESSION_END:
                        onSessionEnd(data);
                        break;
                    case AD_MODE_CHANGED:
                        onAdModeChanged(service);
                        break;
                    case CONNECTIVITY_ACTION:
                        onConnectivityChanged();
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.reportError(this.service.getDispatcher(), throwable);
        }
    }

    private void onSessionStart() {
        this.service.setAdMode(1);

        this.service.getEventTracker().sendOpen(DeviceState.getLastKnownLocation(this.service.getContext()), DeviceInfo2.getVideoBitrateLimit());

        // Arming the alarm at every session start replaces any earlier alarm, because
        // scheduleBackgroundAlarm cancels first.
        scheduleBackgroundAlarm();
        this.service.trackTriggerResponse();

        tryRelease();
    }

    private void onSessionEnd(Bundle data) throws IOException {
        this.service.setAdMode(2);

        this.service.getEventTracker().sendClose(data.getInt("duration"));
        // The close event goes out before the config flush, and the fetch queue learns of the end
        // last.
        this.service.getConfig().flush();

        tryRelease();

        this.service.getFetchQueue().post(EventDispatcher.EventType.SESSION_END);
    }

    private void onBackgroundFetch() {
        AdConfig2 config = adManager.getAdStats();
        if (config == null) {
            return;
        }

        FetchUtils fetchConfig = config.getFetchConfig();
        if (fetchConfig == null || fetchConfig.isDisabled()) {
            return;
        }

        // Below API 19 the repeating alarm from scheduleBackgroundAlarm keeps firing, so only
        // newer versions re-arm here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scheduleBackgroundAlarm();
        }

        // Outside live mode the alarm is still re-armed, but nothing else runs.
        if (!this.service.isLiveMode()) {
            return;
        }

        this.service.trackTriggerResponse();

        if (this.service.getEventTracker() != null && fetchConfig.isBackgroundEnabled()) {
            // Free space is turned into whole MB and stays -1 when it is unknown; for example,
            // 524288000 bytes gives 500.
            long availableSize = StorageManager.availableBytes(StorageManager.statsFor(this.service.getContext()).getAvailable());
            int availableSizeInMB = -1;
            if (availableSize != -1) {
                availableSizeInMB = (int) (availableSize / 1024 / 1024);
            }
            DeviceState.BatteryInfo batteryInfo = DeviceState.getBatteryInfo(this.service.getContext());
            // Without a battery reading, no battery status is sent.
            if (batteryInfo != null) {
                this.service.getEventTracker().sendBatteryStatus(
                        batteryInfo.chargeState.toString(),
                        batteryInfo.batteryLevel,
                        availableSizeInMB);
            }
        }

        // When checkAssets returns false, the hub may be resumed at once.
        if (!this.helper.checkAssets(this.adManager.getRetryCount(), this.service.getSessionCount(), service.getContext(), fetchConfig)) {
            tryRelease();
        }
    }

    /**
     * Resumes the hub only while the app is in the foreground.
     */
    private void tryRelease() {
        if (this.service.isAppForeground()) {
            this.service.onResume();
        }
    }

    public void scheduleBackgroundAlarm() {
        Intent serviceIntent = new Intent(this.service.getContext(), ScheduleReceiver.class);

        // Request code 0 and flags 0 give the same PendingIntent each time, so the cancel below
        // removes the alarm set by an earlier call.
        PendingIntent pi = PendingIntent.getBroadcast(
                this.service.getContext(), 0, serviceIntent, 0);

        AlarmManager alarmMgr = (AlarmManager) this.service.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null || pi == null) {
            return;
        }

        // Cancelling before the config checks means a missing or disabled fetch config leaves no
        // alarm set.
        alarmMgr.cancel(pi);

        AdConfig2 config = adManager.getAdStats();
        if (config == null) {
            return;
        }

        FetchUtils fetchUtils = config.getFetchConfig();
        if (fetchUtils == null || fetchUtils.isDisabled()) {
            return;
        }

        long interval = fetchUtils.getIntervalMillis();

        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            // From API 19 a one-shot exact alarm is set, re-armed on each background fetch
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + interval, pi);
            } else {
                // Before API 19 a single repeating alarm starts now and fires every interval; for
                // example, an interval of 3600000 ms fires hourly.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pi);
            }
        }
    }

    private void onPreload(Bundle data) throws IOException {
        InternalRequestInfo[] requestList = (InternalRequestInfo[]) data.getParcelableArray("request_info");
        // Without a request_info array nothing is sent or queued.
        if (requestList == null) {
            return;
        }

        // Only external requests, where is_internal is 0 or absent, are sent as a preload event.
        if (data.getInt("is_internal") == 0) {
            this.service.getEventTracker().sendPreload(requestList);
        }

        // Requests whose placement has no group are dropped; the others get the group name and are
        // queued one by one.
        for (InternalRequestInfo info : requestList) {
            PlacementGroup group = this.adManager.getPlacement(info.getPlacement());

            if (group != null) {
                info.setGroupName(group.getName());
                this.service.getFetchQueue().enqueue(info);
            }
        }
    }

    private void onAdModeChanged(EventHub service) {
        // The hub is paused when it reports that it is not running; otherwise nothing happens.
        if (!service.isRunning()) {
            service.onPause();
        }
    }

    private void onConnectivityChanged() {
        int networkType = NetworkUtil2.getNetworkType(this.adManager.getContext());

        Logger.debug("Update network status [%s]", NetworkUtil2.networkTypeName(networkType));

        // NETWORK_CHANGED is dispatched only when the network type differs from the value that
        // getTimeoutSeconds returns.
        if (this.adManager.getTimeoutSeconds() != networkType) {
            Bundle data = new Bundle();

            data.putInt("type", EventDispatcher.EventType.NETWORK_CHANGED.ordinal());
            data.putInt("network_type", networkType);

            this.service.getDispatcher().dispatch(data);
        }
    }

}
