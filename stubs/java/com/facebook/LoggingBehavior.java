/*
 * Stand-in for the Facebook SDK (not the real SDK): 
 * what the SDK writes to the log when debugging is on.
 */
package com.facebook;

/**
 * Holds only APP_EVENTS, unlike the SDK's enum with several more behaviors.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
