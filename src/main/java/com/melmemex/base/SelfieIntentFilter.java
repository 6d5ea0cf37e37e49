/*
 * Holds intent action strings and intent-URI fragments that open the shop screens from outside,
 * plus a bundle key that marks a launch from a push.
 */
package com.melmemex.base;

public class SelfieIntentFilter {

    //外部启动画中画商城包
    public static final String INTENT_FILTER_SHOP_MANAGER_PAGE = "android.intent.action.simple.shop.manager";
    /**
     * Intent URI fragment that names the shop activity component directly.
     */
    public static final String STR_INTENT_FILTER_SHOP = "#Intent;component=com.melmemex.simple/com.melmemex.shop.ShopActivity;";

    //深度链接ghost页的详情页预览
    public static final String INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW = "android.intent.action.simple.shopdetail.preview";
    /**
     * Intent URI fragment that targets by action, matching INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW.
     */
    public static final String STR_INTENT_FILTER_SHOP_DETAIL = "#Intent;action=android.intent.action.simple.shopdetail.preview;";

    /**
     * bundle extra key 标识是否为远程推送过来打开
     */
    public static final String EXTRA_KEY_FROM_PUSH = "extra_key_shop_from_push";
}
