package com.elderix.sdk.event;

public enum AdEventType {
    ;
}
