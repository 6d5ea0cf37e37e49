/*
 * Fixes the build environment once as a constant. From it the class derives the development flag,
 * the region and an app path suffix, plus a single packed version code.
 */
package com.elderix.sdk.config;

public class EnvironmentConfig {

    // LogTag
    public static final String sdkTag = "SDKAPI";

    public enum Environment {
        CN_DEVELOP,
        CN_PRODUCTION,
        GLOBAL_DEVELOP,
        GLOBAL_PRODUCTION,
        DDAD_DEVELOP,
        DDAD_PRODUCTION
    }

    public static final Environment currentEnvironment = Environment.GLOBAL_PRODUCTION;

    // Development mode
    public static final boolean isDevelop = (
            currentEnvironment == Environment.CN_DEVELOP ||
            currentEnvironment == Environment.GLOBAL_DEVELOP);

    /**
     * Only the CN and GLOBAL develop environments count here; DDAD_DEVELOP does not.
     */
    public static final boolean developFlag = isDevelop;

    // SDK region
    public enum Region {
        CN, GLOBAL
    }

    /**
     * Region comes from the enum name's prefix, so both DDAD environments count as GLOBAL.
     */
    public static final Region region = (currentEnvironment.toString().toUpperCase().startsWith("CN_"))
                                          ? Region.CN
                                          : Region.GLOBAL;

    // App path suffix
    private static String[] app_suffixes = new String[] {
        "/AdSdkCN",            // CN_DEVELOP
        "/AdSdkCN",            // CN_PRODUCTION
        "/AdSdkGlobal",        // GLOBAL_DEVELOP
        "/AdSdkGlobal",        // GLOBAL_PRODUCTION
        "/AdSdk",              // DDAD_DEVELOP
        "/AdSdk"               // DDAD_PRODUCTION
    };
    /**
     * The lookup is by ordinal, so reordering or adding enum constants also means editing this
     * array.
     */
    public static final String appSuffix = app_suffixes[currentEnvironment.ordinal()];

    // SDK version
    public static final int[] sdkVersionParts = { 3, 41, 0, 0 };
    /**
     * Each part gets its own decimal field: 3, 41, 0, 0 gives 30000000 + 410000 = 30410000. The
     * last two parts must stay below 100 and the second below 1000, or they spill into the next
     * field.
     */
    public static final int sdkVersionCode = sdkVersionParts[0] * 10000000 + sdkVersionParts[1] * 10000 + sdkVersionParts[2] * 100 + sdkVersionParts[3];
}
