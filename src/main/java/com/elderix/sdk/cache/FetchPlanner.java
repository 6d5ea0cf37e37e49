/*
 * Plans ad fetching: it picks which ad groups to fetch, and then which ad profiles and unit rules
 * become fetch candidates for a group. selectGroups turns a select type and the current queue
 * entries into an ordered map of group entries with depths. addProfileCandidates and
 * addUnitCandidates each take one group entry. They filter ads and unit rules through
 * isProfileEligible and isUnitEligible, and push the ones that pass into a caller-supplied
 * priority queue. A shared usedUnits map links the two passes: units that profiles claim for a
 * label are recorded there, and are then refused as unit candidates for that label. setRequest
 * must be called first, because almost every path reads the request without a null check.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.FetchUtils;
import com.elderix.sdk.c.asset.AdAssetHelper;
import com.elderix.sdk.c.asset.FrequencyCapStore;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.listener.AdRepository;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.GroupLock;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.model.ad.Asset.AssetType;
import com.elderix.sdk.config2.AdSettings2;
import com.elderix.sdk.util.AssetChecker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.PriorityQueue;

public class FetchPlanner {
    /**
     * Every log call in this class is wrapped in a check of this flag, so turning it off silences
     * all diagnostics.
     */
    private boolean logEnabled = false;
    /**
     * The constructor does not set this; it stays 0.0 until setConfig is called, and it feeds
     * every computeWeight call for unit scoring and fill-rate checks.
     */
    private double baseRate = 0.0D;
    private AdConfig2 config = null;
    private AdRepository adSource = null;
    private AdContext request = null;
    private FrequencyCapStore frequencyCaps = null;
    /**
     * Sets the poll order of the group queue in selectGroups, and so the insertion order of its
     * result map.
     */
    private PlacementRequestComparator comparator = new PlacementRequestComparator();

    public FetchPlanner(boolean logEnabled, AdConfig2 config, FrequencyCapStore frequencyCaps, AdRepository adSource) {
        this.logEnabled = logEnabled;
        this.config = config;
        this.frequencyCaps = frequencyCaps;
        this.adSource = adSource;
    }

    public void setRequest(AdContext request) {
        this.request = request;
    }

    /**
     * The select type picks where the labels come from: 0, 4 and 5 use the single given group; 1
     * and 2 use every label in entries; 3 uses the request's seen ads. Any other value returns an
     * empty map.
     */
    LinkedHashMap<String, QueueEntry> selectGroups(String group, ArrayList<QueueEntry> entries, int selectType) {
        LinkedHashMap<String, QueueEntry> result = new LinkedHashMap<String, QueueEntry>();
        PriorityQueue<QueueEntry> ordered = new PriorityQueue<QueueEntry>(1, this.comparator);
        // Only type 0 deactivates the entries it builds.
        boolean dynamic = selectType == 0;
        if(entries == null) {
            if(this.logEnabled) {
                Logger.error("requested group is null");
            }
        } else {
            HashSet<String> labels;
            switch(selectType) {
                case 0:
                case 4:
                case 5:
                    labels = new LinkedHashSet<String>();
                    // A null group leaves the label set empty, so the method returns an empty map
                    // instead of failing.
                    if(group != null) {
                        labels.add(group);
                    } else if(this.logEnabled) {
                        Logger.error("use specify type [" + selectType + "] but group is null");
                    }
                    break;
                case 1:
                case 2:
                    labels = new LinkedHashSet<String>();

                    for(QueueEntry entry : entries) {
                        labels.add(entry.getLabel());
                    }
                    break;
                case 3:
                    labels = this.request.getSeenAds();
                    break;
                default:
                    if(this.logEnabled) {
                        Logger.error("invalid select group type");
                    }

                    return result;
            }

            boolean forceDepth = false;
            // For types 0, 1 and 4, a group whose configured depth is zero is still fetched with
            // depth 1.
            if(selectType == 0 || selectType == 1 || selectType == 4) {
                forceDepth = true;
            }

            for(String label : labels) {
                FetchUtils.GroupInfo info = this.getGroupInfo(label);
                // Without group info, a label gets depth 0 and priority 0; it can still survive
                // through a matching queue entry or forced depth.
                int depth = info == null?0:info.getDepth();
                if(forceDepth && depth == 0) {
                    depth = 1;
                }

                QueueEntry entry = new QueueEntry();
                entry.setLabel(label);
                entry.setPriority(info == null?0:info.getPriority());
                // Copies timing, position and source from a queue entry with the same label, if
                // there is one.
                this.mergeGroupState(entry, entries, depth);
                // Takes the largest of config depth, merged depth and old position. For example,
                // with config depth 0 (type 2, not forced) and a matching entry at position 3, the
                // merge sets depth 1, so maxDepth = max(0, 1, 3) = 3.
                int maxDepth = Math.max(Math.max(depth, entry.getDepth()), entry.getPosition());
                // A label whose values all come out zero is dropped. Survivors get position -1,
                // which resets their place for the new plan.
                if(maxDepth != 0) {
                    entry.setDepth(maxDepth);
                    entry.setPosition(-1);
                    if(dynamic) {
                        entry.deactivate();
                    }

                    ordered.add(entry);
                }
            }

            // Draining the priority queue into a LinkedHashMap keeps comparator order in the
            // result; labels come from a set, so each key is inserted once.
            while(ordered.size() > 0) {
                QueueEntry entry = ordered.poll();
                result.put(entry.getLabel(), entry);
            }
        }

        return result;
    }

    /**
     * If several entries share the label, the last match wins, because the loop does not stop. The
     * depth is raised to 1 only when a match exists and the caller's depth was zero.
     */
    QueueEntry mergeGroupState(QueueEntry target, ArrayList<QueueEntry> entries, int depth) {
        for(QueueEntry entry : entries) {
            if(entry.getLabel().equals(target.getLabel())) {
                target.setActivatedAt(entry.getActivatedAt());
                target.setPosition(entry.getPosition());
                target.setSource(entry.getSource());
                if(depth == 0) {
                    target.setDepth(1);
                }
            }
        }

        return target;
    }

    /**
     * Null arguments only log and add nothing. Each added candidate carries the entry's source as
     * its tag and the entry itself as its queue item.
     */
    void addProfileCandidates(int selectType, QueueEntry entry, long now, long horizon, HashMap<Integer, HashSet<String>> usedUnits, AssetChecker assetChecker, List<AssetType> assets, PriorityQueue<AdCandidate> candidates) {
        if(entry != null && usedUnits != null && assetChecker != null && assets != null && candidates != null) {
            HashSet<String> tags = this.getTagSet();
            List<Ad2> ads = this.adSource.getAds();
            if(ads != null && ads.size() != 0) {
                // When the request is muted, eligibility checks are skipped: only the first ad is
                // added, and the entry's depth is forced to 1.
                if(this.request.isMuted()) {
                    entry.setDepth(1);
                    Ad2 ad = ads.get(0);
                    AdCandidate candidate = new AdCandidate(ad);
                    candidate.setTag(entry.getSource());
                    candidate.setQueueItem(entry);
                    candidate.setScore(ad.getScore());
                    candidates.add(candidate);
                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + ad.getProfileId() + "] profile added");
                    }
                } else {
                    for(Ad2 ad : ads) {
                        // The profile id falls back to the unit id when the profile id is -1; it
                        // is used only in log text.
                        int profileId = ad.getProfileId() != -1?ad.getProfileId():ad.getUnitId();
                        if(this.isProfileEligible(selectType, entry, ad, now, horizon, assetChecker, assets, tags, usedUnits)) {
                            // For select types 1 and 3, a locked ad that passes is claimed for
                            // this group until the time stored under the label in the ad source.
                            // isLockedByOther then rejects it for other groups until that time
                            // passes.
                            if(this.isLocked(ad) && (selectType == 3 || selectType == 1)) {
                                GroupLock lock = new GroupLock();
                                lock.setGroup(entry.getLabel());
                                lock.setLock(this.adSource.getLong(entry.getLabel()));
                                ad.setOwner(lock);
                            }

                            AdCandidate candidate = new AdCandidate(ad);
                            candidate.setTag(entry.getSource());
                            candidate.setQueueItem(entry);
                            // Marks the candidate as a forecast when the ad starts after now or is
                            // outside its active slot. Type 3 can pass such ads because it skips
                            // the time-slot check.
                            candidate.setSelected(ad.getStartTime() > now || !AdAssetHelper.isActiveAt(ad, now));
                            candidate.setScore(ad.getScore());
                            candidates.add(candidate);
                            if(this.logEnabled) {
                                Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile added" + (candidate.isSelected()?" isForecast":"") + (ad.getOwner() != null?" owner " + ad.getOwner().toString():""));
                            }
                        }
                    }
                }
            } else if(this.logEnabled) {
                Logger.warn("    [" + entry.getLabel() + "] no profile to fetch");
            }
        } else if(this.logEnabled) {
            Logger.warn("    invalid arguments");
        }

    }

    /**
     * Unit rules whose priority is above 100000000 are treated as dynamic; isUnitEligible
     * subtracts that offset to find the id they resolve to.
     */
    boolean isDynamicUnit(AdSettings2 unit) {
        return unit.getPriority() > 100000000;
    }

    /**
     * An ad counts as locked whenever it carries a unit id other than -1.
     */
    boolean isLocked(Ad2 ad) {
        return ad.getUnitId() != -1;
    }

    /**
     * The checks run in a fixed order, and the first failure returns false. Only two paths write
     * to usedUnits: a stopped fetch on a locked ad, and a passing locked ad. This side effect lets
     * later unit checks skip those units for this label.
     */
    boolean isProfileEligible(int selectType, QueueEntry entry, Ad2 ad, long now, long horizon, AssetChecker assetChecker, List<AssetType> assets, HashSet<String> tags, HashMap<Integer, HashSet<String>> usedUnits) {
        if(!ad.isValid()) {
            return false;
        } else {
            boolean inGroup = false;
            String[] groups = ad.getGroups();

            for(String group : groups) {
                if(group.equals(entry.getLabel())) {
                    inGroup = true;
                    break;
                }
            }

            if(!inGroup) {
                return false;
            } else {
                int profileId = ad.getProfileId() != -1?ad.getProfileId():ad.getUnitId();
                if(ad.getState() == Ad2.ProfileState.MARK_DELETED) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile deleted");
                    }

                    return false;
                } else if(ad.getState() == Ad2.ProfileState.NEED_CREATIVE && ad.isFetchStopped()) {
                    if(this.isLocked(ad)) {
                        this.recordUsage(usedUnits, ad.getUnitId(), entry.getLabel());
                    }

                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile stop fetch");
                    }

                    return false;
                } else if(this.request.getRetryCount() == 1 && assetChecker.isFiltered(assets, ad)) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile foreground filtered");
                    }

                    return false;
                } else if(!AdAssetHelper.matchesAnyGroup(ad.getTags(), tags)) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile tag not matched");
                    }

                    return false;
                } else if(ad.getStartTime() <= horizon && ad.getEndTime() >= now) {
                    long groupInterval;
                    // Locked ads are checked with no group interval; other ads use the interval
                    // configured for their group.
                    if(ad.getUnitId() != -1) {
                        groupInterval = 0L;
                    } else {
                        groupInterval = this.config.getGroupInterval(entry.getLabel());
                    }

                    if(AdAssetHelper.shouldSkip(ad, now, groupInterval, this.request.getMaxPreload(), this.request.getPendingIds(), this.frequencyCaps, this.request.getTimeoutSeconds())) {
                        if(this.logEnabled) {
                            Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile not deliverable");
                        }

                        return false;
                    } else if(selectType != 3 && !AdAssetHelper.isActiveAt(ad, now)) {
                        if(this.logEnabled) {
                            Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile not in time slot");
                        }

                        return false;
                    } else {
                        if(this.isLocked(ad)) {
                            // Uses the request's current time rather than the now parameter to
                            // test the lock, and this call may clear an expired owner.
                            if(this.isLockedByOther(entry.getLabel(), ad, this.request.getCurrentTime())) {
                                if(this.logEnabled) {
                                    Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] has other owner " + ad.getOwner());
                                }

                                return false;
                            }

                            this.recordUsage(usedUnits, ad.getUnitId(), entry.getLabel());
                        }

                        return true;
                    }
                } else {
                    if(this.logEnabled) {
                        Logger.warn("    [" + entry.getLabel() + "][" + profileId + "] profile not in valid date");
                    }

                    return false;
                }
            }
        }
    }

    /**
     * A muted request adds no unit candidates at all. This method reads usedUnits, so for the
     * used-unit check to take effect, profile candidates for the same map must be added first.
     */
    void addUnitCandidates(QueueEntry entry, long now, HashMap<Integer, HashSet<String>> usedUnits, FetchUtils fetchUtils, AssetChecker assetChecker, PriorityQueue<AdCandidate> candidates) {
        if(entry != null && usedUnits != null && assetChecker != null && fetchUtils != null && candidates != null) {
            if(this.request.isMuted()) {
                return;
            }

            String label = entry.getLabel();
            List<AdSettings2> units = this.adSource.getRules();
            if(units != null && units.size() != 0) {
                for(AdSettings2 unit : units) {
                    if(this.isUnitEligible(label, unit, now, usedUnits, candidates, fetchUtils, assetChecker)) {
                        AdCandidate candidate = new AdCandidate(unit, this.request.getLatitude());
                        candidate.setQueueItem(entry);
                        double threshold = unit.getThreshold();
                        // The score is the unit weight scaled by its threshold. For example, a
                        // weight of 0.5 with a threshold of 2.0 gives a score of 1.0.
                        candidate.setScore(this.adSource.computeWeight(this.baseRate, unit, this.request.getLatitude()) * threshold);
                        candidates.add(candidate);
                        if(this.logEnabled) {
                            Logger.warn("    [" + entry.getLabel() + "][" + unit.getPriority() + "] unit added");
                        }
                    }
                }
            } else if(this.logEnabled) {
                Logger.warn("    [" + label + "] no units for fetch");
            }
        } else if(this.logEnabled) {
            Logger.warn("    invalid arguments");
        }

    }

    /**
     * The unit's priority doubles as its unit id here, both in usedUnits lookups and in the
     * dynamic-offset arithmetic.
     */
    boolean isUnitEligible(String label, AdSettings2 unit, long now, HashMap<Integer, HashSet<String>> usedUnits, PriorityQueue<AdCandidate> candidates, FetchUtils fetchUtils, AssetChecker assetChecker) {
        int unitId = unit.getPriority();
        boolean inGroup = false;
        String[] groups = unit.getTags();

        for(String group : groups) {
            if(group.equals(label)) {
                inGroup = true;
                break;
            }
        }

        if(!inGroup) {
            return false;
        } else if(this.adSource.isEnabledAt(unitId)) {
            if(this.logEnabled) {
                Logger.warn("    [" + label + "][" + unitId + "] unit is invalid");
            }

            return false;
        } else if(usedUnits.containsKey(unitId) && usedUnits.get(unitId).contains(label)) {
            if(this.logEnabled) {
                Logger.warn("    [" + label + "][" + unitId + "] unit is used by " + usedUnits.get(unitId));
            }

            return false;
        } else {
            if(this.isDynamicUnit(unit)) {
                boolean resolved = false;
                // Dynamic unit ids carry an offset of 100000000
                int resolvedId = unitId - 100000000;
                // A dynamic unit is dropped once any queued candidate reports a count equal to its
                // resolved id. For example, priority 100000042 is dropped when a candidate with
                // count 42 exists. Candidates added later are not seen.
                Iterator<AdCandidate> iterator = candidates.iterator();

                while(iterator.hasNext()) {
                    AdCandidate candidate = iterator.next();
                    if(candidate.getCount() == resolvedId) {
                        resolved = true;
                        if(this.logEnabled) {
                            Logger.warn("    [" + label + "][" + unitId + "] vast dynamic unit is resolved");
                        }
                        break;
                    }
                }

                if(resolved) {
                    return false;
                }
            }

            if(this.request.getRetryCount() == 1 && MediaCacheUtil.isAllowed(unit.isEnabled(), assetChecker.getCachedAssets(fetchUtils, this.request.getTimeoutSeconds()))) {
                if(this.logEnabled) {
                    Logger.warn("    [" + label + "][" + unitId + "] unit asset filter to fetch");
                }

                return false;
            } else {
                // Any remaining time of zero or more blocks the unit. For example, with
                // lastShowTime 5000 and now 4000, remaining is 1000, and the unit waits.
                long remaining = unit.getLastShowTime() - now;
                if(remaining >= 0L) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + label + "][" + unitId + "] unit waiting get up for [" + remaining + "]");
                    }

                    return false;
                } else if(!AdAssetHelper.matchesAnyGroup(unit.getFormat(), this.getTagSet())) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + label + "][" + unitId + "] unit tag not matched");
                    }

                    return false;
                } else if(AdAssetHelper.hasMatchingEntry(unit.getLayout(), now, this.frequencyCaps)) {
                    if(this.logEnabled) {
                        Logger.warn("    [" + label + "][" + unitId + "] unit is in freq cap");
                    }

                    return false;
                } else {
                    String key = this.adSource.buildKey(label, unit.getPriority());
                    // Outside the guard time, meaning the key exists or is not stale since the
                    // unit's start time, the unit must still reach the request's minimum fill
                    // rate. A weight exactly equal to that minimum passes.
                    if(this.adSource.hasKey(key) || !this.adSource.isStale(key, unit.getStartTime())) {
                        double fillRate = this.adSource.computeWeight(this.baseRate, unit, this.request.getLatitude());
                        if(fillRate < this.request.getLongitude()) {
                            if(this.logEnabled) {
                                Logger.warn("    [" + label + "][" + unitId + "] unit fillRate[" + fillRate + "] < min[" + this.request.getLongitude() + "]");
                            }

                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if(this.logEnabled) {
                            Logger.warn("    [" + label + "][" + unitId + "] unit in guard time ");
                        }

                        return false;
                    }
                }
            }
        }
    }

    /**
     * Keeps baseRate in step with the config; a null config resets the rate to 0.0.
     */
    public void setConfig(AdConfig2 config) {
        this.config = config;
        if(this.config != null) {
            this.baseRate = config.getBaseRate();
        } else {
            this.baseRate = 0.0D;
        }

    }

    /**
     * An owner from the same group never blocks. An owner from another group blocks only while now
     * is before its lock time. Once that time is reached, the owner is removed from the ad. For
     * example, with lock 1000, now 999 blocks and now 1000 releases.
     */
    boolean isLockedByOther(String label, Ad2 ad, long now) {
        boolean locked = false;
        GroupLock owner = ad.getOwner();
        if(owner != null && !owner.getGroup().equals(label)) {
            if(now < owner.getLock()) {
                locked = true;
            } else {
                if(this.logEnabled) {
                    Logger.warn("    [" + label + "][" + ad.getUnitId() + "] is unlocked from [" + ad.getOwner().toString() + "]");
                }

                ad.setOwner((GroupLock)null);
            }
        }

        return locked;
    }

    /**
     * Unit id -1 means there is no unit, so nothing is recorded. Otherwise the label set for the
     * unit is created on first use and the label added.
     */
    void recordUsage(HashMap<Integer, HashSet<String>> usedUnits, int unitId, String label) {
        if(unitId != -1) {
            HashSet<String> labels;
            if(usedUnits.containsKey(unitId)) {
                labels = usedUnits.get(unitId);
            } else {
                labels = new HashSet<String>();
                usedUnits.put(unitId, labels);
            }

            labels.add(label);
        }
    }

    private FetchUtils.GroupInfo getGroupInfo(String group) {
        // The count passed to the group table adds preloads to the maximum. For example, a maximum
        // of 2 and 1 preload ask for info at count 3.
        int preloadCount = this.request.getPreloadCount(group);
        int count = this.request.getMaxCount(group);
        count += preloadCount;
        // Assumes the config and its group table know this group; there is no null guard on the
        // lookup.
        return this.config.getGroupTable().getGroup(group).getInfo(count);
    }

    /**
     * Returns a new set on each call, holding the request's blocked keys; it is empty when there
     * are none, so callers may change it freely.
     */
    HashSet<String> getTagSet() {
        HashSet<String> tags = new HashSet<String>();
        List<String> keys = this.request.getBlockedKeys();
        if(keys != null && keys.size() > 0) {
            tags.addAll(keys);
        }

        return tags;
    }

    /**
     * Maps the numeric select types used across this class to names; unknown values give "none".
     */
    public String getSelectTypeName(int selectType) {
        switch(selectType) {
            case 0:
                return "dynamic";
            case 1:
                return "reschedule dynamic";
            case 2:
                return "preload";
            case 3:
                return "predictive";
            case 4:
                return "consume resolved unit";
            case 5:
                return "decision timeout";
            default:
                return "none";
        }
    }
}
