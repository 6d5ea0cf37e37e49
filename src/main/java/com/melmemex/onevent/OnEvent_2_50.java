/*
 * Holds only string constants on top of OnEventBase: the login/registration success event with its
 * "type" key and two login type values, plus click ids for the personal-centre head buttons, the
 * join button and challenge sharing.
 */
package com.melmemex.onevent;

/**
 * 2.50 events
 */
public class OnEvent_2_50 extends OnEventBase{

    public static final String EVENT_ID_LOGIN_SUCCESS_TYPE = "login_regist_success_type";
    public static final String EVENT_ID_TYPE = "type";
    public static final String EVENT_ID_TYPE_FACEBOOK = "facebook";
    public static final String EVENT_ID_TYPE_GMAIL = "gmail";


    public static final String EVENT_ID_HOMEPAGE_PERSONALCENTRAL_CLICK = "home_personal_head_btn_click";
    public static final String EVENT_ID_CHALLENGE_PERSONALCENTRAL_CLICK = "challenge_personal_head_btn_click";
    public static final String EVENT_ID_PERSONALCENTRAL_JOIN_CLICK = "personalcetral_join_btn_click";
    public static final String EVENT_ID_CHALLENGE_SHARE_CLICK = "challenge_share_btn_click";
}
