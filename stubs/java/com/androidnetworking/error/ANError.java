/*
 * Small working replacement for Fast Android Networking (not the real library): GET requests are
 * handed on to OkHttp and their results delivered on the main thread.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** An HTTP answer that was not a success. */
    public ANError(int errorCode, String errorBody) {
        super("responseFromServerError");
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    /** No usable answer: the connection or the parsing failed. */
    public ANError(Throwable cause, String errorDetail) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
