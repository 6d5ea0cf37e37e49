/*
 * Four ad formats, with UNKNOWN as the catch-all value.
 */
package com.elderix.sdk.model;

public enum AdFormat {
	UNKNOWN,
	SPLASH,
	STREAM,
	NATIVE
}
