package com.elderix.sdk.config;

/** The engine's build flags: a develop build logs its decisions in detail. */
public class BuildConfig {
    public static final boolean developBuild = SdkConfig.developBuild;
}
