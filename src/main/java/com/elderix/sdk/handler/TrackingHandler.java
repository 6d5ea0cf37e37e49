package com.elderix.sdk.handler;

public class TrackingHandler {
}
