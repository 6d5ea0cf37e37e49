/*
 * Holds string constants for analytics events of the social feature. The event IDs cover page
 * views (the names ending in _pv) and button clicks on the home page, profile page, settings page
 * and the limit dialogs, and the keys and values are parameters to attach to such events. The
 * class defines no method; it only supplies names. The strings themselves are what gets reported,
 * so editing one changes the reported name. EVENT_KEY_FROM has the same text as the constant of
 * that name in OnEvent_2_0, so both refer to the same parameter.
 */
package com.cydelor.challenge.onevent;

/**
 * sns埋点
 */
public class OnEvent_2_61 {

    /**
     * 开关状态
     */
    public static final String EVENT_KEY_SWITCH = "switch";
    /**
     * One of the values grouped under EVENT_KEY_SWITCH. The class does not tie these values to any
     * single event ID, and nothing stops pairing them with another key.
     */
    public static final String EVENT_VALUE_SOCIAL = "social";
    /**
     * EVENT_VALUE_OPEN and EVENT_VALUE_CLOSE read as the two states of a switch. The switch clicks
     * defined here are EVENT_ID_SETTING_NEW_MATCH and EVENT_ID_SETTING_MESSAGE.
     */
    public static final String EVENT_VALUE_OPEN = "open";
    /**
     * Keep this text distinct from EVENT_VALUE_OPEN, because reports can tell the two states apart
     * only by the string.
     */
    public static final String EVENT_VALUE_CLOSE = "close";


    /**
     * 首次进入sns匹配者页面出引导edit弹框的曝光事件
     */
    public static final String EVENT_ID_SOCIAL_EDIT_DIALOG_SHOW = "social_homepage_edit_dialog_pv";

    /**
     * 蒙层GO按钮点击事件
     */
    public static final String EVENT_ID_SOCIAL_GO_CLICK= "social_homepage_guidance_go_click";

    /**
     * 编辑弹出框ok按钮点击事件
     */
    public static final String EVENT_ID_SOCIAL_EDIT_DIALOG_OK_CLICK= "social_homepage_edit_dialog_ok_click";

    /**
     * 返回按钮点击事件
     */
    public static final String EVENT_ID_SOCIAL_BACK_CLICK= "social_homepage_back_click";

    /**
     * 登出状态下出登入弹框的曝光事件
     */
    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_SHOW = "social_homepage_login_dialog_pv";


    /**
     * 点击弹框里的ok按钮
     */
    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_OK_CLICK = "social_homepage_login_dialog_ok_click";

    /**
     * like标记，表示从喜欢到自己am
     */
    public static final String EVENT_ID_SOCIAL_LIKE_SUCCESS = "social_homepage_like_success";

    /**
     * 匹配成功弹框的曝光事件
     */
    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_SHOW = "social_homepage_match_dialog_pv";

    /**
     * 匹配成功的弹框点击X
     */
    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_CNACEL_CLICK = "social_homepage_match_dialog_cancel_click";

    /**
     * 回退按钮进入的标记，但不显示个人资料页
     */
    public static final String EVENT_ID_SOCIAL_OTHER_PROFILE_SHOW = "social_homepage_other_profile_pv";

    /**
     *似乎未来跳用户编辑信息界面
     *sns主页-头像
     *sns个人资料页-编辑 按钮
     * 两个地方埋了相同的点
     */
    public static final String EVENT_ID_PROFILE_EDIT_CLICK = "social_profilepage_edit_click";

    /**
     *从编辑信息界面上返回成功
     */
    public static final String EVENT_ID_PROFILE_BACK_WITH_SUCCESS = "social_profilepage_back_with_success";
    /**
     *从编辑信息界面上返回失败
     */
    public static final String EVENT_ID_PROFILE_BACK_WITH_FAIL = "social_profilepage_back_with_fail";

    /**
     *点击个人资料页面的「聊点什么」按钮
     */
    public static final String EVENT_ID_PROFILE_PERSONPAGE_CLICK = "personpage_point_click";


    /**
     * 曝光埋点
     */
    public static final String EVENT_ID_SETTING_SHOW = "social_settingpage_pv";

    /**
     * 点击新匹配总开关埋点
     */
    public static final String EVENT_ID_SETTING_NEW_MATCH = "social_settingpage_match_setting";

    /**
     * 点击消息总开关埋点
     */
    public static final String EVENT_ID_SETTING_MESSAGE = "social_settingpage_message_setting";


    /**
     * 没有本地userinfo信息（比如刚从未登录状态登录成功，本地没有数据）的界面曝光事件
     *
     */
    public static final String EVENT_ID_LOGIN_FROM = "loginpage_from";

    /**
     * key 为对应的页面名称
     */
    public static final String EVENT_KEY_FROM = "from";

    /**
     * 展示点赞超限弹框
     */
    public static final String EVENT_ID_SOCIAL_OUT_OF_LIKE_DIALOG_SHOW = "social_homepage_like_limit_dialog_pv";

    /**
     * 展示超赞超限弹框
     */
    public static final String EVENT_ID_SOCIAL_OUT_OF_SUPER_LIKE_DIALOG_SHOW = "social_home_splike_limit_dialog_pv";

    /**
     * 展示回退超限弹框
     */
    public static final String EVENT_ID_SOCIAL_OUT_OF_REWIND_DIALOG_SHOW = "social_homepage_rewind_limit_dialog_pv";

    /**
     * 超赞限弹框->支付超赞
     */
    public static final String EVENT_ID_SOCIAL_SUPER_LIKE_PAY_CLICK = "social_home_splike_pay_click";

    /**
     * 点击回退限弹框->无广告
     */
    public static final String EVENT_ID_SOCIAL_REWIND_PAY_CLICK = "social_home_rewind_pay_click";

    /**
     * 回退限弹框->看广告
     */
    public static final String EVENT_ID_SOCIAL_REWIND_VALID_CLICK = "social_homepage_rewind_valid_click";

}
