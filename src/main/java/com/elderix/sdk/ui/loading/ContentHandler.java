package com.elderix.sdk.ui.loading;

public class ContentHandler {
}
