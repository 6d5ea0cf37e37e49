/*
 * Generic wrapper for a server reply, holding an integer status code c, a payload d of type T and
 * a message m. Code 200 counts as success and 301 as an invalid token. getErrorMessage maps 301,
 * 302 and 500 to fixed Chinese texts, and any other code to a generic text that includes the code.
 */
package com.melmemex.beautycontest.v2model.resp;

public class BaseResponse<T> {
    // field names are the JSON keys of the server response
    int c;
    T d;
    String m;

    @Override
    public String toString() {
        return "c=" + c + ", m=" + m;
    }

    public int getCode() {
        return c;
    }

    public String getMessage() {
        return m;
    }

    public T getData() {
        return d;
    }

    public boolean isConnectSuccessful() {
        return c == 200;
    }

    public boolean isTokenInvalid() {
        return c == 301;
    }

    public String getErrorMessage() {
        String str;
        switch (c) {
            case 301: {
                str = "token失效";
                break;
            }
            case 302:
                str = "参数错误";
                break;

            case 500:
                str = "系统异常";
                break;
            default:
                str = "unknow error type, code=" + c;
                break;
        }
        return str;
    }
}
