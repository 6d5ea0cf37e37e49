/*
 * Stand-in for the InMobi SDK (not the real SDK): it has no ad to give, so every load calls back
 * onAdLoadFailed with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return "No ad to show";
    }
}
