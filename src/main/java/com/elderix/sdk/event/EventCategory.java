/*
 * Names the categories an event payload can be tagged with.
 */
package com.elderix.sdk.event;

public enum EventCategory {
    UNKNOWN,
    APP,
    AD,
    ADREQ,
    CUSTOM,
    NETWORK
}
