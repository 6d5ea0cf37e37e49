/*
 * Key and value strings for event report parameters; the apiVersion key has one fixed value, and
 * request outcomes use one of three values.
 */
package com.cydelor.ad;

public interface IConstantKey {
    //上报数据key
    String EVENT_KEY_REQUEST = "request";
    String EVENT_KEY_SHOW = "show";
    String EVENT_KEY_CLICK = "click";
    String EVENT_KEY_SLOT_ID = "slotId";
    String EVENT_KEY_COUNTRY = "country";
    String EVENT_KEY_API_VERSION = "apiVersion"; //区分广告上报接口版本号
    String EVENT_VALUE_API_VERSION = "v1_5";

    // 广告请求返回数据
    String EVENT_VALUE_REQUEST_VALUE_FILL = "filled";
    String EVENT_VALUE_REQUEST_VALUE_NOFILL = "no_fill";
    String EVENT_VALUE_REQUEST_VALUE_NORESPONSE = "no_response";
}
