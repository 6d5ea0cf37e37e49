/*
 * Carries an ad failure as a public numeric code, such as the no-fill code, plus a message read
 * through getMessage.
 */
package com.fentalix.sdk;

public class ADError {
    public static final int ERROR_NO_FILL = 1001;

    public final int errorCode;
    private final String message;

    public ADError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
