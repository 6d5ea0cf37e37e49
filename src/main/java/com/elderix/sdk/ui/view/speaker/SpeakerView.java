package com.elderix.sdk.ui.view.speaker;

public class SpeakerView {
}
