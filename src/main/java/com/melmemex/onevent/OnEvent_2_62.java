/*
 * Holds the string constants for the stats events of the subscribe, share, resource-unlock,
 * gallery and edit pages. Each group has an event id, usually one parameter key, and the values
 * that key may take. A caller puts a key and one of its values into a map and sends the map under
 * the event id, as TemplateOnEvent does through StatApi.onEvent. Nothing here is computed. The
 * strings are what gets sent, so renaming a value changes the recorded event.
 */
package com.melmemex.onevent;

public class OnEvent_2_62 extends OnEventBase {

    /** PUSH打开APP的时候，从订阅页出去的打点** */

    public static final String SUBSCRIBE_PAGE_SHOW = "subscribe_page_show"; //从订阅页出去(首页焦点)

    /**
     * Parameter key for SUBSCRIBE_PAGE_SHOW; the four SUBSCRIBE_PAGE_SHOW_VALUE_* strings below
     * are its values.
     */
    public static final String SUBSCRIBE_PAGE_SHOW_KEY = "from";  //键

    public static final String SUBSCRIBE_PAGE_SHOW_VALUE_EXIT = "homequit"; //来自退出

    public static final String SUBSCRIBE_PAGE_SHOW_VALUE_SETTING = "setting"; //来自设置

    /**
     * Same text as VAULE_EVENT_RESUNLOCKDLG_SHOW_SHOP and VALUE_EVENT_GALLERYSHOW_SHOP, so only
     * the event id tells these reports apart.
     */
    public static final String SUBSCRIBE_PAGE_SHOW_VALUE_SHOP = "shop"; //来自效果商店

    public static final String SUBSCRIBE_PAGE_SHOW_VALUE_SHARE = "share"; //来自分享页

    /**分享页*/

    public static final String EVENT_SHAREPAGE_SHAREITEM_CLICK = "sharepage_shareitem_click";  //点击功能项***

    /**分享页点击“订阅” ****/
    public static final String EVENT_SHAREPAGE_SUBSCRIBE_CLICK = "sharepage_subscribe_click";  //点击“订阅”

    /*******点击下一步弹出选项 *******/

    public static final String EVENT_SHAREPAGE_NEXTITEM_CLICK = "sharepage_nextitem_click"; //下一步点击

    /**
     * Key sent with EVENT_SHAREPAGE_NEXTITEM_CLICK; its value is one of the five
     * VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_* destinations that follow.
     */
    public static final String KEY_EVENT_SHAREPAGE_NEXTITEM_CLICK = "continue";  //功能类型

    public static final String VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_PHOTOBOOTH = "tophotoboothv2"; //照片快印

    public static final String VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_COLLAGE = "tocollage"; //拼图

    public static final String VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_CAMERA = "tocamera"; //相机

    public static final String VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_GALLERY = "togalleryedit"; //照片加工

    public static final String VALUE_EVENT_SHAREPAGE_NEXTITEM_CLICK_EDITOR = "toeditor";   //编辑页

    /*********资源解锁弹框********/

    public static final String EVENT_RESUNLOCKDLG_SHOW = "resource_unlockdialog_share_show"; //资源解锁弹框弹出

    /**
     * Shares the text "from" with SUBSCRIBE_PAGE_SHOW_KEY, so both events use the same parameter
     * name; in this group it pairs with the two VAULE_* values below.
     */
    public static final String KEY_EVENT_RESUNLOCKDLG_SHOW = "from";  //弹出入口

    public static final String VAULE_EVENT_RESUNLOCKDLG_SHOW_SHOP = "shop";           //商店

    public static final String VAULE_EVENT_RESUNLOCKDLG_SHOW_RECOMMOND = "recommond";           //推荐

    public static final String EVENT_RESUNLOCKDLG_SHAREITEM_CLICK = "resource_unlockdialog_share_itemclick"; //资源解锁点击***********


    /******gallery****/
    public static final String EVENT_GALLERY_CAMERABTN_CLICK = "gallery_camerabtn_click";  //点击相机

    public static final String EVENT_GALLERY_BROWSEBTN_CLICK = "gallery_browsebtn_click"; //点击浏览图片btn

    /**
     * Event for the gallery's resume. The VALUE_EVENT_GALLERYSHOW_* strings below name the entry
     * points, and this class declares no key constant for them.
     */
    public static final String EVENT_GALLERYSHOW_ONRSUME = "gallery_show_onresume"; //onresume时候

    public static final String VALUE_EVENT_GALLERYSHOW_SHARE = "share";  //分享页来

    public static final String VALUE_EVENT_GALLERYSHOW_PHOTOBOOTHCAMERA = "photoboothv2";   //照片快印返回

    public static final String VALUE_EVENT_GALLERYSHOW_SHOP = "shop"; //效果商店来

    public static final String VALUE_EVENT_GALLERYSHOW_THIRDPART = "thirdpart"; //外部分享来

    public static final String VALUE_EVENT_GALLERYSHOW_CAMERA = "camera"; // 相机小图标来

    public static final String VALUE_EVENT_GALLERYSHOW_HOMEPAGE = "homepage"; // 首页图片图标来

    /**
     * Standalone event; no key or values are declared for it.
     */
    public static final String EVENT_GALLERY_BACKPRESSED = "gallery_backpressed";


    /*********编辑页*************/
    /*****编辑页item功能项点击******/
    public static final String EVENT_EDITPAGEITEMCLICK = "editpage_item_click";
    /**
     * Key for EVENT_EDITPAGEITEMCLICK; every VALUE_EVENT_EDITPAGE_* constant below is one of its
     * values.
     */
    public static final String KEY_EVENT_EDITPAGEITEMCLICK = "function";

    /*******功能类型*********/
    public static final String VALUE_EVENT_EDITPAGE_ONEKEYBEA = "onkeybeauty"; //一键美颜

    public static final String VALUE_EVENT_EDITPAGE_EFFECT = "effect";  //特效

    public static final String VALUE_EVENT_EDITPAGE_FILTER = "filter";  //滤镜

    public static final String VALUE_EVENT_EDITPAGE_COLLAGEEX = "collageex"; //拼图

    /**
     * Same text as VALUE_EVENT_GALLERYSHOW_PHOTOBOOTHCAMERA; the share page's photobooth value
     * differs by its "to" prefix.
     */
    public static final String VALUE_EVENT_EDITPAGE_PHOTOBOOTH = "photoboothv2"; //照片快印

    public static final String VALUE_EVENT_EDITPAGE_STICKER = "sticker"; //贴纸

    public static final String VALUE_EVENT_EDITPAGE_GRAFFITI = "graffiti"; //涂鸦

    public static final String VALUE_EVENT_EDITPAGE_FACESOFT = "facesoft"; //磨皮

    public static final String VALUE_EVENT_EDITPAGE_FACEWHITE = "facewhiten"; //美白

    public static final String VALUE_EVENT_EDITPAGE_TEECHWHITE = "teethwhiten"; //牙齿美白

    public static final String VALUE_EVENT_EDITPAGE_LARGEEYE = "enlargeeyes";  //大眼

    public static final String VALUE_EVENT_EDITPAGE_BRIGHTEYE = "brighteyes";  //亮眼

    public static final String VALUE_EVENT_EDITPAGE_FLECKER = "fleckerremove";  //祛斑

    public static final String VALUE_EVENT_EDITPAGE_FONT = "font";   //字体

    public static final String VALUE_EVENT_EDITPAGE_FACETRIM = "facetrim"; //脸型调整
    public static final String VALUE_EVENT_EDITPAGE_PARTICLE = "particle";//粒子

    /**
     * These two carry no inline label; like the entries above, they are values for
     * KEY_EVENT_EDITPAGEITEMCLICK.
     */
    public static final String VALUE_EVENT_EDITPAGE_EYECIRCLE = "eyecircle";
    public static final String VALUE_EVENT_EDITPAGE_THINOFWING = "thinofwing";

}
