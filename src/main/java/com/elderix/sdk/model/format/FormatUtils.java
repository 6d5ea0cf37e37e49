package com.elderix.sdk.model.format;

public class FormatUtils {
}
