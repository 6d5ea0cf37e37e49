/*
 * An immutable pair of error code and message handed to ad listeners.
 */
package com.torrobex.sdk;

import java.util.Locale;

/**
 * Why an ad could not be loaded or shown: a code and a message.
 */
public class AdError {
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

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on any device: new AdError(3, "no fill") prints
        // 'AdError 3: no fill'.
        return String.format(Locale.US, "AdError %d: %s", errorCode, errorMessage);
    }
}
