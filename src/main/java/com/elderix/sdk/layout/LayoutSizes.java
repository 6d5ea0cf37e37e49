/*
 * Builds a table of pixel sizes for ad layouts, one int per SizeKey constant, from the device's
 * display metrics. getInstance creates one shared instance on first use, reads density and pixel
 * size from the default display and passes them to init. init turns the size so the width is the
 * shorter side and sets a scale factor against a 720-pixel-wide reference. It then runs
 * setDefaults, which writes reference values plus aspect-ratio overrides into the inherited
 * sizeValues array, and computeDerived, which scales them and computes body sizes and card padding
 * from the scaled results. getSize reads the finished values.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.elderix.sdk.util.DeviceInfo2;

/**
 * Keeps one int per SizeKey in the sizeValues array inherited from LayoutBase, indexed by the
 * key's ordinal. The values are only meaningful after init has run, and getInstance runs init
 * before it returns the only instance that can exist, since the constructor is private.
 */
public class LayoutSizes extends LayoutBase {

    /**
     * Creates the single instance lazily under the class lock, so two threads racing on first use
     * cannot both build and initialise one. Only the first call's Context is used, to look up the
     * WindowManager. Later calls return the stored instance without reading the display again,
     * whatever Context they pass. For a display that reports density 3.0 and 1080 by 1920 pixels,
     * init receives 3.0, 1080 and 1920.
     */
    public static synchronized LayoutSizes getInstance(Context context) {
        if (instance == null) {
            instance = new LayoutSizes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            // init runs inside the null check, so the table is fully computed before the instance
            // is returned to any caller, including this first one.
            instance.init(displayMetrics.density, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return instance;
    }

    /**
     * Null until the first getInstance call and never reset afterwards. The synchronized
     * getInstance is the only method that reads or writes it.
     */
    private static LayoutSizes instance = null;

    /**
     * Starts from the 720 by 1280 reference size and allocates one zeroed slot per SizeKey
     * constant, so a key that nothing writes reads as 0. init replaces both screen fields with the
     * measured size.
     */
    private LayoutSizes() {
        screenWidth = 720;
        screenHeight = 1280;
        sizeValues = new int[SizeKey.values().length];
    }

    /**
     * Writes each key's value as designed for the 720-pixel-wide reference screen, then overwrites
     * selected keys for three aspect ratios. Later writes win, so the ratio branches must stay
     * after the base block. Values here are unscaled units; computeDerived converts them to device
     * pixels afterwards, which is why init always calls this method first.
     */
    private void setDefaults() {
        // computeDerived replaces both screen entries with the measured pixel size and does not
        // scale them, so these two reference numbers never reach getSize.
        setSizeValue(SizeKey.SCREEN_W, 720);
        setSizeValue(SizeKey.SCREEN_H, 1280);
        setSizeValue(SizeKey.CLICK_RANGE, 15);

        // Panoramic
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_WIDTH, 300);
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_HEIGHT, 300);
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH, 5);
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_TEXT_SIZE, 45);
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH, 5);
        setSizeValue(SizeKey.PANORAMIC_INDICATOR_SHADOW_SIZE, 5);
        setSizeValue(SizeKey.PANORAMIC_COMPASS_SIZE, 60);
        setSizeValue(SizeKey.PANORAMIC_COMPASS_RIGHT_MARGIN, 24);
        setSizeValue(SizeKey.PANORAMIC_AUTO_ROTATE_X_DISTANCE, 80);
        setSizeValue(SizeKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
        setSizeValue(SizeKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220);

        // MO
        setSizeValue(SizeKey.MO_TITLE_MG_T, 50);
        // computeDerived subtracts MO_TITLE_MG_T, MO_TITLE_H and MO_PAGE_IDX_H from the screen
        // height to get MO_BD_H, and MO_BD_SIDE_MG twice from the width to get MO_BD_W. In
        // reference units that is 1280-50-80-130 = 1020 and 720-2*20 = 680.
        setSizeValue(SizeKey.MO_TITLE_H, 80);
        setSizeValue(SizeKey.MO_BD_SIDE_MG, 20);
        setSizeValue(SizeKey.MO_CLZ_BTN_SZ, 80);
        setSizeValue(SizeKey.MO_PAGE_IDX_H, 130);
        setSizeValue(SizeKey.MO_PAGE_IDX_ICON_SZ, 24);
        setSizeValue(SizeKey.MO_PAGE_IDX_ICON_MG, 18);

        // SO
        setSizeValue(SizeKey.SO_TITLE_MG_T, 90);
        // SO_BD_H is derived as the screen height minus SO_TITLE_MG_T, SO_TITLE_H and
        // SO_BD_BTM_MG, here 1280-90-80-90 = 1020. SO_BD_W is 720-2*20 = 680.
        setSizeValue(SizeKey.SO_TITLE_H, 80);
        setSizeValue(SizeKey.SO_BD_SIDE_MG, 20);
        setSizeValue(SizeKey.SO_CLZ_BTN_SZ, 80);
        setSizeValue(SizeKey.SO_BD_BTM_MG, 90);

        // Card
        setSizeValue(SizeKey.CARD_BD_W, 680);
        setSizeValue(SizeKey.CARD_POSTER_BD_W, 720);
        setSizeValue(SizeKey.CARD_BORDER_SZ, 3);
        setSizeValue(SizeKey.CARD_MIDDLE_BORDER_SZ, 2);
        setSizeValue(SizeKey.CARD_T_BTM_PD, 10);
        // This padding is scaled, then replaced in computeDerived by half the width left over
        // after CARD_BD_W and two CARD_BORDER_SZ borders. On the reference screen that is
        // (720-680-2*3)/2 = 17.
        setSizeValue(SizeKey.CARD_L_R_PD, 18);
        setSizeValue(SizeKey.CARD_EC_BODY_HEIGHT, 480);
        setSizeValue(SizeKey.CARD_EC_PICTURE_INTERVAL, 15);

        //set swipeBrandCard size
        setSizeValue(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT, 100);
        setSizeValue(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT, 380);

        // Flip
        setSizeValue(SizeKey.FLIP_VERTICAL_MG, 57);
        // FLIP_BD_W plus two FLIP_SIDE_MG fill the 720 reference width (680+2*20). The body keeps
        // a 2:3 width-to-height shape (680 by 1020). The RATIO_16 and RATIO_15 branches below keep
        // both relations.
        setSizeValue(SizeKey.FLIP_SIDE_MG, 20);
        setSizeValue(SizeKey.FLIP_BD_W, 680);
        setSizeValue(SizeKey.FLIP_BD_H, 1020);

        // SP countdown
        setSizeValue(SizeKey.SP_V_COUNTDOWN_T_MG, 15);
        setSizeValue(SizeKey.SP_V_COUNTDOWN_R_MG, 19);
        setSizeValue(SizeKey.SP_V_COUNTDOWN_TX_SZ, 26);
        setSizeValue(SizeKey.SP_V_COUNTDOWN_TX_W, 94);
        setSizeValue(SizeKey.CARD_V_COUNTDOWN_T_MG, 15);

        setSizeValue(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN, 15);
        setSizeValue(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN, 15);
        setSizeValue(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE, 22);
        setSizeValue(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH, 90);

        // SP audio
        setSizeValue(SizeKey.SP_AUD_CONTROL_W, 180);
        setSizeValue(SizeKey.SP_AUD_CONTROL_H, 100);

        // SP replay
        setSizeValue(SizeKey.SP_REPLAY_MG_T, 380);
        setSizeValue(SizeKey.SP_REPLAY_SZ, 110);


        //splash Appcard
        setSizeValue(SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH, 400);
        setSizeValue(SizeKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN, 30);
        setSizeValue(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN, 30);
        setSizeValue(SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE, 28);
        setSizeValue(SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE, 26);

        //expandable appcard
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT, 164);
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH, 393);
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN, 20);
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN, 30);
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE, 28);
        setSizeValue(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE, 26);
        setSizeValue(SizeKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT, 100);

        //Banner
        setSizeValue(SizeKey.BANNER_WIDTH, 720);
        setSizeValue(SizeKey.BANNER_HEIGHT, 140);
        setSizeValue(SizeKey.BANNER_VIDEO_MARGIN, 10);
        setSizeValue(SizeKey.BANNER_VIDEO_PADDING, 1);
        setSizeValue(SizeKey.BANNER_VIDEO_WIDTH, 212);
        setSizeValue(SizeKey.BANNER_VIDEO_HEIGHT, 118);

        // SynchCard video
        setSizeValue(SizeKey.CARD_V_SYNCHCARD_H, 103);

        // expandable vbrandcard
        setSizeValue(SizeKey.EXPANDABLE_VBRANDCARD_WIDTH, 340);

        // brand card
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT, 123);
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE, 92);
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH, 525);
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE, 28);
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN, 20);
        setSizeValue(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN, 133);

        // splash rotate video
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH, 600);
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT, 340);
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 300);
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 430);
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH,80);
        setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT,140);

        // video synch card height
        setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        // In each video card group the card height and body height add up to 1020 (170+850), the
        // reference MO and SO body height. computeDerived later recomputes the MO and SO body
        // heights as body area minus scaled card height. The FLIP body heights are not recomputed
        // and keep their scaled value from here.
        setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
        setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);

        setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

        // video custom card height
        setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
        setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);

        setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);

        // video App card height
        setSizeValue(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
        setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

        setSizeValue(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        setSizeValue(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
        setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);

        // Audio
        setSizeValue(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP, 10);
        setSizeValue(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT, 15);
        setSizeValue(SizeKey.SPLASH_AUDIO_WAVE_HEIGHT, 40);
        setSizeValue(SizeKey.SPLASH_AUDIO_LONG_BAR_WIDTH, 15);
        setSizeValue(SizeKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT, 8);
        setSizeValue(SizeKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT, 32);
        setSizeValue(SizeKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE, 4);


        setSizeValue(SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP, 10);
        setSizeValue(SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT, 10);
        setSizeValue(SizeKey.STREAM_AUDIO_WAVE_HEIGHT, 32);
        setSizeValue(SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH, 12);
        setSizeValue(SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT, 6);
        setSizeValue(SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT, 24);
        setSizeValue(SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE, 4);
        setSizeValue(SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN, 2);

        setSizeValue(SizeKey.SP_AUD_TUTORIAL_SIZE, 160);

        // Web
        setSizeValue(SizeKey.WEB_NAVGATION_BAR_H, 98);
        setSizeValue(SizeKey.WEB_CLZ_BTN_SIZE, 98);
        // The title and URL text sizes go through scaleTextSize in computeDerived; the rest of the
        // web group goes through scaleDimension.
        setSizeValue(SizeKey.WEB_TITLE_TX_SIZE, 28);
        setSizeValue(SizeKey.WEB_TITLE_W, 580);
        setSizeValue(SizeKey.WEB_TITLE_W2, 420);
        setSizeValue(SizeKey.WEB_TITLE_MG_T, 14);
        setSizeValue(SizeKey.WEB_URL_TX_SIZE, 20);
        setSizeValue(SizeKey.WEB_PROGRESS_H, 10);
        setSizeValue(SizeKey.WEB_TITLE_MG_L, 26);
        setSizeValue(SizeKey.WEB_DIVISION_LINE_H, 2);
        setSizeValue(SizeKey.WEB_DIRECT_BTN_W, 90);
        setSizeValue(SizeKey.WEB_DIRECT_BTN_H, 98);

        // Tags
        setSizeValue(SizeKey.M_TAG_W, 164);
        setSizeValue(SizeKey.MQ_TAG_H, 47);

        // NativeVideo
        setSizeValue(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN, 15);
        setSizeValue(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN, 15);
        setSizeValue(SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN, 15);
        setSizeValue(SizeKey.NATIVE_VIDEO_SPEAKER_SIZE, 100);
        setSizeValue(SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT, 90);
        setSizeValue(SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN, 90);

        setSizeValue(SizeKey.CARD_VIDEO_HORN_SIZE, 100);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 20);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 88);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 28);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 550);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 160);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 46);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 25);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 25);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 15);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 30);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 38);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 15);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 8);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 32);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 16);
        setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 4);

        // Watch again
        setSizeValue(SizeKey.WATCH_AGAIN_WIDTH, 120);
        setSizeValue(SizeKey.WATCH_AGAIN_HEIGHT, 120);

        // Ad icon
        setSizeValue(SizeKey.AD_ICON_SIZE, 30);
        setSizeValue(SizeKey.AD_SPONSOR_ICON_W, 100);
        setSizeValue(SizeKey.AD_SPONSOR_ICON_H, 40);
        setSizeValue(SizeKey.AD_SPONSOR_ICON_MG, 12);

        // view more
        setSizeValue(SizeKey.VIEW_MORE_W, 320);
        setSizeValue(SizeKey.VIEW_MORE_H, 88);
        setSizeValue(SizeKey.VIEW_MORE_TEXT_SIZE, 36);

        // skippable
        setSizeValue(SizeKey.SKIPPABLE_SIZE, 50);
        setSizeValue(SizeKey.SKIPPABLE_MARGIN, 15);
        setSizeValue(SizeKey.SKIPPABLE_MASK_SIZE, 80);

        // Goes through scaleDimension like the layout sizes, so this touch threshold follows the
        // same scaling as the on-screen dimensions.
        setSizeValue(SizeKey.TOUCH_MOVING_DISTANCE, 5);


        // Only RATIO_167, RATIO_16 and RATIO_15 get overrides; any other aspectRatio keeps the
        // base values above. aspectRatio is not assigned in this class. init calls applyScreenSize
        // immediately before setDefaults, so the branch sees whatever state that call leaves.
        if (aspectRatio == AspectRatio.RATIO_167) {

            // The poster overlay values shrink step by step across the three branches. For
            // example, the marquee text width goes 550, 522, 504, 472 from the base values through
            // RATIO_167, RATIO_16 and RATIO_15.
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 19);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 83);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 26);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 522);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 152);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 43);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 23);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 11);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 23);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 14);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 28);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 36);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 14);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 30);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 15);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);

            // MO_TITLE_H keeps 80 here, so the MO_BD_H subtraction takes 30+80+102 = 212 units off
            // the height instead of the base 50+80+130 = 260. The 30 side margin narrows MO_BD_W
            // to 720-60 = 660 units.
            setSizeValue(SizeKey.MO_TITLE_MG_T, 30);
            setSizeValue(SizeKey.MO_PAGE_IDX_H, 102);
            setSizeValue(SizeKey.MO_BD_SIDE_MG, 30);

            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 400);
            setSizeValue(SizeKey.FLIP_VERTICAL_MG, 18);
            setSizeValue(SizeKey.SO_TITLE_MG_T, 51);
            setSizeValue(SizeKey.SO_BD_BTM_MG, 51);

            // MO card 165 plus MO body 855 still totals 1020. As in the base block, only the FLIP
            // body heights set in this branch survive computeDerived.
            setSizeValue(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);

            setSizeValue(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 855);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);

            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 855);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 855);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);

        } else if (aspectRatio == AspectRatio.RATIO_16) {

            // RATIO_16 overrides start with the same poster overlay keys as the other branches.
            // Values not set in this branch keep the base values from above.
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 18);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 80);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 25);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 504);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 146);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 42);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 22);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 22);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 13);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 27);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 34);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 13);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 29);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 14);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);

            // A MO_TITLE_H of 0 drops the title row from the MO_BD_H subtraction, so only 50+0+112
            // = 162 units come off the height instead of 260.
            setSizeValue(SizeKey.MO_TITLE_MG_T, 50);
            setSizeValue(SizeKey.MO_TITLE_H, 0);
            setSizeValue(SizeKey.MO_PAGE_IDX_H, 112);
            setSizeValue(SizeKey.MO_BD_SIDE_MG, 30);

            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 340);
            // 634 plus 2*43 is 720 again, and 634 by 950 stays close to the 2:3 body shape.
            setSizeValue(SizeKey.FLIP_VERTICAL_MG, 12);
            setSizeValue(SizeKey.FLIP_SIDE_MG, 43);
            setSizeValue(SizeKey.FLIP_BD_W, 634);
            setSizeValue(SizeKey.FLIP_BD_H, 950);

            setSizeValue(SizeKey.SO_TITLE_MG_T, 26);
            setSizeValue(SizeKey.SO_BD_BTM_MG, 26);


            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);

            setSizeValue(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 158);

            setSizeValue(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 785);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 780);
            // The FLIP video body here (792) plus the FLIP card (158) gives 950, matching
            // FLIP_BD_H in this branch. The MO and SO body numbers are replaced in computeDerived.
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 792);

            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);

            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 785);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 580);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 785);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 580);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 792);

        } else if (aspectRatio == AspectRatio.RATIO_15) {

            // RATIO_15 overrides shrink the poster overlay further than RATIO_16. For example, the
            // countdown text size goes 28, 26, 25, 24 across the base values and the three
            // branches.
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 17);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 75);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 24);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 472);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 137);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 39);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 21);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 10);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 21);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 12);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 25);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 32);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 12);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 6);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 27);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 13);
            setSizeValue(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);

            // A zero title height and a 100 page index take 20+0+100 = 120 units off the height
            // for MO_BD_H. The 40 side margin leaves 720-80 = 640 units for MO_BD_W.
            setSizeValue(SizeKey.MO_TITLE_MG_T, 20);
            setSizeValue(SizeKey.MO_TITLE_H, 0);
            setSizeValue(SizeKey.MO_PAGE_IDX_H, 100);
            setSizeValue(SizeKey.MO_BD_SIDE_MG, 40);

            // The SO title and close button both shrink to 74. With 30 top and bottom margins,
            // SO_BD_H loses 30+74+30 = 134 units, and SO_BD_W becomes 720-2*45 = 630.
            setSizeValue(SizeKey.SO_TITLE_H, 74);
            setSizeValue(SizeKey.SO_CLZ_BTN_SZ, 74);
            setSizeValue(SizeKey.SO_TITLE_MG_T, 30);
            setSizeValue(SizeKey.SO_BD_BTM_MG, 30);
            setSizeValue(SizeKey.SO_BD_SIDE_MG, 45);

            // 600 plus 2*60 is 720, and 600 by 900 is exactly 2:3, which matches the base and
            // RATIO_16 flip layouts.
            setSizeValue(SizeKey.FLIP_VERTICAL_MG, 17);
            setSizeValue(SizeKey.FLIP_SIDE_MG, 60);
            setSizeValue(SizeKey.FLIP_BD_W, 600);
            setSizeValue(SizeKey.FLIP_BD_H, 900);


            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 282);
            setSizeValue(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 302);

            // Card plus body totals 900 for MO, SO and FLIP alike (160+740, 158+742, 150+750).
            // Only the FLIP pair keeps these numbers through computeDerived, where 150+750 again
            // equals FLIP_BD_H.
            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 160);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 150);

            setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 740);
            setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 742);
            setSizeValue(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 750);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 160);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 150);

            setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 740);
            setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 742);
            setSizeValue(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 750);

            setSizeValue(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 160);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 158);
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 150);

            setSizeValue(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 740);
            setSizeValue(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 742);
            setSizeValue(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 750);

        }
    }

    /**
     * Converts the reference values into device pixels, then overwrites the body sizes and card
     * padding with values computed from the converted ones. The scaling arithmetic lives in
     * LayoutBase's scaleDimensionAt and scaleTextSizeAt. The subtractions at the end must come
     * after all scaling, so that measured screen pixels are only combined with scaled values and
     * never with reference units.
     */
    private void computeDerived() {
        // The measured size is already in pixels, so it skips scaling. SCREEN_W is always the
        // shorter side, because init swaps the axes before this runs.
        setSizeValue(SizeKey.SCREEN_W, screenWidth);
        setSizeValue(SizeKey.SCREEN_H, screenHeight);

        // From here each group is scaled in place through its key. A new key added to setDefaults
        // needs a matching line here, or getSize returns its unscaled reference number.
        scaleDimension(SizeKey.CLICK_RANGE);

        // Panoramic
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_WIDTH);
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_HEIGHT);
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH);
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_TEXT_SIZE);
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH);
        scaleDimension(SizeKey.PANORAMIC_INDICATOR_SHADOW_SIZE);
        scaleDimension(SizeKey.PANORAMIC_COMPASS_SIZE);
        scaleDimension(SizeKey.PANORAMIC_COMPASS_RIGHT_MARGIN);
        scaleDimension(SizeKey.PANORAMIC_AUTO_ROTATE_X_DISTANCE);
        scaleDimension(SizeKey.PANORAMIC_ACTION_BUTTOM_WIDTH);
        scaleDimension(SizeKey.PANORAMIC_ACTION_BUTTOM_HEIGHT);

        // MO
        scaleDimension(SizeKey.MO_TITLE_MG_T);
        scaleDimension(SizeKey.MO_TITLE_H);
        scaleDimension(SizeKey.MO_CLZ_BTN_SZ);
        scaleDimension(SizeKey.MO_BD_SIDE_MG);
        scaleDimension(SizeKey.MO_PAGE_IDX_H);
        scaleDimension(SizeKey.MO_PAGE_IDX_ICON_SZ);
        scaleDimension(SizeKey.MO_PAGE_IDX_ICON_MG);

        // SO
        scaleDimension(SizeKey.SO_TITLE_MG_T);
        scaleDimension(SizeKey.SO_TITLE_H);
        scaleDimension(SizeKey.SO_CLZ_BTN_SZ);
        scaleDimension(SizeKey.SO_BD_SIDE_MG);
        scaleDimension(SizeKey.SO_BD_BTM_MG);

        // SP countdown
        scaleDimension(SizeKey.SP_V_COUNTDOWN_T_MG);
        scaleDimension(SizeKey.SP_V_COUNTDOWN_R_MG);
        // Text sizes use scaleTextSize rather than scaleDimension. New text-size keys should
        // follow the same split as the existing ones in this method.
        scaleTextSize(SizeKey.SP_V_COUNTDOWN_TX_SZ);
        scaleDimension(SizeKey.SP_V_COUNTDOWN_TX_W);
        scaleDimension(SizeKey.CARD_V_COUNTDOWN_T_MG);

        scaleDimension(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN);
        scaleDimension(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        scaleTextSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        scaleDimension(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH);


        // Card
        scaleDimension(SizeKey.CARD_BD_W);
        scaleDimension(SizeKey.CARD_POSTER_BD_W);
        scaleDimension(SizeKey.CARD_BORDER_SZ);
        scaleDimension(SizeKey.CARD_MIDDLE_BORDER_SZ);
        scaleDimension(SizeKey.CARD_T_BTM_PD);
        scaleDimension(SizeKey.CARD_L_R_PD);
        scaleDimension(SizeKey.CARD_EC_BODY_HEIGHT);
        scaleDimension(SizeKey.CARD_EC_PICTURE_INTERVAL);

        //brandCard
        scaleDimension(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT);
        scaleDimension(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT);

        // SP audio
        scaleDimension(SizeKey.SP_AUD_CONTROL_W);
        scaleDimension(SizeKey.SP_AUD_CONTROL_H);

        // SP replay
        scaleDimension(SizeKey.SP_REPLAY_MG_T);
        scaleDimension(SizeKey.SP_REPLAY_SZ);

        // SynchCard video
        scaleDimension(SizeKey.CARD_V_SYNCHCARD_H);

        // Banner
        scaleDimension(SizeKey.BANNER_WIDTH);
        scaleDimension(SizeKey.BANNER_HEIGHT);
        scaleDimension(SizeKey.BANNER_VIDEO_MARGIN);
        scaleDimension(SizeKey.BANNER_VIDEO_PADDING);
        scaleDimension(SizeKey.BANNER_VIDEO_WIDTH);
        scaleDimension(SizeKey.BANNER_VIDEO_HEIGHT);

        // video card width/height
        scaleDimension(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);

        scaleDimension(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);

        scaleDimension(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
        scaleDimension(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT);



        //expandable appcard container

        scaleDimension(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH);
        scaleDimension(SizeKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN);
        scaleDimension(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
        scaleTextSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE);
        scaleTextSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE);
        scaleDimension(SizeKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT);

        //splash appcard container
        scaleDimension(SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH);
        scaleDimension(SizeKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN);
        scaleDimension(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);
        scaleTextSize(SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE);
        scaleTextSize(SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE);

        scaleDimension(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
        scaleDimension(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE);
        scaleDimension(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH);
        scaleDimension(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
        scaleDimension(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
        scaleTextSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE);

        scaleDimension(SizeKey.EXPANDABLE_VBRANDCARD_WIDTH);

        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH);
        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT);
        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN);
        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN);
        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH);
        scaleDimension(SizeKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT);

        // Flip
        scaleDimension(SizeKey.FLIP_VERTICAL_MG);
        scaleDimension(SizeKey.FLIP_SIDE_MG);
        scaleDimension(SizeKey.FLIP_BD_W);
        scaleDimension(SizeKey.FLIP_BD_H);

        // Audio
        scaleDimension(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        scaleDimension(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
        scaleDimension(SizeKey.SPLASH_AUDIO_WAVE_HEIGHT);
        scaleDimension(SizeKey.SPLASH_AUDIO_LONG_BAR_WIDTH);
        scaleDimension(SizeKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
        scaleDimension(SizeKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT);
        scaleDimension(SizeKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);

        scaleDimension(SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
        scaleDimension(SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
        scaleDimension(SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
        scaleDimension(SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
        scaleDimension(SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
        scaleDimension(SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
        scaleDimension(SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
        scaleDimension(SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);

        scaleDimension(SizeKey.SP_AUD_TUTORIAL_SIZE);

        // Web
        scaleDimension(SizeKey.WEB_NAVGATION_BAR_H);
        scaleDimension(SizeKey.WEB_CLZ_BTN_SIZE);
        scaleTextSize(SizeKey.WEB_TITLE_TX_SIZE);
        scaleDimension(SizeKey.WEB_TITLE_W);
        scaleDimension(SizeKey.WEB_TITLE_W2);
        scaleDimension(SizeKey.WEB_TITLE_MG_T);
        scaleTextSize(SizeKey.WEB_URL_TX_SIZE);
        scaleDimension(SizeKey.WEB_PROGRESS_H);
        scaleDimension(SizeKey.WEB_TITLE_MG_L);
        scaleDimension(SizeKey.WEB_DIVISION_LINE_H);
        scaleDimension(SizeKey.WEB_DIRECT_BTN_W);
        scaleDimension(SizeKey.WEB_DIRECT_BTN_H);

        // Tags
        scaleDimension(SizeKey.M_TAG_W);
        scaleDimension(SizeKey.MQ_TAG_H);

        // NativeVideo
        scaleDimension(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
        scaleDimension(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);
        scaleDimension(SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
        scaleDimension(SizeKey.NATIVE_VIDEO_SPEAKER_SIZE);
        scaleDimension(SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
        scaleDimension(SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);

        scaleDimension(SizeKey.CARD_VIDEO_HORN_SIZE);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH);
        scaleTextSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);
        scaleTextSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
        scaleDimension(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);

        // Watch again
        scaleDimension(SizeKey.WATCH_AGAIN_WIDTH);
        scaleDimension(SizeKey.WATCH_AGAIN_HEIGHT);

        // Ad Icon
        scaleDimension(SizeKey.AD_ICON_SIZE);
        scaleDimension(SizeKey.AD_SPONSOR_ICON_W);
        scaleDimension(SizeKey.AD_SPONSOR_ICON_H);
        scaleDimension(SizeKey.AD_SPONSOR_ICON_MG);

        // view more
        scaleDimension(SizeKey.VIEW_MORE_W);
        scaleDimension(SizeKey.VIEW_MORE_H);
        scaleTextSize(SizeKey.VIEW_MORE_TEXT_SIZE);

        // skippable
        scaleDimension(SizeKey.SKIPPABLE_SIZE);
        scaleDimension(SizeKey.SKIPPABLE_MARGIN);
        scaleDimension(SizeKey.SKIPPABLE_MASK_SIZE);

        //touch moving distance
        scaleDimension(SizeKey.TOUCH_MOVING_DISTANCE);



        // derived size
        int moBdH = getSizeValue(SizeKey.SCREEN_H) - getSizeValue(SizeKey.MO_TITLE_MG_T)
                - getSizeValue(SizeKey.MO_TITLE_H) - getSizeValue(SizeKey.MO_PAGE_IDX_H);
        // MO_BD_H is the screen height left after the scaled top margin, title and page index. For
        // example, a 1920-pixel screen with scaled values 75, 120 and 195 gives 1920-75-120-195 =
        // 1530. Nothing clamps the difference, so margins taller than the screen would store a
        // negative height.
        setSizeValue(SizeKey.MO_BD_H, moBdH);

        // SO_BD_H removes the top margin, the title and the bottom margin. With scaled values 135,
        // 120 and 135 on a 1920-pixel screen it is 1920-390 = 1530.
        int soBdH = getSizeValue(SizeKey.SCREEN_H) - getSizeValue(SizeKey.SO_TITLE_MG_T)
                - getSizeValue(SizeKey.SO_TITLE_H) - getSizeValue(SizeKey.SO_BD_BTM_MG);
        setSizeValue(SizeKey.SO_BD_H, soBdH);

        // The side margin counts twice because it is taken off both edges. On a 1080-pixel-wide
        // screen with a scaled margin of 30, that leaves 1080-60 = 1020.
        int moBdW = getSizeValue(SizeKey.SCREEN_W) - 2 * getSizeValue(SizeKey.MO_BD_SIDE_MG);
        setSizeValue(SizeKey.MO_BD_W, moBdW);

        // Same rule as MO_BD_W, using the SO side margin.
        int soBdW = getSizeValue(SizeKey.SCREEN_W) - 2 * getSizeValue(SizeKey.SO_BD_SIDE_MG);
        setSizeValue(SizeKey.SO_BD_W, soBdW);

        //vAPPcard
        int moVideoAppBodyHeight = getSizeValue(SizeKey.MO_BD_H) - getSizeValue(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
        // These lines read MO_BD_H and SO_BD_H back, so they must stay after the writes above.
        // Each body height is the body area minus the scaled card height, for example 1530-255 =
        // 1275. The FLIP variants are not derived here.
        setSizeValue(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, moVideoAppBodyHeight);

        int soVideoAppBodyHeight = getSizeValue(SizeKey.SO_BD_H) - getSizeValue(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
        setSizeValue(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, soVideoAppBodyHeight);

        int moVideoSynchBodyHeight = getSizeValue(SizeKey.MO_BD_H) - getSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        setSizeValue(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, moVideoSynchBodyHeight);

        int soVideoSynchBodyHeight = getSizeValue(SizeKey.SO_BD_H) - getSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        setSizeValue(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, soVideoSynchBodyHeight);

        int moVideoCustomBodyHeight = getSizeValue(SizeKey.MO_BD_H) - getSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        setSizeValue(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, moVideoCustomBodyHeight);

        int soVideoCustomBodyHeight = getSizeValue(SizeKey.SO_BD_H) - getSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        setSizeValue(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, soVideoCustomBodyHeight);


        // The space left after the card body and its two borders is split between the sides, and
        // integer division drops an odd pixel. For example, 1080-1020-2*4 = 52 gives 26, and a
        // leftover of 53 would also give 26. This replaces the scaled CARD_L_R_PD.
        int cardLrPd = (getSizeValue(SizeKey.SCREEN_W) - getSizeValue(SizeKey.CARD_BD_W) - getSizeValue(SizeKey.CARD_BORDER_SZ) * 2) / 2;
        setSizeValue(SizeKey.CARD_L_R_PD, cardLrPd);
    }

    /**
     * Order matters here. The axes are swapped before scale is computed, applyScreenSize runs
     * before setDefaults branches on aspectRatio, and setDefaults runs before computeDerived
     * scales. Because setDefaults rewrites its keys with reference values each time, a repeated
     * call starts those keys from unscaled numbers again.
     */
    public void init(float screenDensity, int width, int height) {
        this.density = screenDensity;
        this.screenWidth = width;
        this.screenHeight = height;

        // keep the width as the shorter side
        if (this.screenWidth > this.screenHeight) {
            this.screenHeight = width;
            this.screenWidth = height;
        }

        // scale is the width relative to the 720-pixel reference, for example 1080/720.0 = 1.5.
        // The double literal avoids integer division, which would truncate that to 1.
        scale = screenWidth / 720.0;
        // Stores the result of DeviceInfo2.isTablet() in the inherited sdkInfo field before any
        // sizes are computed.
        sdkInfo = DeviceInfo2.isTablet();
        // Arguments go height first, then width, both taken after the swap above.
        applyScreenSize(screenHeight, screenWidth);
        setDefaults();
        computeDerived();
    }


    /**
     * Public read access for layout code. It returns the pixel value computed by init, or 0 for a
     * key that neither setDefaults nor computeDerived writes.
     */
    public int getSize(SizeKey key) {
        return getSizeValue(key);
    }

    /**
     * Indexes by ordinal, so the enum's declaration order decides the slot. The constructor sizes
     * the array from SizeKey.values(), so adding or reordering constants needs no other change in
     * this class.
     */
    private int getSizeValue(SizeKey key) {
        return sizeValues[key.ordinal()];
    }

    /**
     * No range or sign check is made, and each call replaces the previous value. The aspect-ratio
     * branches and the derived step rely on this last-write-wins rule.
     */
    private void setSizeValue(SizeKey key, int value) {
        sizeValues[key.ordinal()] = value;
    }

    /**
     * Passes the key's ordinal to scaleDimensionAt in LayoutBase, the same index that getSizeValue
     * and setSizeValue use.
     */
    private void scaleDimension(SizeKey key) {
        scaleDimensionAt(key.ordinal());
    }

    /**
     * Same ordinal hand-off as scaleDimension, but to the text-size scaling in LayoutBase.
     */
    private void scaleTextSize(SizeKey key) {
        scaleTextSizeAt(key.ordinal());
    }

    /**
     * One constant per stored size. The ordinal is the array index, so constants carry no values
     * of their own and the group comments only aid reading. Most keys get a reference value in
     * setDefaults; a few are written only by computeDerived.
     */
    public enum SizeKey {

        // Root
        SCREEN_W,
        SCREEN_H,

        // MO
        MO_BD_SIDE_MG,
        /**
         * MO_BD_W and MO_BD_H are written only by computeDerived, from the screen size and the MO
         * margins. setDefaults gives them no reference value.
         */
        MO_BD_W,
        MO_BD_H,
        MO_TITLE_MG_T,
        MO_TITLE_H,
        MO_CLZ_BTN_SZ,
        MO_PAGE_IDX_H,
        MO_PAGE_IDX_ICON_SZ,
        MO_PAGE_IDX_ICON_MG,

        // SO
        SO_BD_SIDE_MG,
        /**
         * SO_BD_W and SO_BD_H, like their MO counterparts, are outputs of computeDerived and have
         * no reference value.
         */
        SO_BD_W,
        SO_BD_H,
        SO_TITLE_MG_T,
        SO_TITLE_H,
        SO_CLZ_BTN_SZ,
        SO_BD_BTM_MG,

        // Flip
        FLIP_VERTICAL_MG,
        FLIP_SIDE_MG,
        FLIP_BD_W,
        FLIP_BD_H,

        // Card
        CARD_T_BTM_PD,
        /**
         * CARD_L_R_PD has a reference value, but its final value is derived from SCREEN_W,
         * CARD_BD_W and CARD_BORDER_SZ.
         */
        CARD_L_R_PD,
        CARD_BORDER_SZ,
        CARD_MIDDLE_BORDER_SZ,
        CARD_BD_W,
        CARD_POSTER_BD_W,
        CARD_V_SYNCHCARD_H,
        CARD_EC_BODY_HEIGHT,
        CARD_EC_PICTURE_INTERVAL,

        CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT,
        CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT,

        // SP audio
        SP_AUD_CONTROL_W,
        SP_AUD_CONTROL_H,
        SP_REPLAY_MG_T,
        SP_REPLAY_SZ,
        SP_V_COUNTDOWN_T_MG,
        SP_V_COUNTDOWN_R_MG,
        SP_V_COUNTDOWN_TX_SZ,
        SP_V_COUNTDOWN_TX_W,
        CARD_V_COUNTDOWN_T_MG,

        EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN,
        EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN,
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE,
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH,

        //vSynchcarsize
        MO_VIDEO_SYNCHCARD_CARD_HEIGHT,
        SO_VIDEO_SYNCHCARD_CARD_HEIGHT,
        FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,
        /**
         * The MO and SO body heights in this group end up as derived values.
         * FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT keeps its scaled reference value.
         */
        MO_VIDEO_SYNCHCARD_BODY_HEIGHT,
        SO_VIDEO_SYNCHCARD_BODY_HEIGHT,
        FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT,

        MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,
        MO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
        SO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
        FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT,

        //vAppcardsize
        MO_VIDEO_APPCARD_CARD_HEIGHT,
        SO_VIDEO_APPCARD_CARD_HEIGHT,
        FLIP_VIDEO_APPCARD_CARD_HEIGHT,
        /**
         * Same split as the synch card group: the MO and SO body heights are derived, and the FLIP
         * one is scaled from setDefaults.
         */
        MO_VIDEO_APPCARD_BODY_HEIGHT,
        SO_VIDEO_APPCARD_BODY_HEIGHT,
        FLIP_VIDEO_APPCARD_BODY_HEIGHT,


        // Banner
        BANNER_WIDTH,
        BANNER_HEIGHT,
        BANNER_VIDEO_MARGIN,
        BANNER_VIDEO_PADDING,
        BANNER_VIDEO_WIDTH,
        BANNER_VIDEO_HEIGHT,

        //splashAppcard
        SPLASH_APPCARD_TEXT_AREA_WIDTH,
        SPLASH_APPCARD_APPNAME_TOP_MARGIN,
        SPLASH_APPCARD_APPNAME_LEFT_MARGIN,
        SPLASH_APPCARD_APPNAME_TEXT_SIZE,
        SPLASH_APPCARD_APPDESC_TEXT_SIZE,

        //expandableAppcard size
        EXPANDABLE_APPCARD_TEXT_AREA_WIDTH,
        EXPANDABLE_APPCARD_CARD_HEIGHT,
        EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN,
        EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN,
        EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE,
        EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE,
        EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT,

        // brandcard
        EXPANDABLE_BRANDCARD_CARD_HEIGHT,
        EXPANDABLE_BRANDCARD_ICON_SIZE,
        EXPANDABLE_BRANDCARD_TEXT_WIDTH,
        EXPANDABLE_BRANDCARD_TEXT_SIZE,
        EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN,
        EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN,

        EXPANDABLE_VBRANDCARD_WIDTH,

        //splash video_rotate
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH,
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT,
        SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,
        SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,
        SPLASH_VIDEO_ROTATE_DONE_WIDTH,
        SPLASH_VIDEO_ROTATE_DONE_HEIGHT,

        // Audio
        SPLASH_AUDIO_WAVE_MARGIN_TOP,
        SPLASH_AUDIO_WAVE_MARGIN_LEFT,
        SPLASH_AUDIO_WAVE_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_WIDTH,
        SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT,
        SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE,

        STREAM_AUDIO_WAVE_MARGIN_TOP,
        STREAM_AUDIO_WAVE_MARGIN_LEFT,
        STREAM_AUDIO_WAVE_HEIGHT,
        STREAM_AUDIO_LONG_BAR_WIDTH,
        STREAM_AUDIO_LONG_BAR_MIN_HEIGHT,
        STREAM_AUDIO_LONG_BAR_MAX_HEIGHT,
        STREAM_AUDIO_LONG_BAR_SHADOW_SIZE,
        STREAM_AUDIO_LONG_BAR_INNER_MARGIN,

        SP_AUD_TUTORIAL_SIZE,

        // Web
        WEB_NAVGATION_BAR_H,
        WEB_CLZ_BTN_SIZE,
        WEB_TITLE_TX_SIZE,
        WEB_TITLE_W,
        WEB_TITLE_W2,
        WEB_TITLE_MG_T,
        WEB_URL_TX_SIZE,
        WEB_PROGRESS_H,
        WEB_TITLE_MG_L,
        WEB_DIVISION_LINE_H,
        WEB_DIRECT_BTN_W,
        WEB_DIRECT_BTN_H,

        // Tags
        M_TAG_W,
        MQ_TAG_H,

        // NativeVideo
        NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN,
        NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN,
        NATIVE_VIDEO_COUNTDOWN_MARGIN,
        NATIVE_VIDEO_SPEAKER_SIZE,
        NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT,
        NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN,

        CARD_VIDEO_HORN_SIZE,
        CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN,
        CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH,
        CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE,
        CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH,
        CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH,
        CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT,
        CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT,
        CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP,
        CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE,
        CARD_VIDEO_POSTER_MARQUEE_PADDING,
        CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT,
        CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT,
        CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN,
        CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT,
        CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT,
        CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH,
        CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE,

        /**
         * Reference value 15, scaled with scaleDimension like the layout sizes.
         */
        CLICK_RANGE,

        // Panoramic
        PANORAMIC_INDICATOR_WIDTH,
        PANORAMIC_INDICATOR_HEIGHT,
        PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH,
        PANORAMIC_INDICATOR_TEXT_SIZE,
        PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH,
        PANORAMIC_INDICATOR_SHADOW_SIZE,
        PANORAMIC_AUTO_ROTATE_X_DISTANCE,
        PANORAMIC_COMPASS_SIZE,
        PANORAMIC_COMPASS_RIGHT_MARGIN,
        PANORAMIC_ACTION_BUTTOM_WIDTH,
        PANORAMIC_ACTION_BUTTOM_HEIGHT,

        // Watch again
        WATCH_AGAIN_WIDTH,
        WATCH_AGAIN_HEIGHT,

        // Ad icon
        AD_ICON_SIZE,
        /**
         * Declared height before width, unlike setDefaults. This has no effect, because every
         * access goes through the constant rather than its position.
         */
        AD_SPONSOR_ICON_H,
        AD_SPONSOR_ICON_W,
        AD_SPONSOR_ICON_MG,

        // view more
        VIEW_MORE_W,
        VIEW_MORE_H,
        VIEW_MORE_TEXT_SIZE,

        // skippable
        SKIPPABLE_SIZE,
        SKIPPABLE_MARGIN,
        SKIPPABLE_MASK_SIZE,
        /**
         * Last constant. SizeKey.values().length, and so the size of sizeValues, grows
         * automatically when new constants are added anywhere in the enum.
         */
        TOUCH_MOVING_DISTANCE
    }

}
