/*
 * Integer slot ids, one per ad placement. The ad classes pass them to the SDK views,
 * NativeAdsFactory keys its cache by them, and RetrofitAdConfigs.isAdOff matches them against the
 * slotId field of the downloaded config.
 */
package com.melmemex.ads;

/**
 * 广告位族置类
 *
 */
public class AdPosition {

    public static final int MAINACT_TOP_1ST = 115;// 主界面广告位1
    public static final int MAINACT_TOP_2ND = 248;// 主界面广告位2
    public static final int MAINACT_SPLASH_INTERSTITIAL = 217;// 主界面启动插屏
    public static final int MAINACT_SPLASH_NATIVE = 246;// 主界面启动原生，全屏适应
    public static final int NORMAL_GALLERY_ZERO = 106;// 普通模式下点拍页面广告位（直接加载插屏，不显示）
    public static final int SHOP_LIST_FILTER = 33;// 商店列表
    public static final int SHOP_LIST_COLLAGE = 34;// 商店
    public static final int SHAREACT_INTERSTITIAL = 229;// 分享界面插屏广告位
    public static final int SHOP_RESOURCE_DOWNLOAD = 230;// 速率限制广告
    public static final int GFITBOX = 194;// 贴图下载
    public static final int SHARE = 9;// 分享界面
    public static final int COLLAGE_GALLERY_TOP_BANNER = 96; // 拼图界面的bannerad
    public static final int GALLERYACT_TOP_BANNER = 247; // 单图界面的bannerad

    public static final int VIDEO_AD = 295;
}
