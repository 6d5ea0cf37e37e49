package com.elderix.sdk.layout;

public abstract class LayoutBase {
}
