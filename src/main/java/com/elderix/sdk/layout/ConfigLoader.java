/*
 * Decides whether each piece of remote configuration needs fetching again, and reads the stored
 * copies back from KeyValueStore. The time-based checks compare the store's write or file time for
 * a key against an interval from the serving config. The version-based checks compare a stored
 * object's updated time with the one the serving config announces. The load methods parse the
 * stored JSON into model objects and return null when it is absent or fails to parse, logging the
 * exception.
 */
package com.elderix.sdk.layout;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.TagConfig;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONObject;

public class ConfigLoader {
    private KeyValueStore store = null;

    public ConfigLoader(KeyValueStore kvStore) {
        this.store = kvStore;
    }

    public boolean needsServingRefresh(long currentTime, AdConfig2 servingConfig, boolean forced) {
        // Math.abs also triggers a refresh when the clock has moved behind the stored time.
        // Example: stored at 1000, now 5000, interval 3000 gives 4000 > 3000, so true.
        return servingConfig == null || forced || Math.abs(currentTime - this.store.getTimestamp(".serving_cfg")) > servingConfig.getServingCfgInterval();
    }

    public boolean needsPhRefresh(AdConfig2 servingConfig, GroupConfig phConfig, boolean forced) {
        boolean ret = true;
        // forced matters only once serving is on and a group setting exists; otherwise the result
        // is false.
        if (servingConfig == null || !servingConfig.isServing() || servingConfig.getPhSetting() == null) {
            ret = false;
        } else if (!forced) {
            // A missing local copy counts as time 0, so any positive announced time asks for a
            // refresh.
            ret = (phConfig == null ? 0 : phConfig.getUpdatedTime()) < servingConfig.getPhUpdatedTime();
        }
        return ret;
    }

    public boolean needsGeoRefresh(long currentTime, AdConfig2 servingConfig, boolean forced) {
        boolean ret = false;
        // Here forced yields false. Without a serving config, the interval falls back to 3600000
        // ms.
        if (!forced) {
            ret = Math.abs(currentTime - this.store.getTimestamp(".geographic_info")) > (servingConfig != null ? servingConfig.getGeoInfoInterval() : 3600000L);
        }
        return ret;
    }

    public boolean needsTagRefresh(AdConfig2 servingConfig, TagConfig tagSetting, boolean forced, boolean alwaysUpdate) {
        boolean ret = true;
        // forced turns this check off, while alwaysUpdate skips the version comparison and returns
        // true.
        if (forced || servingConfig == null || !servingConfig.isServing() || servingConfig.getTagSetting() == null) {
            ret = false;
        } else if (!alwaysUpdate) {
            ret = (tagSetting == null ? 0 : tagSetting.getUpdatedTime()) < servingConfig.getTagUpdatedTime();
        }
        return ret;
    }

    public boolean needsAudienceRefresh(long currentTime, AdConfig2 servingConfig, boolean forced, boolean alwaysUpdate) {
        boolean ret = true;
        // Requires a non-empty audience tags path. alwaysUpdate refreshes regardless of age.
        if (forced || servingConfig == null || !servingConfig.isServing() || StringUtils2.isEmpty(servingConfig.getAudienceTagsPath())) {
            ret = false;
        } else if (!alwaysUpdate) {
            ret = Math.abs(currentTime - this.store.getTimestamp(".audience_user_tags")) > servingConfig.getAudienceTagsInterval();
        }
        return ret;
    }

    public GroupConfig loadPhConfig() {
        JSONObject json = this.store.getJson(".ph_cfg");
        if (json != null) {
            try {
                return GroupConfig.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    public GeoInfo loadGeoInfo() {
        JSONObject json = this.store.getJson(".geographic_info");
        if (json != null) {
            try {
                return GeoInfo.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    public TagConfig loadTagSetting() {
        JSONObject json = this.store.getJson(".tag_setting");
        if (json != null) {
            try {
                return TagConfig.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    public AdConfig2 loadServingConfig() {
        JSONObject json = this.store.getJson(".serving_cfg");
        if (json != null) {
            try {
                // Develop builds log the config pretty-printed with an indent of 2.
                if (SdkConfig.developBuild) {
                    Logger.debug("%s", new Object[]{"======ServingCfg======"});
                    Logger.debug("%s", new Object[]{json.toString(2)});
                    Logger.debug("%s", new Object[]{"================"});
                }
                return AdConfig2.fromJson(json);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
