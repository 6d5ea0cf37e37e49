/*
 * Server reply whose payload d is a list of image strings.
 */
package com.cydelor.challenge.server.response;

import java.util.List;

public class ResultImageList extends BaseResponse {
    public List<String> d;
}
