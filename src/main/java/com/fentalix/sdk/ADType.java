/*
 * Names the ad formats, each constant keeping its own string label.
 */
package com.fentalix.sdk;

public enum ADType {
    BANNER("banner"),
    Interstitial("Interstitial"),
    FULL("Full"),
    Natived("natived");

    private final String label;

    ADType(String str) {
        label = str;
    }
}
