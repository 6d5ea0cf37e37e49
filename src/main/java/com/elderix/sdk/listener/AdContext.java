/*
 * Declares the read access that SDK components get to shared state, on top of the SdkClock
 * methods. It covers the Android Context, an ExecutorService and a lock object, per-placement
 * lookups and counts, identifiers and the version code, and limits such as retries and timeouts.
 * It also covers network, country and location values, JSON and extra settings, and the
 * collections of seen ads, pending ids and QueueEntry ad breaks.
 */
package com.elderix.sdk.listener;

import android.content.Context;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.provider.MacroValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface AdContext extends SdkClock {
    MacroValues getSdkConfig();

    ConcurrentHashMap<String, Boolean> getPlacementStates();

    ExecutorService getExecutor();

    Context getContext();

    PlacementGroup getPlacement(String placementName);

    PlacementGroup getPlacementOrDefault(String placementName);

    Object getLock();

    int getPreloadCount(String placementName);

    boolean isTestMode();

    int getMaxCount(String placementName);

    long getStartTime();

    long getCurrentTime();

    long getLastUpdate(String timestamp);

    String getAppId();

    String getUserId();

    String getDeviceId();

    int getVersionCode();

    int getMaxPreload();

    int getRetryCount();

    int getTimeoutSeconds();

    List<String> getBlockedKeys();

    boolean isNetworkAvailable();

    String getCountry();

    boolean isEnabled();

    JSONObject getJsonConfig();

    String getSessionId();

    Map<String, String> getExtras();

    boolean isMuted();

    List<String> getPendingIds();

    HashSet<String> getSeenAds();

    double getLatitude();

    double getLongitude();

    ArrayList<QueueEntry> getAdBreaks();

    AdConfig2 getAdStats();
}
