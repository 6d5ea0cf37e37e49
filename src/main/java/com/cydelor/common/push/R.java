package com.cydelor.common.push;

public final class R {

    public static final class array {
    }
    public static final class attr {
        public static final int adSize=0x7f010032;
        public static final int adSizes=0x7f010033;
        public static final int adUnitId=0x7f010034;
        public static final int pstsUnderlineHeight=0x7f010132;
        public static final int pstsTextAllCaps=0x7f010138;
        public static final int pstsScrollOffset=0x7f010135;
        public static final int expressionAlignment=0x7f0100f9;
        public static final int imageAspectRatioAdjust=0x7f010111;
        public static final int circleCrop=0x7f010113;
        public static final int pstsTabPaddingLeftRight=0x7f010134;
        public static final int pstsDividerPadding=0x7f010133;
        public static final int pstsDividerColor=0x7f010130;
        public static final int buttonSize=0x7f010172;
        public static final int expressionTextStart=0x7f0100fa;
        public static final int cb_color=0x7f0100cb;
        public static final int pstsIndicatorHeight=0x7f010131;
        public static final int pstsIndicatorColor=0x7f01012e;
        public static final int scopeUris=0x7f010174;
        public static final int roundRadius=0x7f010148;
        public static final int src=0x7f010149;
        public static final int border_thickness=0x7f01014a;
        public static final int colorScheme=0x7f010173;
        public static final int pstsTabBackground=0x7f010136;
        public static final int border_outside_color=0x7f01014c;
        public static final int border_inside_color=0x7f01014b;
        public static final int expressionTextLength=0x7f0100fb;
        public static final int imageAspectRatio=0x7f010112;
        public static final int expressionSize=0x7f0100f8;
        public static final int pstsShouldExpand=0x7f010137;
        public static final int pstsUnderlineColor=0x7f01012f;
        public static final int cb_pressedRingWidth=0x7f0100cc;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark_focused=0x7f0d0003;
        public static final int line_color_gray=0x7f0d008c;
        public static final int common_google_signin_btn_tint=0x7f0d0103;
        public static final int transparent=0x7f0d00cf;
        public static final int bg_dialog_window=0x7f0d0029;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0d0006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0d0008;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0d0002;
        public static final int common_google_signin_btn_text_light_default=0x7f0d0005;
        public static final int common_google_signin_btn_text_dark_default=0x7f0d0001;
        public static final int line_color_red=0x7f0d008d;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0d0004;
        public static final int common_google_signin_btn_text_light=0x7f0d0102;
        public static final int common_google_signin_btn_text_dark=0x7f0d0101;
        public static final int common_google_signin_btn_text_light_focused=0x7f0d0007;
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static final int chat_superlike=0x7f020128;
        public static final int ic_sweetsimple_notify=0x7f02035b;
        public static final int icon_expression_delete=0x7f020384;
        public static final int emoji_18=0x7f020203;
        public static final int emoji_17=0x7f020202;
        public static final int icon_emoji_nor=0x7f020381;
        public static final int emoji_19=0x7f020204;
        public static final int emoji_12=0x7f0201fd;
        public static final int icon_loading=0x7f02038e;
        public static final int emoji_11=0x7f0201fc;
        public static final int emoji_00=0x7f0201f1;
        public static final int icon_keyboard_pre=0x7f02038b;
        public static final int emoji_20=0x7f020205;
        public static final int common_full_open_on_phone=0x7f020159;
        public static final int icon_keyboard_nor=0x7f02038a;
        public static final int common_google_signin_btn_icon_disabled=0x7f02015e;
        public static final int icon_expression=0x7f020383;
        public static final int defalut_placehold_image_432=0x7f020184;
        public static final int common_google_signin_btn_text_dark_normal_background=0x7f020166;
        public static final int emoji_21=0x7f020206;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020160;
        public static final int icon_send_fail=0x7f0203a0;
        public static final int backgroud_download_image_fail=0x7f020096;
        public static final int emoji_02=0x7f0201f3;
        public static final int googleg_standard_color_18=0x7f0202a4;
        public static final int emoji_09=0x7f0201fa;
        public static final int emoji_01=0x7f0201f2;
        public static final int emoji_08=0x7f0201f9;
        public static final int emoji_13=0x7f0201fe;
        public static final int icon_triangle_right=0x7f0203a4;
        public static final int common_google_signin_btn_icon_light=0x7f02015f;
        public static final int selector_image=0x7f02050d;
        public static final int icon_image_pre=0x7f020389;
        public static final int common_google_signin_btn_icon_light_normal_background=0x7f020162;
        public static final int default_placehold_image_150=0x7f020185;
        public static final int icon_image_nor=0x7f020388;
        public static final int common_google_signin_btn_icon_dark_normal_background=0x7f02015d;
        public static final int common_google_signin_btn_text_light_normal_background=0x7f02016b;
        public static final int common_google_signin_btn_text_disabled=0x7f020167;
        public static final int emoji_24=0x7f020209;
        public static final int placehold_image_150_no_text=0x7f020486;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020164;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f02015b;
        public static final int emoji_06=0x7f0201f7;
        public static final int emoji_23=0x7f020208;
        public static final int selector_keyboard=0x7f02050e;
        public static final int common_google_signin_btn_icon_dark=0x7f02015a;
        public static final int emoji_04=0x7f0201f5;
        public static final int btn_shape_corner=0x7f020101;
        public static final int emoji_10=0x7f0201fb;
        public static final int common_google_signin_btn_text_light_focused=0x7f020169;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020161;
        public static final int emoji_14=0x7f0201ff;
        public static final int ic_launcher=0x7f020308;
        public static final int emoji_03=0x7f0201f4;
        public static final int background_shape_corner_red=0x7f0200a2;
        public static final int background_white=0x7f0200a4;
        public static final int googleg_disabled_color_18=0x7f0202a3;
        public static final int common_google_signin_btn_text_dark=0x7f020163;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020165;
        public static final int emoji_05=0x7f0201f6;
        public static final int emoji_16=0x7f020201;
        public static final int emoji_07=0x7f0201f8;
        public static final int emoji_22=0x7f020207;
        public static final int icon_emoji_pre=0x7f020382;
        public static final int emoji_15=0x7f020200;
        public static final int ic_launcher_simple_defalut=0x7f020309;
        public static final int common_google_signin_btn_text_light=0x7f020168;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02015c;
        public static final int common_google_signin_btn_text_light_normal=0x7f02016a;
        public static final int selector_emoji=0x7f02050c;
    }
    public static final class raw {
    }
    public static final class id {
        public static final int iv_plus=0x7f0e03be;
        public static final int baseline=0x7f0e0060;
        public static final int adjust_width=0x7f0e006e;
        public static final int auto=0x7f0e0089;
        public static final int riv_image_user_photo=0x7f0e044f;
        public static final int tv_item=0x7f0e043e;
        public static final int iv_expression=0x7f0e03bf;
        public static final int icon_only=0x7f0e0086;
        public static final int rl_send_status=0x7f0e0454;
        public static final int loading_indicator=0x7f0e05de;
        public static final int ll_message=0x7f0e0452;
        public static final int iv_icon=0x7f0e0575;
        public static final int et_input_text=0x7f0e03c1;
        public static final int iv_loading=0x7f0e021d;
        public static final int none=0x7f0e004b;
        public static final int view_line=0x7f0e03c2;
        public static final int tv_send=0x7f0e03c3;
        public static final int button=0x7f0e0095;
        public static final int tv_fail=0x7f0e0453;
        public static final int center=0x7f0e0097;
        public static final int standard=0x7f0e0087;
        public static final int tv_desc=0x7f0e03de;
        public static final int dark=0x7f0e008a;
        public static final int rl_editbar_bg=0x7f0e03c0;
        public static final int radio=0x7f0e00ba;
        public static final int iv_item=0x7f0e043d;
        public static final int tv_title=0x7f0e00f9;
        public static final int tv_message=0x7f0e026e;
        public static final int rl_top=0x7f0e0421;
        public static final int text2=0x7f0e0039;
        public static final int gv_expression_list=0x7f0e03c4;
        public static final int text=0x7f0e0038;
        public static final int fl_image=0x7f0e0130;
        public static final int tv_time=0x7f0e0458;
        public static final int adjust_height=0x7f0e006d;
        public static final int normal=0x7f0e0047;
        public static final int iv_icon_right=0x7f0e0457;
        public static final int tv_introduce=0x7f0e0451;
        public static final int iv_image=0x7f0e02a3;
        public static final int light=0x7f0e008b;
        public static final int wide=0x7f0e0088;
        public static final int iv_user_image=0x7f0e03f4;
        public static final int tv_refresh=0x7f0e049d;
        public static final int iv_super_like=0x7f0e0450;
        public static final int wrap_content=0x7f0e0057;
        public static final int fl_send_info=0x7f0e0456;
        public static final int bottom=0x7f0e0061;
        public static final int iv_send_fail=0x7f0e0455;
        public static final int iv_img=0x7f0e0574;
    }
    public static final class layout {
        public static final int fragment_edit_with_emoji=0x7f0400bb;
        public static final int notify_big=0x7f04013b;
        public static final int item_message_recive_in_chat_list=0x7f0400e3;
        public static final int item_message_introduce_in_chat_list=0x7f0400e2;
        public static final int item_message_send_in_chat_list=0x7f0400e4;
        public static final int layout_header=0x7f0400fc;
        public static final int notify_normal=0x7f04013c;
        public static final int item_expression_in_gridview=0x7f0400da;
        public static final int item_message_time_in_chat_list=0x7f0400e5;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0f0005;
    }
    public static final class style {
        public static final int Theme_dialog=0x7f0b0153;
        public static final int Theme_IAPTheme=0x7f0b014b;
    }
    public static final class string {
        public static final int text_input_hint=0x7f08025d;
        public static final int common_signin_button_text_long=0x7f08003a;
        public static final int text_super_like_notify_context_3=0x7f08027d;
        public static final int text_super_like_notify_title_3=0x7f080280;
        public static final int text_super_like_notify_title_1=0x7f08027e;
        public static final int text_not_friend=0x7f080269;
        public static final int text_send=0x7f080275;
        public static final int fcm_fallback_notification_channel_label=0x7f080042;
        public static final int text_super_like_notify_title_2=0x7f08027f;
        public static final int text_chat_notify_title=0x7f08024a;
        public static final int text_unknown_message_type=0x7f080287;
        public static final int text_super_like_notify_context_2=0x7f08027c;
        public static final int text_send_retry=0x7f080276;
        public static final int text_like_notify_context_1=0x7f08025e;
        public static final int toast_message_too_long=0x7f08028c;
        public static final int app_name=0x7f080055;
        public static final int text_image_des=0x7f08025c;
        public static final int text_like_notify_title_1=0x7f080260;
        public static final int text_pull_to_refresh=0x7f08026f;
        public static final int text_like_notify_title_2=0x7f080261;
        public static final int text_like_notify_context_2=0x7f08025f;
        public static final int text_super_like_notify_context_1=0x7f08027b;
        public static final int common_google_play_services_enable_button=0x7f08002a;
        public static final int common_google_play_services_enable_text=0x7f08002b;
        public static final int common_google_play_services_enable_title=0x7f08002c;
        public static final int common_google_play_services_install_button=0x7f08002d;
        public static final int common_google_play_services_install_text=0x7f08002e;
        public static final int common_google_play_services_install_title=0x7f08002f;
        public static final int common_google_play_services_notification_ticker=0x7f080030;
        public static final int common_google_play_services_unknown_issue=0x7f080031;
        public static final int common_google_play_services_unsupported_text=0x7f080032;
        public static final int common_google_play_services_update_button=0x7f080033;
        public static final int common_google_play_services_update_text=0x7f080034;
        public static final int common_google_play_services_update_title=0x7f080035;
        public static final int common_google_play_services_updating_text=0x7f080036;
        public static final int common_google_play_services_wear_update_text=0x7f080037;
        public static final int common_open_on_phone=0x7f080038;
        public static final int common_signin_button_text=0x7f080039;
        public static final int s1=0x7f080043;
        public static final int s2=0x7f080044;
        public static final int s3=0x7f080045;
        public static final int s4=0x7f080046;
        public static final int s5=0x7f080047;
        public static final int s6=0x7f080048;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={0x7f010032, 0x7f010033, 0x7f010034};
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] CircleButton={0x7f0100cb, 0x7f0100cc};
        public static final int CircleButton_cb_color=0;
        public static final int CircleButton_cb_pressedRingWidth=1;
        public static final int[] Expression={0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb};
        public static final int Expression_expressionAlignment=1;
        public static final int Expression_expressionSize=0;
        public static final int Expression_expressionTextLength=3;
        public static final int Expression_expressionTextStart=2;
        public static final int[] LoadingImageView={0x7f010111, 0x7f010112, 0x7f010113};
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int[] PagerSlidingTabStrip={0x7f01012e, 0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132, 0x7f010133,
                0x7f010134, 0x7f010135, 0x7f010136, 0x7f010137, 0x7f010138};
        public static final int PagerSlidingTabStrip_pstsDividerColor=2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding=5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset=7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand=9;
        public static final int PagerSlidingTabStrip_pstsTabBackground=8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=4;
        public static final int[] RoundImageView={0x7f010148, 0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c};
        public static final int RoundImageView_border_inside_color=3;
        public static final int RoundImageView_border_outside_color=4;
        public static final int RoundImageView_border_thickness=2;
        public static final int RoundImageView_roundRadius=0;
        public static final int RoundImageView_src=1;
        public static final int[] SignInButton={0x7f010172, 0x7f010173, 0x7f010174};
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
    }
}
