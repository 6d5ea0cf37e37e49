/*
 * Builds one request URL from static config and the given hub and flags, in the form
 * host?crystalId=…&av=…&sv=….
 */
package com.elderix.sdk.util;

import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.playback.EventHub;

/** The geo-info request's URL: the config's geo host with the app's and SDK's versions. */
public class GeoUrls {

    /** Null when the environment has no geo host. */
    public static String buildGeoUrl(EventHub hub, AdContext flags) {
        if (StringUtils2.isEmpty(SdkConfig.geoInfoUrl)) {
            return null;
        }
        // av is the app's version code read through the hub's context, and sv is the SDK's version
        // code; the crystal id comes from the flags, not from DeviceInfo3.
        return String.format("%s?crystalId=%s&av=%s&sv=%s",
                SdkConfig.geoInfoUrl,
                flags.getCrystalId(),
                DeviceInfo3.getAppVersionCode(hub.getContext()),
                EnvironmentConfig.sdkVersionCode);
    }
}
