/*
 * Base reply model with a status code and message; rc starts at -1, so isConnectSuccessful, which
 * checks for 0, is false unless rc holds 0.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

public class BaseResponseV1 implements Serializable {
    private static final String SUCCESS = "SUCCESS";
    /**
     * 返回码：0 表示成功
     */
    int rc = -1;
    /**
     * 默认返回的结果信息
     */
    String message;


    @Override
    public String toString() {
        return "rc = " + rc + ", message = " + message;
    }

    public int getRc() {
        return rc;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConnectSuccessful() {
        return rc == 0;
    }
}
