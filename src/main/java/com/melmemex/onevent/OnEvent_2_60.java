/*
 * Declares only string constants on top of OnEventBase, grouping event ids in show/click pairs for
 * the home and preview valentine's day entries, the home social button, the shop banner and two
 * home prompts. It also holds sticker-shop clicks from three editors and receipt events for three
 * kinds of push message.
 */
package com.melmemex.onevent;

public class OnEvent_2_60 extends OnEventBase{

    public static final String HOME_VALENTINEDAY_SHOW = "home_valentineday_show";
    public static final String HOME_VALENTINEDAY_CLICK = "home_valentineday_click";
    public static final String PREVIEW_VALENTINEDAY_SHOW = "preview_valentineday_show";
    public static final String PREVIEW_VALENTINEDAY_CLICK = "preview_valentineday_click";
    public static final String VALENTINEDAY_DIALOG_JOIN_CLICK = "home_preview_valentineday_join_click";

    public static final String HOME_SOCIAL_BUTTON_SHOW = "home_social_button_show";
    public static final String HOME_SOCIAL_BUTTON_CLICK = "home_social_button_click";
    /**
     * The values record social message receipt for chat messages, matches and super likes.
     */
    public static final String FIREBASE_PUSH_MESSAGE = "social_chat_message_receive";
    public static final String FIREBASE_PUSH_MATCH = "social_match_message_receive";
    public static final String FIREBASE_PUSH_SUPER_LIKE = "social_superlike_message_receive";

    public static final String EDIT_STICKER_SHOP_CLICK = "edit_sticker_shop_click";
    public static final String BEAUTYEDIT_STICKER_SHOP_CLICK = "beautyEdit_sticker_shop_click";
    public static final String COLLAGE_EDITPAGE_STICKER_SHOP_CLICK = "collage_editpage_sticker_shop_click";

    public static final String SHOP_BANNER_SHOW = "shop_top_banner_show";
    /**
     * The value "shop_top_banner_click" differs from OnEvent_2_42.SHOP_BANNER_CLICK
     * ("shop_banner_click"), so the two constants name distinct events despite sharing a field
     * name.
     */
    public static final String SHOP_BANNER_CLICK = "shop_top_banner_click";

    public static final String HOME_PROMPT_JS_SHOW = "home_prompt_js_show";
    public static final String HOME_PROMPT_JS_CLICK = "home_prompt_js_click";
    public static final String HOME_PROMPT_BUY_SHOW = "home_prompt_buy_show";
    public static final String HOME_PROMPT_BUY_CLICK = "home_prompt_buy_click";
}
