/*
 * Keeps, for each placement group, the list of ads that name it, rebuilt whole by updateAdList,
 * together with each group's cap from the placement settings and the per-session served counts.
 * findCampaign walks one group's list and keeps the best eligible ready ad; recordServe then
 * counts a serve against the key and every group the ad names, and isCapped compares those counts
 * with the caps. startSession and endSession both reset the counts. Every method is synchronized
 * on the instance, so list rebuilds, counts and picks never interleave.
 */
package com.elderix.sdk.playback;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.config2.AdSourceConfig;
import com.elderix.sdk.layout.KeyValueStore;
import com.elderix.sdk.listener.AdFilter;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.GroupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The serving side of the ad list: the ads each placement group can serve, the pick of the best
 * ready ad for a request, and how many ads each group served in this session (a group's cap
 * comes from the placement settings).
 */
public class CacheManager {
    private final KeyValueStore store;
    private final HashMap<String, List<Ad2>> adsByGroup = new HashMap<>();
    private final HashMap<String, Integer> served = new HashMap<>();
    private final HashMap<String, Integer> caps = new HashMap<>();
    private AdSourceConfig adSourceConfig;

    public CacheManager(KeyValueStore store) {
        this.store = store;
    }

    /** Files the ads under the placement groups they name. */
    public synchronized void updateAdList(List<Ad2> ads, GroupConfig groups, AdConfig2.PlacementSettings settings, Map<?, ?> groupMap) {
        // Both maps are cleared first so groups and caps from an earlier list do not linger;
        // served counts are kept.
        adsByGroup.clear();
        caps.clear();
        for (String group : groups.getGroupNames()) {
            adsByGroup.put(group, new ArrayList<Ad2>());
            // Each configured group gets a list even with no ads, and its cap is that group's max
            // preload setting.
            caps.put(group, settings.getSetting(group).getMaxPreload());
        }
        for (Ad2 ad : ads) {
            if (ad.getPlacementGroups() == null) {
                continue;
            }
            for (String group : ad.getPlacementGroups()) {
                List<Ad2> list = adsByGroup.get(group);
                // A group an ad names but the config lacks still gets a list, though no cap, so
                // isCapped never caps it.
                if (list == null) {
                    list = new ArrayList<>();
                    adsByGroup.put(group, list);
                }
                list.add(ad);
            }
        }
    }

    public synchronized void updateAdSourceConfig(AdSourceConfig config) {
        this.adSourceConfig = config;
    }

    public synchronized void startSession() {
        served.clear();
    }

    public synchronized void endSession() {
        served.clear();
    }

    /** A group that served as many ads as its cap allows in this session. */
    public synchronized boolean isCapped(String group) {
        Integer cap = caps.get(group);
        Integer count = served.get(group);
        // A missing or non-positive cap means unlimited; with cap 3 the group is capped once its
        // count reaches 3.
        return cap != null && cap > 0 && count != null && count >= cap;
    }

    public synchronized void recordServe(long now, Ad2 ad, String key) {
        Integer count = served.get(key);
        // The key and each group are counted separately, so serving one ad of groups a and b under
        // key k adds 1 to each of k, a and b.
        served.put(key, count != null ? count + 1 : 1);
        if (ad.getPlacementGroups() != null) {
            for (String group : ad.getPlacementGroups()) {
                Integer groupCount = served.get(group);
                served.put(group, groupCount != null ? groupCount + 1 : 1);
            }
        }
    }

    /**
     * The best ad a group can serve now: ready, inside its schedule, accepted by the filter and
     * not one the app already has; the highest priority wins, then the highest weight.
     */
    public synchronized Ad2 findCampaign(long now, String requestName, String groupName, int height, GroupConfig profile,
                                         int sessionCount, boolean checkSchedule, FetchUtils fetchUtils, AdFilter filter,
                                         List<String> guids, List<String> targeting, boolean hold) {
        List<Ad2> ads = adsByGroup.get(groupName);
        // Falls back to the group the profile maps this placement name to.
        if (ads == null && profile != null && profile.getGroupByPlacement(groupName) != null) {
            ads = adsByGroup.get(profile.getGroupByPlacement(groupName).getName());
        }
        if (ads == null) {
            return null;
        }
        Ad2 best = null;
        for (Ad2 ad : ads) {
            if (ad.getStatus() != Ad2.ProfileState.READY || !ad.isEnabled() || ad.isPaused()) {
                continue;
            }
            // Start and end are inclusive: an ad passes when now equals either bound.
            if (checkSchedule && (ad.getStartTime() > now || ad.getEndTime() < now)) {
                continue;
            }
            if (guids != null && guids.contains(ad.getCampaignId())) {
                continue;
            }
            if (filter != null && !filter.accept(ad)) {
                continue;
            }
            // Equal priority goes to the higher weight; equal priority and weight keep the earlier
            // ad in list order.
            if (best == null || ad.getPriority() > best.getPriority()
                    || (ad.getPriority() == best.getPriority() && ad.getWeight() > best.getWeight())) {
                best = ad;
            }
        }
        return best;
    }

    /** Counts the ads a group could serve now and their bytes. */
    public synchronized TransferCounter pick(String groupName, long now, GroupConfig profile, int sessionCount, FetchUtils fetchUtils,
                                             AdFilter filter, List<String> guids, List<String> targeting) {
        TransferCounter counter = new TransferCounter(groupName);
        List<Ad2> ads = adsByGroup.get(groupName);
        if (ads != null) {
            for (Ad2 ad : ads) {
                // Only status and filter are checked here, not the schedule, enabled, paused or
                // guid tests that findCampaign applies.
                if (ad.getStatus() == Ad2.ProfileState.READY && (filter == null || filter.accept(ad))) {
                    counter.record(ad);
                }
            }
        }
        return counter;
    }
}
