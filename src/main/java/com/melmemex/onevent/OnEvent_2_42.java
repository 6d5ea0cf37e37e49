/*
 * Sends shop, home-page, editor and camera analytics events through StatApi as a bare id, with a
 * caller's map, or with one key/value pair packed into a new map. The constants mix event ids
 * (shop visits, banner and label clicks, downloads, the home shop button, filter seekbar and
 * preview ratio use, ad purchase) with the keys and values carried as parameters of those events.
 * No state is held, and each call goes straight to StatApi.
 */
package com.melmemex.onevent;

import android.content.Context;

import com.melmemex.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_42 {

    public static void onEventWithoutArgs(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    // 多个参数
    public static void onEventWithArgs(Context context, String eventId,
                                       Map<String, String> map) {
        // Use this overload when an event needs more than one pair, for example KEY_BANNER_NAME
        // and KEY_LABEL_NAME together; the map is handed on as given.
        StatApi.onEvent(context, eventId, map);
    }

    // 带有单个参数
    public static void onEventWithArgs(Context context, String eventId,
                                       String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        StatApi.onEvent(context, eventId, map);
    }

    public static final String KEY_BANNER_NAME = "banner_name";
    public static final String KEY_LABEL_NAME = "label_name";
    public static final String KEY_BUY_OR_RECOVER = "buy_or_recover";
    public static final String KEY_CAMERAACT_RATIO_USE = "rateo_name";
    public static final String SHOP_ONRESUME = "shop_onresume";
    public static final String SHOP_BANNER_CLICK = "shop_banner_click";
    public static final String SHOP_LABEL_CLICK = "shop_label_click";
    public static final String SHOP_RESOURCE_DOWNLOAD_SUCCESS = "shop_material_download_success";
    public static final String HOME_SHOPBUTTON_SHOW = "home_shopButton_show";
    public static final String HOME_SHOPBUTTON_CLICK = "home_shopButton_click";
    public static final String EDITOR_FILTER_SEEKBAR_USE = "edit_filter_seekbar_use";
    public static final String CAMERAACT_RATIO_USE = "preview_ratio_use";
    public static final String SETTING_AD_BUY_CLICK = "setting_ad_buy_click";
    public static final String VALUE_LABEL_FILTER = "filter";
    public static final String VALUE_LABEL_STICKER = "sticker";
    public static final String VALUE_LABEL_COLLAGE = "collage";
    public static final String VALUE_LABEL_MAKEUP = "simple";
    public static final String VALUE_AD_BUY = "buy";
    public static final String VALUE_AD_RECOVER = "recover";
    public static final String SHOP_MANAGER_CLICK = "shop_manager_click";

}
