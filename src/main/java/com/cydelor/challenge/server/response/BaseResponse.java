/*
 * Common envelope of server replies, with a status code c and a message m.
 */
package com.cydelor.challenge.server.response;

public class BaseResponse {
    public int c;
    public String m;

    /**
     * True only when c is 200 and m equals a fixed message string; a null m gives false.
     */
    public boolean isSuccess() {
        return c == 200 && "\u6210\u529f".equals(m);
    }
}
