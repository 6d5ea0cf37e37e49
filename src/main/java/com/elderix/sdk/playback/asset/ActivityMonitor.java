package com.elderix.sdk.playback.asset;

public class ActivityMonitor {
}
