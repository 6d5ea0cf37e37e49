package com.elderix.sdk.playback;

public class CacheManager {
}
