package com.elderix.sdk.ui.view;

public class OverlayView {
}
