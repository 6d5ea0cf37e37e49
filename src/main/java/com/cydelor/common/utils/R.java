package com.cydelor.common.utils;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f080055;
        public static final int status_bar_notification_info_overflow = 0x7f08004a;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0b008f;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0090;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0138;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b0093;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b0095;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b0098;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b0099;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101,
                0x7f010102, 0x7f010103
        };
        public static final int[] FontFamilyFont = {
                0x7f010104, 0x7f010105, 0x7f010106
        };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class layout {
        public static final int notification_action = 0x7f04012c;
        public static final int notification_action_tombstone = 0x7f04012d;
        public static final int notification_template_custom_big = 0x7f040134;
        public static final int notification_template_icon_group = 0x7f040135;
        public static final int notification_template_part_chronometer = 0x7f040139;
        public static final int notification_template_part_time = 0x7f04013a;
        public static final int notify_normal = 0x7f04013c;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0f0006;
    }

    public static final class id {
        public static final int action_container = 0x7f0e0562;
        public static final int action_divider = 0x7f0e0569;
        public static final int action_image = 0x7f0e0563;
        public static final int action_text = 0x7f0e0564;
        public static final int actions = 0x7f0e0571;
        public static final int async = 0x7f0e0062;
        public static final int blocking = 0x7f0e0063;
        public static final int chronometer = 0x7f0e056d;
        public static final int forever = 0x7f0e0064;
        public static final int icon = 0x7f0e00a7;
        public static final int icon_group = 0x7f0e0572;
        public static final int info = 0x7f0e056e;
        public static final int italic = 0x7f0e0065;
        public static final int iv_icon = 0x7f0e0575;
        public static final int line1 = 0x7f0e001f;
        public static final int line3 = 0x7f0e0020;
        public static final int normal = 0x7f0e0047;
        public static final int notification_background = 0x7f0e0570;
        public static final int notification_main_column = 0x7f0e056b;
        public static final int notification_main_column_container = 0x7f0e056a;
        public static final int right_icon = 0x7f0e056f;
        public static final int right_side = 0x7f0e056c;
        public static final int text = 0x7f0e0038;
        public static final int text2 = 0x7f0e0039;
        public static final int time = 0x7f0e0398;
        public static final int title = 0x7f0e003a;
        public static final int tv_desc = 0x7f0e03de;
        public static final int tv_title = 0x7f0e00f9;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f020456;
        public static final int notification_bg = 0x7f020457;
        public static final int notification_bg_low = 0x7f020458;
        public static final int notification_bg_low_normal = 0x7f020459;
        public static final int notification_bg_low_pressed = 0x7f02045a;
        public static final int notification_bg_normal = 0x7f02045b;
        public static final int notification_bg_normal_pressed = 0x7f02045c;
        public static final int notification_icon_background = 0x7f02045d;
        public static final int notification_template_icon_bg = 0x7f020644;
        public static final int notification_template_icon_low_bg = 0x7f020645;
        public static final int notification_tile_bg = 0x7f02045e;
        public static final int notify_panel_notification_icon_bg = 0x7f02045f;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0a00dc;
        public static final int compat_button_inset_vertical_material = 0x7f0a00dd;
        public static final int compat_button_padding_horizontal_material = 0x7f0a00de;
        public static final int compat_button_padding_vertical_material = 0x7f0a00df;
        public static final int compat_control_corner_material = 0x7f0a00e0;
        public static final int notification_action_icon_size = 0x7f0a013f;
        public static final int notification_action_text_size = 0x7f0a0140;
        public static final int notification_big_circle_margin = 0x7f0a0141;
        public static final int notification_content_margin_start = 0x7f0a0056;
        public static final int notification_large_icon_height = 0x7f0a0142;
        public static final int notification_large_icon_width = 0x7f0a0143;
        public static final int notification_main_column_padding_top = 0x7f0a0057;
        public static final int notification_media_narrow_margin = 0x7f0a0058;
        public static final int notification_right_icon_size = 0x7f0a0144;
        public static final int notification_right_side_padding_top = 0x7f0a0054;
        public static final int notification_small_icon_background_padding = 0x7f0a0145;
        public static final int notification_small_icon_size_as_large = 0x7f0a0146;
        public static final int notification_subtext_size = 0x7f0a0147;
        public static final int notification_top_pad = 0x7f0a0148;
        public static final int notification_top_pad_large_text = 0x7f0a0149;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0d0000;
        public static final int notification_icon_bg_color = 0x7f0d009e;
        public static final int ripple_material_light = 0x7f0d00ad;
        public static final int secondary_text_default_material_light = 0x7f0d00af;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0c0000;
    }

    public static final class attr {
        public static final int font = 0x7f010105;
        public static final int fontProviderAuthority = 0x7f0100fe;
        public static final int fontProviderCerts = 0x7f010101;
        public static final int fontProviderFetchStrategy = 0x7f010102;
        public static final int fontProviderFetchTimeout = 0x7f010103;
        public static final int fontProviderPackage = 0x7f0100ff;
        public static final int fontProviderQuery = 0x7f010100;
        public static final int fontStyle = 0x7f010104;
        public static final int fontWeight = 0x7f010106;
    }

    public static final class anim {
        public static final int slide_in = 0x7f05001c;
        public static final int slide_in_back = 0x7f05001d;
        public static final int slide_out = 0x7f05001e;
        public static final int slide_out_back = 0x7f05001f;
    }
}
