/*
 * Marker interface with no members.
 */
package com.elderix.sdk.listener;

public interface Tag {
}
