/*
 * Defines more stats event ids with their parameter keys and allowed values. They cover the points
 * shop and its low-points dialog, the first-open guide dialog, entering and using the camera, the
 * gallery shortcut dialog, pre-edit options, and tag copying on the share page. Values sit below
 * the key they belong to. Several keys reuse the same text, such as "action" and "type", so only
 * the event id separates them. Callers build a key-to-value map and send it with the event id.
 */
package com.melmemex.onevent;

public class OnEvent_2_70 extends OnEventBase {

    public static final String PERSONPAGE_POINT_CLICK = "personpage_point_click";

    // 点击
    public static final String POINT_SHOP_ITEM_CLICK = "point_shoppage_item_click";
    // 类型
    public static final String KEY_POINT_TYPE = "type";

    // 点击
    public static final String POINT_VIDEO_CLICK = "point_makepage_video_click";
    // 编辑页面点击类型
    public static final String VALUE_POINT_CHALLENGE = "challenge";
    /**
     * Together with VALUE_POINT_CHALLENGE, these are the values for KEY_POINT_TYPE grouped under
     * POINT_VIDEO_CLICK.
     */
    public static final String VALUE_POINT_VIDEO_NORMAL = "normal";
    public static final String VALUE_POINT_VIDEO_LESS = "lesspointdlg";

    // 点击
    public static final String POINT_CUSTOM_CLICK = "point_custompage_item_custombtn_click";
    // 来源
    public static final String KEY_POINT_FROM = "from";

    // 弹框点击
    public static final String POINT_CUSTOM_LESS = "point_custompage_lesspointdlg";
    // 商品id
    public static final String KEY_POINT_ID = "productid";

    // 弹框show，取消，看视频
    public static final String KEY_POINT_ACTION = "action";
    /**
     * Values of KEY_POINT_ACTION for when the low-points dialog is shown, dismissed, or used to
     * watch a video.
     */
    public static final String VALUE_POINT_ACTION_SHOW = "show";
    public static final String VALUE_POINT_ACTION_CANCEL = "cancel";
    public static final String VALUE_POINT_ACTION_WATCHVIDEO = "watchvideo";


    // 第一次打开相机时,活动入口弹框
    public static final String HOME_PARTICLEGUIDE_DLG = "home_particleguide_dlg";

    /**
     * Same text as KEY_POINT_ACTION and KEY_SHORTCUT_ACTION, so only the event id keeps these
     * reports apart.
     */
    public static final String KEY_PARTICLEGUIDE_ACTION = "action";

    public static final String VALUE_PARTICLEGUIDE_SHOW = "show";
    public static final String VALUE_PARTICLEGUIDE_CANCEL = "cancel";
    public static final String VALUE_PARTICLEGUIDE_USE = "use";

    // 首页 拖动快门按钮和点击快门按钮分别进入相机.
    public static final String HOME_ENTER_CAMERA = "home_enter_camera";

    public static final String KEY_ENTER_CAMERA_TYPE = "type";

    public static final String VALUE_ENTER_CAMERA_TYPE_DRAG = "draginto";
    public static final String VALUE_ENTER_CAMERA_TYPE_CLICK = "clickbtn";

    // 相机页面组件各选项点击.
    public static final String CAMERAPAGE_OPTION_CLICK = "camerapage_option_click";

    /**
     * Key for CAMERAPAGE_OPTION_CLICK; the eight values below name the control that was pressed.
     */
    public static final String KEY_PAGE_OPTION = "option";

    public static final String VALUE_HOMEBTN = "homebtn";
    public static final String VALUE_BEAUTY = "beauty";
    public static final String VALUE_RANDOMFILTER = "randomfilter";
    public static final String VALUE_SETTING = "setting";
    public static final String VALUE_SWITCHCAMERA = "switchcamera";
    public static final String VALUE_FLASHBTN = "flashbtn";
    public static final String VALUE_GALLERY = "gallery";
    public static final String VALUE_CAPTURE = "capture";

    // 进入相机页面.
    public static final String CAMERAPAGE_ON_RESUME = "camerapage_onresume";

    // 滤镜 美肌进入推出快捷设置菜单
    public static final String GALLERY_SHORTCUT_DLG = "galleryshortcut_dlg";

    public static final String KEY_SHORTCUT_ACTION = "action";

    public static final String VALUE_SHORTCUT_ACTION_SHOW = "show";
    public static final String VALUE_SHORTCUT_ACTION_CREATE = "create";
    public static final String VALUE_SHORTCUT_ACTION_CANCEL = "cancel";

    // 预编辑页面组件各选项点击.
    public static final String PREEDITPAGE_OPTION_CLICK = "preeditpage_option_click";

    /**
     * Keys and values grouped under PREEDITPAGE_OPTION_CLICK; VALUE_FILTER has the same text as
     * VALUE_EVENT_EDITPAGE_FILTER in OnEvent_2_62.
     */
    public static final String VALUE_COLLAGE = "collage";
    public static final String KEY_SAVE_BEAUTY = "savebeauty";
    public static final String KEY_SAVE_FILTER = "savefilter";
    public static final String VALUE_FILTER = "filter";
    public static final String VALUE_SAVE = "save";

    // 分享页面tag拷贝
    public static final String SHAREPAGE_COPYTAG_CLICK = "sharepage_copytag_click";

    /**
     * Levels are held as strings so they fit the String-to-String parameter maps passed to
     * StatApi.onEvent.
     */
    public static final String LEVEL_1 = "1";
    public static final String LEVEL_2 = "2";
    public static final String LEVEL_3 = "3";
    public static final String LEVEL_4 = "4";

}
