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
	public void onSizeChanged2(double width, double height);
}
