package com.elderix.sdk.ui.view.ad;

/**
 * Host that can show an ad in normal or full-screen mode.
 */
public interface FullScreenHost {
	public enum DisplayMode {
		NORMAL,
		FULL_SCREEN
	}
	
	public DisplayMode getDisplayMode();
	/** The screen changed size by these factors; views that scale their layout take it as scaleLayout. */
	default void onScreenResized(double width, double height) {
		scaleLayout(width, height);
	}

	default void scaleLayout(double width, double height) {
	}
}
