/*
 * Names shop, gallery, edit, share, login, watermark and subscription analytics events together
 * with their parameter keys and values, on top of OnEventBase. It also turns a shop resource
 * category number into the text sent as a parameter. The two category methods map each
 * ResourceInfo category constant to a fixed name and fall back to the number itself for any other
 * input. COLLAGE_TAB_NUMBER is the only mutable state: a public static string that any caller can
 * reassign and that resetCollageTab returns to its starting value.
 */
package com.melmemex.onevent;

import com.melmemex.base.ResourceInfo;

/**
 * 2.61 events
 */
public class OnEvent_2_61 extends OnEventBase{

    public static final String EVENT_KEY_SHOPPAGE_DETAILPV = "shop_detail_onresume";
    public static final String EVENT_KEY_SHOPPAGE_DETAILDOWNLOAD_CLICK = "shop_detail_download_click";
    public static final String EVENT_KEY_SHOPPAGE_DETAILUSE_CLICK = "shop_detail_use_click";
    public static final String EVENT_KEY_SHOPPAGE_THUMBDOWNLOAD_CLICK = "shop_thumb_download_click";
    public static final String EVENT_KEY_SHOPPAGE_THUMBUSE_CLICK = "shop_thumb_use_click";
    public static final String EVENT_KEY_SHOPPAGE_SUBSCRIBE_CLICK = "shop_addlg_default_subscribe_click";
    public static final String EVENT_KEY_SHOPPAGE_THUMB2DETAIL_CLICK = "shop_thumb_2detail_click";
    public static final String KEY_OPEN_ID = "open";
    /**
     * Holds "from", the same text as KEY_LOGINPAGE_FROM, so both keys land on one parameter name.
     */
    public static final String KEY_FROM_PRO = "from";
    public static final String KEY_RESOURCE_CATEGORY = "category";
    public static final String KEY_LINK_ID = "link";
    public static final String VALUE_OPEN_PRO = "SweetSelfiePro";
    public static final String VALUE_OPEN_MARKET = "Market";

    public static final String INTRODUCE_PROPAGE_SHOW = "introduce_propage_show";
    public static final String INTRODUCE_PROPAGE_BTN_CLICK = "introduce_propage_btn_click";

    public static final String EVENT_KEY_GALLERYPAGE_ITEM_CLICK = "gallery_item_click";
    public static final String EVENT_KEY_BROWSEPAGE_PV = "gallery_item_imagebrowse_onresume";
    public static final String EVENT_KEY_EDITPAGE_STAMPCATE_CLICK = "editpage_stickcateex_click";
    public static final String EVENT_KEY_EDITPAGE_COLLAGEEX_CLICK = "editpage_colllageex_click";
    public static final String EVENT_KEY_SHAREPAGE_BACKBTN_CLICK = "sharepage_backbtn_click";
    public static final String EVENT_KEY_SHOPPAGE_CATEGORY_SHOW = "shop_category_show";
    public static final String EVENT_KEY_SHOPPAGE_COLLAGEEX_TAB = "shop_collageex_tab";
    public static final String KEY_SHOPPAGE_COLLAGEEX_TAB_NUMB = "shop_collageex_tab_number";

    /**
     * Shares the text "type" with KEY_SUB_TYPE and with OnEvent_2_50.EVENT_ID_TYPE.
     */
    public static final String KEY_GALLERY_ITEM_CLICKTYPE = "type";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_EXPAND = "expand";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_IMAGE = "image";
    public static final String KEY_STICKCATE_ID = "stickcate_id";
    public static final String KEY_COLLAGENAME_NAME = "collage_name";
    /**
     * These four texts match what getCategoryStringById returns for the makeup, sticker, filter
     * and collage-ex categories, so either source gives the same parameter value.
     */
    public static final String VALUE_RESOURCE_MAKEUP = "photoboothv2";
    public static final String VALUE_RESOURCE_STAMP = "sticker";
    public static final String VALUE_RESOURCE_FILTER = "filter";
    public static final String VALUE_RESOURCE_COLLAGEEX = "collageex";
    public static final String EVENT_KEY_LOGINPAGE_FROM = "loginpage_from";
    public static final String KEY_LOGINPAGE_FROM = "from";
    public static final String KEY_SUB_TYPE = "type";
    public static final String VALUE_LOGINPAGE_FROM_HOMEPAGE = "homepage";
    public static final String VALUE_LOGINPAGE_FROM_SOCIALPAGE = "socialpage";
    public static final String VALUE_LOGINPAGE_FROM_CHALLENGEPAGE = "challengepage";
    /**
     * Same "homepage" text as VALUE_LOGINPAGE_FROM_HOMEPAGE.
     */
    public static final String VALUE_FROM_HOME = "homepage";
    public static final String VALUE_FROM_SHARE = "sharepage";

    public static final String HOME_BK_ACTIVITY_EX_SHOW = "home_bk_activity_ex_show";
    public static final String HOME_BK_ENTER_ACTIVITY_EX_SHOW = "home_bk_enter_activity_ex_click";

    //Collage Tab Number
    public static String COLLAGE_TAB_NUMBER = "2";

    public static final String SHARE_INTRODUCE_PROBTN_CLICK = "share_introduce_probtn_click";
    public static final String SHARE_INTRODUCE_PROBTN_SHOW = "share_introduce_probtn_show";
    public static final String SUBSCRIBE_PAGE_BUYBTN_CLICK = "subscribe_page_buybtn_click";

    public static final String WATERMARK_PAGE_ONRESUME = "watermark_page_onresume";
    public static final String WATERMARK_PAGE_SAVE = "watermark_page_save";
    public static final String KEY_WATERMARK_NAME = "watermark_name";

    /**
     * Resolves a category number with a switch: each ResourceInfo category constant gives its
     * name, and any other number gives its decimal text, so the result is never null. The case
     * labels must be compile-time constants with distinct values for this to compile.
     */
    public static String getCategoryStringById(int type) {
        String c;
        switch (type) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: // 美容
                c = "photoboothv2";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER: // 贴纸
                c = "sticker";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: // 滤镜
                c = "filter";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: // 拼图
                c = "collageex";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE: // 粒子
                c = "particle";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI: //涂鸦
                c = "graffiti";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT: //字体
                c = "font";
                break;
            default:
                // The fallback sends the raw number instead of a missing parameter, so an
                // unmatched 7 becomes "7".
                c = String.valueOf(type);
        }
        return c;
    }

    /**
     * Has the same cases and fallback as getCategoryStringById, so the two return equal strings
     * for every input; a change to one mapping must be copied to the other to keep them in
     * agreement.
     */
    public static String getCategoryString(int type) {
        String c;
        switch (type) {
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: // 美容
                c = "photoboothv2";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER: // 贴纸
                c = "sticker";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: // 滤镜
                c = "filter";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: // 拼图
                c = "collageex";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE: // 粒子
                c = "particle";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI: //涂鸦
                c = "graffiti";
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT: //字体
                c = "font";
                break;
            default:
                c = String.valueOf(type);
        }
        return c;
    }

    public static void resetCollageTab() {
        // Undoes any reassignment of COLLAGE_TAB_NUMBER made by callers.
        COLLAGE_TAB_NUMBER = "2";
    }

}
