/*
 * Error reported by custom event adapters. It holds a category code from the constants below, an
 * optional detail code and a description. parseErrorCode maps a category to a short readable
 * message. The shorter constructors set the detail to 0 and the description to an empty string.
 */
package com.torrobex.sdk;

public class CustomEventError {
    @SuppressWarnings("unused")
    public static final int UNKNOWN = 101;

    @SuppressWarnings("unused")
    public static final int NO_FILL = 102;

    @SuppressWarnings("unused")
    public static final int PARAM_INVALID = 103;

    @SuppressWarnings("unused")
    public static final int DROP = 104;

    @SuppressWarnings("unused")
    public static final int LOAD_FAILURE = 105;

    private int errorCode = 0;
    private int detailCode = 0;
    private String description = "";

    /**
     * Static, so it works on raw codes without an instance. Any code outside 101 to 105, for
     * example 0 or 200, returns "Unspecified".
     */
    public static String parseErrorCode(int errorCode) {
        String errorMsg;

        switch (errorCode) {
            case UNKNOWN:
                errorMsg = "Unknown error";
                break;
            case NO_FILL:
                errorMsg = "No fill";
                break;
            case PARAM_INVALID:
                errorMsg = "Param invalid";
                break;
            case DROP:
                errorMsg = "Drop";
                break;
            case LOAD_FAILURE:
                errorMsg = "3rd party SDK load failed";
                break;
            default:
                errorMsg = "Unspecified";
        }
        return errorMsg;
    }

    public CustomEventError(int errorCode) {
        this(errorCode, 0, "");
    }

    public CustomEventError(int errorCode, String description) {
        this(errorCode, 0, description);
    }

    /**
     * No checks are made here: any code is accepted, and a null description is stored as given.
     */
    public CustomEventError(int errorCode,
                            int detailCode,
                            String description) {
        this.errorCode = errorCode;
        this.detailCode = detailCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getDescription() {
        return description;
    }
}
