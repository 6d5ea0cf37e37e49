package com.elderix.sdk.ui.view.ad;

public abstract class AbstractAdView {
}
