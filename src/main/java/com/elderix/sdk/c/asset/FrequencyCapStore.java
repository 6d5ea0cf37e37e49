package com.elderix.sdk.c.asset;

public class FrequencyCapStore {
}
