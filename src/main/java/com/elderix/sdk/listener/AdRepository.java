/*
 * Declares a string-keyed Ad2 store: weight computation from settings, per-key counts, longs and
 * staleness checks, rule application with a ResolveListener, ownership assignment and clearing. It
 * is separate from the provider package's AdRepository, whose nested ResolveListener it imports.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.provider.AdRepository.ResolveListener;
import com.elderix.sdk.config2.AdSettings2;

import java.util.List;

import org.json.JSONObject;

public interface AdRepository {
    double computeWeight(double fromWeight, AdSettings2 adSettings, double adFrequency);

    String buildKey(String key, int value);

    List<Ad2> getAds();

    void setValue(int value, String status);

    void applyRule(AdSettings2 rule, ResolveListener resolveListener, JSONObject ruleData, String status);

    boolean isEnabledAt(int position);

    boolean hasKey(String key);

    boolean containsAd(String key, Ad2 ad);

    boolean isStale(String adId, long staleTimeMs);

    int getCount(String adId);

    List<AdSettings2> getRules();

    long getLong(String key);

    void clear();

    void setOwner(String placementKey, String groupName);
}
