/*
 * Gathers the SDK's runtime settings. It mirrors the tag, region, development flags and
 * environment from EnvironmentConfig, and holds mutable switches for log level, sandbox mode, test
 * mode and config version. It also resolves three service addresses for the current environment by
 * array lookup when the class is initialized.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.config.EnvironmentConfig.Environment;
import com.elderix.sdk.config.EnvironmentConfig.Region;
import com.elderix.sdk.util.Logger.LogLevel;

public class SdkConfig {

    // LogTag
    public static final String sdkTag = EnvironmentConfig.sdkTag;

    // SDK region
    public static final Region region = EnvironmentConfig.region;

    // Development mode
    public static boolean developBuild = EnvironmentConfig.developFlag;
    /**
     * Unlike the final fields, these two flags start from EnvironmentConfig but can be reassigned
     * independently at runtime without touching EnvironmentConfig.
     */
    public static boolean developEnv = EnvironmentConfig.isDevelop;

    // Environment
    public static final Environment environment = EnvironmentConfig.currentEnvironment;

    // Log Level
    public static LogLevel logLevel = LogLevel.V;

    // Sandbox Mode
    public static boolean sandboxMode = false;

    // Test Mode
    public static boolean testMode = false;

    // Config Version
    public static int configVersion = 2;

    // Ad Config Base URL
    private static String[] ad_config_base_urls = new String[] {
        "http://cn-staging.example/cdn/v2/adconfig/1/",
        "https://cn-prod.example/cdn/v2/adconfig/1/",
        "https://global-dev-cdn.example/1/",
        "https://global-prod-cdn.example/1/",
        "",
        ""
    };
    /**
     * All URL tables are indexed by Environment ordinal, so their order must match the enum and
     * each needs exactly six entries.
     */
    public static final String adConfigBaseUrl = String.format("%s", ad_config_base_urls[environment.ordinal()]);

    // GeoInfo URL
    private static String[] geo_info_urls = new String[] {
            "https://geoinfo.cn-prod.example/api/1/geoinfo",
            "https://geoinfo.cn-prod.example/api/1/geoinfo",
            "https://geoinfo.global.example/api/1/geoinfo",
            "https://geoinfo.global.example/api/1/geoinfo",
            "https://geoinfo.global.example/api/1/geoinfo",
            "https://geoinfo.global.example/api/1/geoinfo"
    };
    /**
     * String.format with %s yields just the selected entry's text. Both CN environments share one
     * geo-info address, and the four others share another.
     */
    public static final String geoInfoUrl = String.format("%s", geo_info_urls[environment.ordinal()]);

    // AdCfg URL
    private static String[] ad_cfg_urls = new String[] {
        "http://cn-dev-bucket.example/cdn/adcfg",
        "http://cn-prod.example/cdn/adcfg",
        "http://global-dev-proxy.example/cdn/adcfg",
        "http://global-prod-metadata.example/cdn/adcfg",
        "http://metadata-dev.example/adcfg",
        "http://metadata-prod.example/adcfg"
    };
    /**
     * Unlike the geo-info table, each of the six environments has its own distinct ad-config
     * address here.
     */
    public static final String adCfgUrl = String.format("%s", ad_cfg_urls[environment.ordinal()]);
}
