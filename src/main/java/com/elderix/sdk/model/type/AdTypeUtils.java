package com.elderix.sdk.model.type;

public class AdTypeUtils {
}
