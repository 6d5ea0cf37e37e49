/*
 * Holds the statistics event names and parameter keys used when the watermark list is shown and
 * when a watermark is selected.
 */
package com.cydelor.watermark;

public class WatermarkEventName {
    public static final String EVENT_WATERMARK_LIST_SHOW = "watermark_show_list";
    public static final String EVENT_WATERMARK_SELECT = "watermark_select_one";
    public static final String KEY_HAPPEN_ACTIVITY = "activity";
    public static final String KEY_SELECT_INDEX = "index";
}
