/*
 * Group categories. parse returns UNKNOWN for a null or unmatched name, so "stream" gives STREAM.
 */
package com.elderix.sdk.model;

public enum GroupType {
	UNKNOWN,
	SPLASH,
	STREAM,
	CONTENT;
	
	public static GroupType parse(String type) {
		GroupType groupType = null;
		try {
			groupType = GroupType.valueOf(type.toUpperCase());
		} catch(Exception e) {
			groupType = GroupType.UNKNOWN;
		}
		return groupType;
	}
}
