/*
 * Lists trackable playback events: progress milestones such as start and quartiles, and user
 * actions such as mute or close.
 */
package com.elvivia.tva.enums;

/**
 *
 * Enum for tracking events.
 */
public enum TRACKING_EVENTS_TYPE {
    creativeView,
    start,
    midpoint,
    firstQuartile,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    rewind,
    resume,
    fullscreen,
    playerExpand,
    collapse,
    acceptInvitation,
    skip,
    timeSpentViewing,
    close
}
