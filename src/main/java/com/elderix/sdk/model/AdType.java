/*
 * Ad types, with parse mapping any string to its constant regardless of case.
 */
package com.elderix.sdk.model;

import java.util.Locale;

public enum AdType {
	UNKNOWN,
	SPLASH,
	CARD,
	STREAM,
	CONTENT,
    NATIVE;
	
	public static AdType parse(String type) {
		AdType adType = null;
		try {
			// Null input throws here and, like any unmatched name, ends up as UNKNOWN.
			adType = AdType.valueOf(type.toUpperCase(Locale.ROOT));
		} catch(Exception e) {
			adType = AdType.UNKNOWN;
		}
		return adType;
	}
}
