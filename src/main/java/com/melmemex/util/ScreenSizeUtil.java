/*
 * Caches the default display's width and height in pixels in static fields. initScreenSize must
 * run first, or both getters return 0.
 */
package com.melmemex.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenSizeUtil {

	private static int mWidth;
	private static int mHeight;

	public static void initScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth() {
		return mWidth;
	}

	public static int getScreenHeight() {
		return mHeight;
	}
}
