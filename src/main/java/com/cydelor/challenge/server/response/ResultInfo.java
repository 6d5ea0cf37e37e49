/*
 * Server reply whose payload d is a single string.
 */
package com.cydelor.challenge.server.response;

public class ResultInfo extends BaseResponse {
    public String d;
}
