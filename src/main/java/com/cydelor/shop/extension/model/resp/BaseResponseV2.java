/*
 * Holds the code and message shared by the shop answers, and subclasses add their data field.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

/**
 * Common part of the second-version shop answers: a code (200 is success) and a message.
 */
public class BaseResponseV2 implements Serializable {
    /**
     * Starts at -1, so an answer without a code never counts as successful.
     */
    int code = -1;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConnectSuccessful() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "code = " + code + ", message = " + message;
    }
}
