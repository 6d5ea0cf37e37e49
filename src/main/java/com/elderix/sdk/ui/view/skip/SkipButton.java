package com.elderix.sdk.ui.view.skip;

public class SkipButton {
}
