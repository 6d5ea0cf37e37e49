/*
 * Generic server reply envelope: c is the status code, m a message and d the typed payload. Code
 * 200 means success and 301 means the token is invalid; getErrorCode returns the same value as
 * getCode.
 */
package com.melmemex.point.resp;

public class PointBaseResponse<T> {

    // field names match the JSON keys of the server response
    int c;
    String m;
    T d;

    @Override
    public String toString() {
        // Leaves out the payload d.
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

    public boolean isConnectSuccessful(){
        return c == 200;
    }

    public boolean isTokenInvalid(){
        return c == 301;
    }

    /**
     * Maps a few known codes to fixed Chinese messages; any other code, 200 included, falls to the
     * default text that embeds the number.
     */
    public String getErrorMessage() {
        String messsage = "";
        switch (c) {
            case 4005:
                messsage = "用户积分获取超过当天最大数";
                break;
            case 302:
                messsage = "参数错误";
                break;
            case 301:
                messsage = "token失效";
                break;
            case 500:
                messsage = "系统异常";
                break;
            default:
                messsage = "unknow error type, code=" + c;
                break;
        }
        return messsage;
    }

    public int getErrorCode() {
        return c;
    }
}
