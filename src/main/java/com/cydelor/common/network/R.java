package com.cydelor.common.network;

public final class R {
	public static final class id {
		public static final int tv_update_desc = 2131624583;
		public static final int tv_version_compare = 2131624582;
		public static final int iv_check_update_top = 2131625220;
		public static final int view = 2131625221;
		public static final int alter_dialog_confirm = 2131624536;
		public static final int alter_dialog_cancel = 2131624537;
	}
	public static final class layout {
		public static final int layout_update_dialog = 2130968850;
	}
	public static final class string {
		public static final int app_name = 2131230805;
		public static final int dialog_cancel = 2131230831;
		public static final int dialog_update_available = 2131230857;
		public static final int dialog_update_install = 2131230858;
		public static final int dialog_update_lastestversion = 2131230859;
		public static final int dialog_update_localversion = 2131230860;
		public static final int text_not_installed_market_app = 2131231179;
	}
	public static final class drawable {
		public static final int dialog_text_black_selector = 2130837912;
		public static final int ripple_bg = 2130838756;
	}
	public static final class color {
		public static final int bg_dialog_window = 2131558441;
		public static final int color_text_dialog_button_normal = 2131558468;
		public static final int color_text_dialog_button_pressed = 2131558469;
		public static final int color_text_dialog_button_disable = 2131558467;
	}
	public static final class style {
		public static final int Theme_dialog = 2131427667;
	}
}
