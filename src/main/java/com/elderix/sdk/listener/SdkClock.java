package com.elderix.sdk.listener;

public interface SdkClock {
}
