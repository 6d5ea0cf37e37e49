package com.elderix.sdk.handler;

public class SdkHandler {
}
