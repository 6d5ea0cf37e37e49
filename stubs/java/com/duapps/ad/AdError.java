/*
 * Stand-in for the DU (Baidu) ad SDK (not the real SDK): it has no ad to give, so every load calls
 * back its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.duapps.ad;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
