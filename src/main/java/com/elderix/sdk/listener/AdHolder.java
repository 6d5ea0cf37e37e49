/*
 * Exposes a map from string keys to ExpiringItemList, plus the QueueEntry list from getAdBreaks.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.playback.ExpiringItemList;

import java.util.ArrayList;
import java.util.Map;

public interface AdHolder {
    Map<String, ExpiringItemList> getPlacementMap();

    ArrayList<QueueEntry> getAdBreaks();
}
