package com.elderix.sdk.event;

public class EventBundles {
}
