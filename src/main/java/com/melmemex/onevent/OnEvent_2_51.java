/*
 * Declares only string constants on top of OnEventBase for shop analytics. There are three id keys
 * that identify a sticker, photobooth or collage resource, event ids for sticker thumbnail and
 * detail views, downloads and use, and download and use events for photobooth and collage
 * resources.
 */
package com.melmemex.onevent;

public class OnEvent_2_51 extends OnEventBase{

    public static final String SHOP_STICKER_ID = "sticker_id";
    public static final String SHOP_PHOTOBOOTH_ID = "photobooth_id";
    public static final String SHOP_COLLAGE_ID = "shop_collage_id";
    //sticker
    public static final String SHOP_STICKER_THUMB_CLICK = "shop_sticker_thumbnail_click";  //点击sticker标签里缩略图
    public static final String SHOP_STICKER_THUMB_DOWNLOAD = "shop_sticker_thumbnail_download";   //点击sticker标签里的缩略图的下载按钮
    public static final String SHOP_STICKER_DETAIL_VIEW = "shop_sticker_detail_view";       //点击sticker标签里的resource detail
    public static final String SHOP_STICKER_DETAIL_DOWNLOAD = "shop_sticker_detail_download";    //点击sticker标签里resource detail页的下载按钮数
    /**
     * Completes the sticker detail flow of view, download and use, matching the download/use pairs
     * below.
     */
    public static final String SHOP_STICKER_DETAIL_USE = "shop_sticker_detail_use";

    //PHOTOBOOTH
    public static final String SHOP_PHOTOBOOTH_DOWNLOAD = "shop_photobooth_download";
    public static final String SHOP_PHOTOBOOTH_USE = "shop_photobooth_use";
    //collage
    public static final String SHOP_COLLAGE_DOWNLOAD = "shop_collage_download";
    public static final String SHOP_COLLAGE_USE = "shop_collage_use";
}
