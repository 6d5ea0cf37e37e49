/*
 * Defines the named parameters an SDK event request can carry and turns each one into the short
 * string key sent for it. The constants only identify parameters. The static getParamName maps a
 * constant to its key through a single switch and falls back to "unknown" for a constant that has
 * no case. Each call depends only on its argument: no state is shared and calls may come in any
 * order.
 */
package com.elderix.sdk.event;

public enum RequestParam
{
    /**
     * The keys sent with requests come from the switch in getParamName, not from these names or
     * their order. Reordering or renaming constants leaves the keys as they are. A new constant
     * needs its own case, or it will map to "unknown".
     */
    DEVICE_MODEL,
    MANUFACTURER,
    OS_VERSION,
    APP_VERSION,
    SDK_VERSION,
    CARRIER,
    IMEI,
    IMSI,
    NO_RETARGETING,
    DURATION,
    PERCENTAGE,
    ENGAGED,
    AD_ELAPSED_TIME,
    AD_DURATION,
    CAMPAIGN_ID,
    ITEM_ID,
    PLACEMENT,
    PLACE,
    CREATIVE_ID,
    TOKEN,
    IMPRESSION_SUBTOTAL,
    MATCHED_TAGS,
    AD_VERSION,
    FILL_TIME,
    SEQ_NO,
    AD_BREAK_TYPE,
    AD_BREAK_VALUE,
    CUE_POINT_PROGRESS_TIME,
    CUE_POINT_TYPE,
    CUE_POINT_VALUE,
    PROVIDER_ID,
    UNIT_ID,
    REUSE,
    AD_ID,
    PKEY,
    PROPS,
    RESP_ID,
    REQUESTS,
    RESULTS,
    ELAPSED_TIME,
    SERIAL_NO,
    APP_SESSION,
    MESSAGES,
    LONGITUDE,
    LATITUDE,
    BATTERY_STATUS,
    BATTERY_LEVEL,
    REMAINING_SPACE,
    AUDIENCE_TAGS,
    DEVICE_LEVEL,
    TOTAL_FILE_SIZE,
    AD_LIST_REF,
    IMPRESSIONS,
    CREATIVE_NAME,
    ERROR_REASON,
    ERROR_MESSAGE,
    ERROR_STACK,
    COUNT,
    FILE_NAME,
    URL_PATH,
    DOWNLOADED_SIZE,
    DATA_USAGE,
    TRY_COUNT,
    ERROR_CODE,
    APP_REQ_TOKEN,
    AD_BREAKS,
    CONTENT_TOTAL_DURATION,
    CODE,
    ANDROID_ID,
    SERIAL_ID,
    MAC;
    
    /**
     * Returns the key for one parameter; IMEI, for example, gives "imei". The result depends only
     * on the argument. Each constant gets a different key, so two parameters never share one.
     */
    static public String getParamName(RequestParam param)
    {
        // This starting value is overwritten on every path through the switch, because the default
        // branch also sets "unknown". The switch alone decides the result.
        String name = "unknown";
        // A null argument throws NullPointerException here, before any case is tested. Callers
        // must pass a real constant.
        switch (param)
        {
            // The five device and app fields, from DEVICE_MODEL to SDK_VERSION, use two-letter
            // keys such as "dm" and "sv". Most other parameters use their lower-case name with
            // underscores.
            case DEVICE_MODEL:
                name = "dm";
                break;
            case MANUFACTURER:
                name = "mf";
                break;
            case OS_VERSION:
                name = "ov";
                break;
            case APP_VERSION:
                name = "av";
                break;
            case SDK_VERSION:
                name = "sv";
                break;
            case CARRIER:
                name = "cr";
                break;
            case IMEI:
                name = "imei";
                break;
            case IMSI:
                name = "imsi";
                break;
            // The cases are not in declaration order. Find a constant by its name, not by its
            // position.
            case PKEY:
                name = "pkey";
                break;
            case PROPS:
                name = "props";
                break;
            case IMPRESSION_SUBTOTAL:
                name = "impression_subtotal";
                break;
            case RESP_ID:
                name = "resp_id";
                break;
            case APP_REQ_TOKEN:
                name = "app_req_token";
                break;
            case SERIAL_NO:
                name = "serial_no";
                break;
            case REQUESTS:
                name = "requests";
                break;
            case RESULTS:
                name = "results";
                break;
            case MESSAGES:
                name = "messages";
                break;
            case PROVIDER_ID:
                name = "provider_id";
                break;
            case UNIT_ID:
                name = "unit_id";
                break;
            case REUSE:
                name = "reuse";
                break;
            case LATITUDE:
                name = "latitude";
                break;
            case LONGITUDE:
                name = "longitude";
                break;
            case AUDIENCE_TAGS:
                name = "audience_tags";
                break;
            case CAMPAIGN_ID:
                name = "campaign_id";
                break;
            case ENGAGED:
                name = "engaged";
                break;
            case AD_ID:
                name = "ad_id";
                break;
            case PERCENTAGE:
                name = "percentage";
                break;
            case DURATION:
                name = "duration";
                break;
            case ITEM_ID:
                name = "item_id";
                break;
            case PLACEMENT:
                name = "placement";
                break;
            case PLACE:
                name = "place";
                break;
            case CREATIVE_ID:
                name = "creative_id";
                break;
            case CREATIVE_NAME:
                name = "creative_name";
                break;
            case AD_DURATION:
                name = "ad_duration";
                break;
            case TOKEN:
                name = "token";
                break;
            case AD_ELAPSED_TIME:
                name = "ad_elapsed_time";
                break;
            case ELAPSED_TIME:
                name = "elapsed_time";
                break;
            case FILL_TIME:
                name = "fill_time";
                break;
            case SEQ_NO:
                name = "seq_no";
                break;
            case APP_SESSION:
                name = "app_session";
                break;
            case MATCHED_TAGS:
                name = "matched_tags";
                break;
            case AD_VERSION:
                name = "ad_version";
                break;
            case AD_BREAK_TYPE:
                name = "ad_break_type";
                break;
            case AD_BREAK_VALUE:
                name = "ad_break_value";
                break;
            // A few long names get shortened keys: CUE_POINT_PROGRESS_TIME sends "cppt", while
            // CUE_POINT_TYPE and CUE_POINT_VALUE keep their full forms.
            case CUE_POINT_PROGRESS_TIME:
                name = "cppt";
                break;
            case CUE_POINT_TYPE:
                name = "cue_point_type";
                break;
            case CUE_POINT_VALUE:
                name = "cue_point_value";
                break;
            case BATTERY_STATUS:
                name = "battery_status";
                break;
            case BATTERY_LEVEL:
                name = "battery_level";
                break;
            case REMAINING_SPACE:
                name = "remaining_space";
                break;
            case DEVICE_LEVEL:
                name = "device_level";
                break;
            case TOTAL_FILE_SIZE:
                name = "total_file_size";
                break;
            case IMPRESSIONS:
                name = "impressions";
                break;
            case AD_LIST_REF:
                name = "ad_list_ref";
                break;
            case NO_RETARGETING:
                name = "no_retargeting";
                break;
            case COUNT:
                name = "count";
                break;
            // Here the key is shorter than the constant name: URL_PATH sends "url", and FILE_NAME
            // below sends "file".
            case URL_PATH:
                name = "url";
                break;
            case FILE_NAME:
                name = "file";
                break;
            case DOWNLOADED_SIZE:
                name = "downloaded_size";
                break;
            // TRY_COUNT sends "try", which differs from COUNT's "count". A server reading these
            // keys must tell the two apart by the full string.
            case TRY_COUNT:
                name = "try";
                break;
            // ERROR_CODE sends "error", not "error_code". It stays separate from CODE ("code"),
            // ERROR_REASON ("error_reason") and ERROR_MESSAGE ("error_message").
            case ERROR_CODE:
                name = "error";
                break;
            case DATA_USAGE:
                name = "data_usage";
                break;
            case ERROR_REASON:
                name = "error_reason";
                break;
            case ERROR_MESSAGE:
                name = "error_message";
                break;
            case ERROR_STACK:
                name = "error_stack";
                break;
            case AD_BREAKS:
                name = "ad_breaks";
                break;
            case CONTENT_TOTAL_DURATION:
                // CONTENT_TOTAL_DURATION sends the abbreviation "ctd", unlike DURATION and
                // AD_DURATION, which send their full names.
                name = "ctd";
                break;
            case CODE:
                name = "code";
                break;
            case ANDROID_ID:
                name = "android_id";
                break;
            case SERIAL_ID:
                name = "serial_id";
                break;
            case MAC:
                name = "mac";
                break;
            // Every constant declared above has its own case, so this branch is reached only by a
            // constant added without one. That constant then sends "unknown" instead of a real
            // key, with no error raised.
            default:
                name = "unknown";
                break;
        }
        
        // The single return means every path, including the default branch, yields a non-null
        // string.
        return name;
    }
}
