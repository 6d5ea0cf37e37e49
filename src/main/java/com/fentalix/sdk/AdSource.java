/*
 * Lists where ad entities come from; FENTALIX is the only source.
 */
package com.fentalix.sdk;

/** Where an ad entity came from. */
public enum AdSource {
    FENTALIX
}
