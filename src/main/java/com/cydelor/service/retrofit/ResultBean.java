/*
 * Empty body type that Gson fills from the feedback response.
 */
package com.cydelor.service.retrofit;

public class ResultBean {
}
