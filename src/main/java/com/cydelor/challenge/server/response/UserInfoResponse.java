/*
 * Server reply whose payload d carries the server's system time.
 */
package com.cydelor.challenge.server.response;

public class UserInfoResponse extends BaseResponse {
    public static class Payload {
        public long systime;
    }
    public Payload d;
}
