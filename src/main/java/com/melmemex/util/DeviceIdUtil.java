/*
 * Builds a device ID of at most 36 characters from ANDROID_ID followed by the build serial,
 * replacing every character outside 1..127 with '@'.
 */
package com.melmemex.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceIdUtil {

	public static String getDeviceId(Context context) {
		StringBuilder sb = new StringBuilder(36);
		// A null ANDROID_ID is appended as the text null.
		sb.append(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID)).append(Build.SERIAL);
		if (sb.length() > 36)
			sb.delete(36, sb.length());
		char[] chars = sb.toString().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 128 || chars[i] <= 0)
				chars[i] = '@';
		}
		return new String(chars);
	}

}
