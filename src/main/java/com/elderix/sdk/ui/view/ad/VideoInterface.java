package com.elderix.sdk.ui.view.ad;

public interface VideoInterface {
}
