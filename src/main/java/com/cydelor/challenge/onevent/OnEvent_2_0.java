package com.cydelor.challenge.onevent;

/**
 * 上报事件
 */
public class OnEvent_2_0 {
    /************************** [Home Page埋点事件] ************************/

    /**
     * key：home page 登录状态
     */
    public final static String EVENT_KEY_HOME_PAGE_LOGIN_STATUS = "login_status";
    /**
     * value：首次进入且已登录的
     */
    public static final String EVENT_VALUE_FIRST_IN_WITH_LOGIN = "first_with_login";
    /**
     * value：非首次进入已登录
     */
    public static final String EVENT_VALUE_IN_WITH_LOGIN = "with_login";
    /**
     * value：首次由未登录到登录
     */
    public static final String EVENT_VALUE_FIRST_IN_WITH_LOGOUT = "first_with_logout";
    /**
     * value：非首次进入未登录
     */
    public static final String EVENT_VALUE_IN_WITH_LOGOUT = "with_logout";

    /**
     * value: 滑动进入
     */
    public static final String EVENT_VALUE_SLIDING = "sliding";
    /**
     * value: 消息列表点击进入
     */
    public static final String EVENT_VALUE_CLICK_IN_MATCH = "click_in_home";
    /**
     * value: 来自其他页面点击进入
     */
    public static final String EVENT_VALUE_CLICK_IN_OTHER = "click_in_other";


    /**
     * sns 首页页面
     */
    public static final String EVENT_ID_SOCIAL_VIEW = "social_homepage_pv";

    /**
     * 点击消息列表
     */
    public static final String EVENT_ID_SOCIAL_MESSAGE_CLICK = "social_homepage_messagelist_click";

    /**
     * 点击猜你喜欢的个人资料页面
     */
    public static final String EVENT_ID_SOCIAL_PERSON_PAGE_CLICK = "social_homepage_personpage_click";

    /**
     * 分享按钮
     */
    public static final String EVENT_ID_SOCIAL_PERSON_SHARE = "social_homepage_person_share";

    /**
     * 配对成功 里面的分享按钮
     */
    public static final String EVENT_ID_SOCIAL_MATCH_SHARE = "social_homepage_pair_share_click";

    /**
     * 点击喜欢
     */
    public static final String EVENT_ID_SOCIAL_LIKE = "social_homepage_like";

    /**
     * 点击不喜欢
     */
    public static final String EVENT_ID_SOCIAL_DISLIKE = "social_homepage_dislike";

    /**
     * 超级喜欢
     */
    public static final String EVENT_ID_SOCIAL_SUPERLIKE = "social_homepage_superlike";

    /**
     * 成功配对点击
     */
    public static final String EVENT_ID_SOCIAL_SUCESS_CHAT = "social_homepage_pair_send_click";

    /**
     * 继续滑动
     */
    public static final String EVENT_ID_SOCIAL_SUCESS_SWIP = "social_homepage_pair_swip_click";

    /************************** [Message Page埋点事件] ************************/
    /**
     * 显示message
     */
    public static final String EVENT_ID_CHATLIST_VIEW = "social_messagelistpage_pv";

    /**
     *新匹配点击事件
     */
    public static final String EVENT_ID_CHATLIST_NEW_MATCH_CLICK = "social_messagelistpage_newmatch_click";

    /**
     * 聊天列表点击事件
     */
    public static final String EVENT_ID_CHATLIST_CHAT_CLICK = "social_messagelistpage_chat_click";

    /************************** [chat 页面埋点事件] **********************/

    public static final String EVENT_ID_SEND_MESSAGE = "social_chat_message_send";

    /************************** [个人主页埋点事件] **********************/
    public static final String EVENT_ID_PERSONPAGE_VIEW = "social_personpage_pv";


    /************************** [推送埋点事件] **********************/
    /**
     * 推送到主页面
     */
    public static final String EVENT_ID_PUSH_MATCH_CLICK = "social_push_match_click";
    /**
     * 推送到聊天页面
     */
    public static final String EVENT_ID_PUSH_CHAT_CLICK = "social_push_chat_click";

    /**
     * key 来自哪里
     */
    public static final String EVENT_KEY_FROM = "from";
}
