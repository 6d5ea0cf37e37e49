/*
 * Builds a table of integer layout sizes, one per LayoutSize constant, from the device's screen.
 * getInstance creates one shared instance, reads the default display's metrics and passes density
 * and pixel dimensions to configure. configure sorts the dimensions into a short and a long side
 * and lets the base class pick an aspect-ratio bucket. It then derives a scale factor for that
 * bucket, writes the reference numbers for the bucket into the table, and passes each entry to the
 * base class's dimension or text scaling by index. Callers read the results through getSize.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.elderix.sdk.util.DeviceInfo2;

public class ScreenLayout2 extends LayoutBase {

    /**
     * Returns the one shared instance, creating and configuring it on the first call. It is
     * synchronized so two threads racing on the first call cannot both build and configure an
     * instance. The context is only used on that first call; later calls return the existing
     * instance whatever context they pass, so a display change is not picked up unless configure
     * is called again directly.
     */
    public static synchronized ScreenLayout2 getInstance(Context context) {

        // The null check and the configure call both happen inside the synchronized method. Any
        // caller that gets a non-null instance from here therefore gets one whose sizes have
        // already been filled and scaled.
        if (instance == null) {

            instance = new ScreenLayout2();

            // Fills a fresh DisplayMetrics from the window manager's default display. The width
            // and height are in pixels in the display's current orientation, which is why
            // configure sorts them into short and long sides rather than trusting which is which.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // configure must run before the instance is handed out. The constructor leaves every
            // entry of sizes at zero and scale unset, so a caller reading sizes before this point
            // would see only zeros.
            instance.configure(metrics.density, metrics.widthPixels, metrics.heightPixels);
        }

        return instance;
    }

    /**
     * Lazily created singleton. It is only assigned inside the synchronized getInstance.
     */
    private static ScreenLayout2 instance = null;
    
    /**
     * Keys of the size table. Each constant's ordinal is its index into sizes, and the constructor
     * sizes the array from values().length, so adding a constant grows the table automatically. A
     * new constant still needs a base value in setRatioSizes and a scale call in scaleSizes, or it
     * stays at zero or unscaled. Reordering constants changes indices but not results, since every
     * access goes through ordinal().
     */
    public enum LayoutSize {

        PANORAMIC_ACTION_BUTTOM_WIDTH,
        PANORAMIC_ACTION_BUTTOM_HEIGHT,
        PANORAMIC_CLOSE_SIZE,


        ARRIVE_TOP_MARGIN,
        REPLAY_TOP_MARGIN,
        G_SKIP_WIDTH,
        G_SKIP_HEIGHT,
        ARRIVE_WIDTH,
        ARRIVE_HEIGHT,

        CONTENT_WIDTH,
        CONTENT_HEIGHT,

        IMAGE_GENERAL_HEIGHT,

        REPLAY_WIDTH,
        REPLAY_HEIGHT,

        G_COUNTDOWN_SIDE_MARGIN,
        G_COUNTDOWN_TEXT_SIZE,
        G_COUNTDOWN_TEXT_WIDTH,
        S2_ROTATE_COUNTDOWN_TEXT_HEIGHT,

        G_AUDIO_SIDE_MARGIN,
        G_AUDIO_WAVE_HEIGHT,
        G_AUDIO_MIN_HEIGHT,
        G_AUDIO_MAX_HEIGHT,
        G_AUDIO_SHDOW_SIZE,
        G_AUDIO_LONG_BAR_WIDTH,

        G_ENGAGE_WIDTH,
        G_ENGAGE_HEIGHT,

        G_AUDIO_TUTORIAL_SIZE,

        APP_IMAGE_HEIGHT,

        APP_IMAGE_MASK_HEIGHT,
        APP_IMAGE_INSTALL_HEIGHT,
        APP_IMAGE_INFO_AREA_HEIGHT,
        APP_IMAGE_APP_ICON_WIDTH,
        APP_IMAGE_APP_ICON_HEIGHT,
        APP_IMAGE_APP_ICON_SIDE_MARGIN,
        APP_IMAGE_APP_INFO_TEXT_MARGIN,
        APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE,
        APP_IMAGE_APP_INFO_TEXT_WIDTH,
        APP_IMAGE_APP_DESC_TEXT_SIZE,
        APP_IMAGE_APP_NAME_TEXT_SIZE,

        ROTATE_VIDEO_WIDTH,
        ROTATE_VIDEO_HEIGHT,
        ROTATE_VIDEO_MARGIN_TOP,
        ROTATE_VIDEO_BORDER_WIDTH,
        ROTATE_VIDEO_BORDER_HEIGHT,
        ROTATE_VIDEO_BORDER_MARGIN_TOP,
        ROTATE_AUDIO_TUTORIAL_SIZE,
        ROTATE_AUDIO_TUTORIAL_TOP_MARGIN,
        
        MARQUEE_PADDING,
        MARQUEE_PADDING_RIGHT,
        MARQUEE_TEXT_SIZE,
        MARQUEE_TAG_WIDTH,
        MARQUEE_TAG_HEIGHT,
        MARQUEE_TAG_MARGIN_LEFT,
        MARQUEE_TAG_MARGIN_TOP,
        MARQUEE_TEXT_WIDTH,


        AD_SPONSOR_ICON_W,
        AD_SPONSOR_ICON_H,
        AD_SPONSOR_ICON_MG,

        SPLASH_SPEAKER_WIDTH,
        SPLASH_SPEAKER_HEIGHT,
        SPLASH_SPEAKER_LEFT_MARGIN,
        SPLASH_SPEAKER_TOP_MARGIN,
        SPLASH_WIFI_TAG_WIDTH,
        SPLASH_WIFI_TAG_HEIGHT,
        SPLASH_WIFI_TAG_TOP_MARGIN,

    }

    /**
     * Private so that getInstance is the only way to create an instance. The 720 by 1280 sides are
     * placeholders that configure overwrites straight away.
     */
    private ScreenLayout2() {

        this.shortSide = 720;
        this.longSide = 1280;
        // One int slot per LayoutSize constant, all starting at zero.
        this.sizes = new int[LayoutSize.values().length];
    }


    /**
     * Writes unscaled reference values into every slot. The first block sets a base value for
     * every constant, which stays in use for RATIO_178 and for any bucket not matched below. Each
     * ratio branch then overwrites a subset with smaller numbers for that bucket. Because every
     * slot is rewritten here, a repeated configure call starts again from these reference numbers
     * instead of building on values scaled last time.
     */
    private void setRatioSizes() {

        // Base block: every LayoutSize constant gets a value here, so no slot is left at zero
        // after this method, whatever the bucket.
        putSize(LayoutSize.CONTENT_WIDTH, 680);
        putSize(LayoutSize.CONTENT_HEIGHT, 1220);

        putSize(LayoutSize.IMAGE_GENERAL_HEIGHT, 1220);

        putSize(LayoutSize.G_ENGAGE_WIDTH, 680);
        putSize(LayoutSize.G_ENGAGE_HEIGHT, 120);

        putSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 20);
        putSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 28);
        putSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 88);
        putSize(LayoutSize.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 44);

        putSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 15);
        putSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 38);
        putSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 8);
        putSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 32);
        putSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 4);
        putSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 16);
        putSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 160);

        putSize(LayoutSize.APP_IMAGE_HEIGHT, 1100);
        putSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 180);
        putSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 120);
        putSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 120);
        putSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 100);
        putSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 100);
        putSize(LayoutSize.APP_IMAGE_APP_ICON_SIDE_MARGIN, 30);
        putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_MARGIN, 30);
        putSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 30);
        putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 490);
        putSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
        putSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);

        putSize(LayoutSize.ROTATE_VIDEO_WIDTH, 640);
        putSize(LayoutSize.ROTATE_VIDEO_HEIGHT, 360);
        putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_SIZE, 140);
        putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 372);

        putSize(LayoutSize.ROTATE_VIDEO_BORDER_WIDTH, 642);
        putSize(LayoutSize.ROTATE_VIDEO_BORDER_HEIGHT, 364);
        putSize(LayoutSize.ROTATE_VIDEO_BORDER_MARGIN_TOP, 260);
        putSize(LayoutSize.ROTATE_VIDEO_MARGIN_TOP, 262);

        putSize(LayoutSize.REPLAY_WIDTH, 280);
        putSize(LayoutSize.REPLAY_HEIGHT, 120);
        putSize(LayoutSize.ARRIVE_WIDTH, 280);
        putSize(LayoutSize.ARRIVE_HEIGHT, 120);

        
        putSize(LayoutSize.MARQUEE_PADDING, 15);
        putSize(LayoutSize.MARQUEE_PADDING_RIGHT, 30);
        putSize(LayoutSize.MARQUEE_TEXT_SIZE, 25);
        putSize(LayoutSize.MARQUEE_TAG_WIDTH, 160);
        putSize(LayoutSize.MARQUEE_TAG_HEIGHT, 46);
        putSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 25);
        putSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 12);
        putSize(LayoutSize.MARQUEE_TEXT_WIDTH, 550);


        putSize(LayoutSize.G_SKIP_WIDTH, 130);
        putSize(LayoutSize.G_SKIP_HEIGHT, 100);

        putSize(LayoutSize.REPLAY_TOP_MARGIN, 475);
        putSize(LayoutSize.ARRIVE_TOP_MARGIN, 30);

        putSize(LayoutSize.AD_SPONSOR_ICON_W, 150);
        putSize(LayoutSize.AD_SPONSOR_ICON_H, 60);
        putSize(LayoutSize.AD_SPONSOR_ICON_MG, 12);
        
        putSize(LayoutSize.PANORAMIC_CLOSE_SIZE, 110);
        putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_WIDTH, 480);
        putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240);

        putSize(LayoutSize.SPLASH_SPEAKER_WIDTH, 40);
        putSize(LayoutSize.SPLASH_SPEAKER_HEIGHT, 32);
        putSize(LayoutSize.SPLASH_SPEAKER_LEFT_MARGIN, 20);
        putSize(LayoutSize.SPLASH_SPEAKER_TOP_MARGIN, 25);
        putSize(LayoutSize.SPLASH_WIFI_TAG_WIDTH, 160);
        putSize(LayoutSize.SPLASH_WIFI_TAG_HEIGHT, 46);
        putSize(LayoutSize.SPLASH_WIFI_TAG_TOP_MARGIN, 18);

        // Only the three ratio buckets below override values; any other aspectRatio keeps the base
        // block. AD_SPONSOR_*, PANORAMIC_CLOSE_SIZE and the SPLASH_* sizes are never overridden,
        // so they keep the base numbers in every bucket. Only the later scale factor changes them.
        if (aspectRatio == AspectRatio.RATIO_167) {

            // RATIO_167 values are about 0.95 of the base block, rounded per entry. For example,
            // CONTENT_WIDTH goes from 680 to 646 and G_ENGAGE_HEIGHT from 120 to 114.
            putSize(LayoutSize.CONTENT_WIDTH, 646);
            putSize(LayoutSize.CONTENT_HEIGHT, 1160);

            putSize(LayoutSize.IMAGE_GENERAL_HEIGHT, 1160);

            putSize(LayoutSize.G_ENGAGE_WIDTH, 646);
            putSize(LayoutSize.G_ENGAGE_HEIGHT, 114);

            putSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 19);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 26);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 83);
            putSize(LayoutSize.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 41);

            putSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 14);
            putSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 36);
            putSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 7);
            putSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 30);
            putSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            putSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 15);
            putSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 152);

            putSize(LayoutSize.APP_IMAGE_HEIGHT, 1045);
            putSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 171);
            putSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 114);
            putSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 114);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 95);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 95);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_SIDE_MARGIN, 28);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_MARGIN, 28);
            putSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 28);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 465);
            putSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 28);
            putSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);

            putSize(LayoutSize.ROTATE_VIDEO_WIDTH, 608);
            putSize(LayoutSize.ROTATE_VIDEO_HEIGHT, 342);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_SIZE, 133);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 353);

            putSize(LayoutSize.ROTATE_VIDEO_BORDER_WIDTH, 610);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_HEIGHT, 346);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_MARGIN_TOP, 247);
            putSize(LayoutSize.ROTATE_VIDEO_MARGIN_TOP, 249);

            
            // Marquee sizes continue the same reduction, e.g. MARQUEE_TEXT_WIDTH 550 becomes 522
            // and MARQUEE_TAG_WIDTH 160 becomes 152.
            putSize(LayoutSize.MARQUEE_PADDING, 14);
            putSize(LayoutSize.MARQUEE_PADDING_RIGHT, 28);
            putSize(LayoutSize.MARQUEE_TEXT_SIZE, 23);
            putSize(LayoutSize.MARQUEE_TAG_WIDTH, 152);
            putSize(LayoutSize.MARQUEE_TAG_HEIGHT, 43);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 23);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 11);
            putSize(LayoutSize.MARQUEE_TEXT_WIDTH, 522);

            putSize(LayoutSize.REPLAY_WIDTH, 266);
            putSize(LayoutSize.REPLAY_HEIGHT, 114);
            putSize(LayoutSize.ARRIVE_WIDTH, 266);
            putSize(LayoutSize.ARRIVE_HEIGHT, 114);

            putSize(LayoutSize.G_SKIP_WIDTH, 123);
            putSize(LayoutSize.G_SKIP_HEIGHT, 95);

            putSize(LayoutSize.REPLAY_TOP_MARGIN, 451);
            putSize(LayoutSize.ARRIVE_TOP_MARGIN, 28);
            
            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_WIDTH, 456);
            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_HEIGHT, 228);
        } else if (aspectRatio == AspectRatio.RATIO_16) {

            // RATIO_16 values are roughly 0.92 of the base block, e.g. CONTENT_WIDTH 624 against
            // 680 and CONTENT_HEIGHT 1120 against 1220. The rounding is per entry, so small sizes
            // such as G_AUDIO_SHDOW_SIZE drop from 4 to 3.
            putSize(LayoutSize.CONTENT_WIDTH, 624);
            putSize(LayoutSize.CONTENT_HEIGHT, 1120);

            putSize(LayoutSize.IMAGE_GENERAL_HEIGHT, 1120);

            putSize(LayoutSize.G_ENGAGE_WIDTH, 624);
            putSize(LayoutSize.G_ENGAGE_HEIGHT, 110);

            putSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 18);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 25);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 80);
            putSize(LayoutSize.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 40);

            putSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 13);
            putSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 34);
            putSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 7);
            putSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 29);
            putSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            putSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 14);
            putSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 146);

            putSize(LayoutSize.APP_IMAGE_HEIGHT, 1009);
            putSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 165);
            putSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 110);
            putSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 110);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 91);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 91);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_SIDE_MARGIN, 27);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_MARGIN, 27);
            putSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 27);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 449);
            putSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
            putSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);

            putSize(LayoutSize.ROTATE_VIDEO_WIDTH, 587);
            putSize(LayoutSize.ROTATE_VIDEO_HEIGHT, 330);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_SIZE, 128);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 341);

            putSize(LayoutSize.ROTATE_VIDEO_BORDER_WIDTH, 589);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_HEIGHT, 334);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_MARGIN_TOP, 238);
            putSize(LayoutSize.ROTATE_VIDEO_MARGIN_TOP, 240);

            
            putSize(LayoutSize.MARQUEE_PADDING, 13);
            putSize(LayoutSize.MARQUEE_PADDING_RIGHT, 27);
            putSize(LayoutSize.MARQUEE_TEXT_SIZE, 22);
            putSize(LayoutSize.MARQUEE_TAG_WIDTH, 146);
            putSize(LayoutSize.MARQUEE_TAG_HEIGHT, 42);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 22);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 11);
            putSize(LayoutSize.MARQUEE_TEXT_WIDTH, 504);

            putSize(LayoutSize.REPLAY_WIDTH, 257);
            putSize(LayoutSize.REPLAY_HEIGHT, 110);
            putSize(LayoutSize.ARRIVE_WIDTH, 257);
            putSize(LayoutSize.ARRIVE_HEIGHT, 110);

            putSize(LayoutSize.G_SKIP_WIDTH, 119);
            putSize(LayoutSize.G_SKIP_HEIGHT, 91);

            putSize(LayoutSize.REPLAY_TOP_MARGIN, 436);
            putSize(LayoutSize.ARRIVE_TOP_MARGIN, 27);

            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220); 
        } else if (aspectRatio == AspectRatio.RATIO_15) {

            // RATIO_15 values are roughly 0.86 of the base block, e.g. CONTENT_WIDTH 584 against
            // 680 and APP_IMAGE_HEIGHT 944 against 1100.
            putSize(LayoutSize.CONTENT_WIDTH, 584);
            putSize(LayoutSize.CONTENT_HEIGHT, 1048);

            putSize(LayoutSize.IMAGE_GENERAL_HEIGHT, 1048);

            putSize(LayoutSize.G_ENGAGE_WIDTH, 584);
            putSize(LayoutSize.G_ENGAGE_HEIGHT, 103);

            putSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 17);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 24);
            putSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 75);
            putSize(LayoutSize.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 37);

            putSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 12);
            putSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 32);
            putSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 6);
            putSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 27);
            putSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            putSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 13);
            putSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 137);

            putSize(LayoutSize.APP_IMAGE_HEIGHT, 944);
            putSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 154);
            putSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 103);
            putSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 103);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 85);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 85);
            putSize(LayoutSize.APP_IMAGE_APP_ICON_SIDE_MARGIN, 25);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_MARGIN, 25);
            putSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 25);
            putSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 420);
            putSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 25);
            putSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);

            putSize(LayoutSize.ROTATE_VIDEO_WIDTH, 549);
            putSize(LayoutSize.ROTATE_VIDEO_HEIGHT, 309);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_SIZE, 120);
            putSize(LayoutSize.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 319);

            putSize(LayoutSize.ROTATE_VIDEO_BORDER_WIDTH, 551);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_HEIGHT, 312);
            putSize(LayoutSize.ROTATE_VIDEO_BORDER_MARGIN_TOP, 223);
            putSize(LayoutSize.ROTATE_VIDEO_MARGIN_TOP, 225);

            
            putSize(LayoutSize.MARQUEE_PADDING, 12);
            putSize(LayoutSize.MARQUEE_PADDING_RIGHT, 25);
            putSize(LayoutSize.MARQUEE_TEXT_SIZE, 21);
            putSize(LayoutSize.MARQUEE_TAG_WIDTH, 137);
            putSize(LayoutSize.MARQUEE_TAG_HEIGHT, 39);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 21);
            putSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 10);
            putSize(LayoutSize.MARQUEE_TEXT_WIDTH, 472);

            putSize(LayoutSize.REPLAY_WIDTH, 240);
            putSize(LayoutSize.REPLAY_HEIGHT, 103);
            putSize(LayoutSize.ARRIVE_WIDTH, 240);
            putSize(LayoutSize.ARRIVE_HEIGHT, 103);

            putSize(LayoutSize.G_SKIP_WIDTH, 111);
            putSize(LayoutSize.G_SKIP_HEIGHT, 85);

            putSize(LayoutSize.REPLAY_TOP_MARGIN, 408);
            putSize(LayoutSize.ARRIVE_TOP_MARGIN, 25);

            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_WIDTH, 412);
            putSize(LayoutSize.PANORAMIC_ACTION_BUTTOM_HEIGHT, 206); 
        }
    }

    /**
     * Passes each entry to the base class's scaling once, so it must run after setRatioSizes has
     * written the reference values. Text sizes (the countdown, app name, description, comment
     * title and marquee text sizes) go through scaleText. Every other size goes through
     * scaleDimension, so moving a constant between the two lists changes which base-class rule
     * applies to it.
     */
    private void scaleSizes() {

        scaleDimension(LayoutSize.CONTENT_WIDTH);
        scaleDimension(LayoutSize.CONTENT_HEIGHT);

        scaleDimension(LayoutSize.IMAGE_GENERAL_HEIGHT);

        scaleDimension(LayoutSize.G_COUNTDOWN_SIDE_MARGIN);
        // Text-size entry, routed through the text scaling rather than the dimension scaling.
        scaleText(LayoutSize.G_COUNTDOWN_TEXT_SIZE);
        scaleDimension(LayoutSize.G_COUNTDOWN_TEXT_WIDTH);
        scaleDimension(LayoutSize.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT);

        scaleDimension(LayoutSize.G_AUDIO_SIDE_MARGIN);
        scaleDimension(LayoutSize.G_AUDIO_WAVE_HEIGHT);
        scaleDimension(LayoutSize.G_AUDIO_MIN_HEIGHT);
        scaleDimension(LayoutSize.G_AUDIO_MAX_HEIGHT);
        scaleDimension(LayoutSize.G_AUDIO_SHDOW_SIZE);
        scaleDimension(LayoutSize.G_AUDIO_LONG_BAR_WIDTH);
        scaleDimension(LayoutSize.G_AUDIO_TUTORIAL_SIZE);

        scaleDimension(LayoutSize.G_ENGAGE_WIDTH);
        scaleDimension(LayoutSize.G_ENGAGE_HEIGHT);

        scaleDimension(LayoutSize.APP_IMAGE_HEIGHT);
        scaleDimension(LayoutSize.APP_IMAGE_MASK_HEIGHT);
        scaleDimension(LayoutSize.APP_IMAGE_INSTALL_HEIGHT);
        scaleDimension(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT);

        scaleDimension(LayoutSize.APP_IMAGE_APP_ICON_WIDTH);
        scaleDimension(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT);
        scaleDimension(LayoutSize.APP_IMAGE_APP_ICON_SIDE_MARGIN);

        scaleDimension(LayoutSize.APP_IMAGE_APP_INFO_TEXT_MARGIN);
        // The three app-card text sizes use the text scaling; the margin and width around them use
        // the dimension scaling.
        scaleText(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE);
        scaleDimension(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH);
        scaleText(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE);
        scaleText(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE);

        scaleDimension(LayoutSize.ROTATE_VIDEO_WIDTH);
        scaleDimension(LayoutSize.ROTATE_VIDEO_HEIGHT);
        scaleDimension(LayoutSize.ROTATE_AUDIO_TUTORIAL_SIZE);
        scaleDimension(LayoutSize.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN);
        scaleDimension(LayoutSize.ROTATE_VIDEO_BORDER_WIDTH);
        scaleDimension(LayoutSize.ROTATE_VIDEO_BORDER_HEIGHT);
        scaleDimension(LayoutSize.ROTATE_VIDEO_BORDER_MARGIN_TOP);
        scaleDimension(LayoutSize.ROTATE_VIDEO_MARGIN_TOP);

        scaleDimension(LayoutSize.MARQUEE_PADDING);
        scaleDimension(LayoutSize.MARQUEE_PADDING_RIGHT);
        // Marquee text size is the only marquee entry routed through the text scaling.
        scaleText(LayoutSize.MARQUEE_TEXT_SIZE);
        scaleDimension(LayoutSize.MARQUEE_TAG_WIDTH);
        scaleDimension(LayoutSize.MARQUEE_TAG_HEIGHT);
        scaleDimension(LayoutSize.MARQUEE_TAG_MARGIN_LEFT);
        scaleDimension(LayoutSize.MARQUEE_TAG_MARGIN_TOP);
        scaleDimension(LayoutSize.MARQUEE_TEXT_WIDTH);

        scaleDimension(LayoutSize.REPLAY_WIDTH);
        scaleDimension(LayoutSize.REPLAY_HEIGHT);
        scaleDimension(LayoutSize.ARRIVE_WIDTH);
        scaleDimension(LayoutSize.ARRIVE_HEIGHT);

        scaleDimension(LayoutSize.G_SKIP_WIDTH);
        scaleDimension(LayoutSize.G_SKIP_HEIGHT);

        scaleDimension(LayoutSize.REPLAY_TOP_MARGIN);
        scaleDimension(LayoutSize.ARRIVE_TOP_MARGIN);

        // Sponsor, panoramic close and splash sizes have one reference value for all buckets. Here
        // they differ between devices only through scale and the base-class scaling.
        scaleDimension(LayoutSize.AD_SPONSOR_ICON_W);
        scaleDimension(LayoutSize.AD_SPONSOR_ICON_H);
        scaleDimension(LayoutSize.AD_SPONSOR_ICON_MG);

        scaleDimension(LayoutSize.PANORAMIC_CLOSE_SIZE);
        scaleDimension(LayoutSize.PANORAMIC_ACTION_BUTTOM_WIDTH);
        scaleDimension(LayoutSize.PANORAMIC_ACTION_BUTTOM_HEIGHT);

        scaleDimension(LayoutSize.SPLASH_SPEAKER_WIDTH);
        scaleDimension(LayoutSize.SPLASH_SPEAKER_HEIGHT);
        scaleDimension(LayoutSize.SPLASH_SPEAKER_LEFT_MARGIN);
        scaleDimension(LayoutSize.SPLASH_SPEAKER_TOP_MARGIN);
        scaleDimension(LayoutSize.SPLASH_WIFI_TAG_WIDTH);
        scaleDimension(LayoutSize.SPLASH_WIFI_TAG_HEIGHT);
        scaleDimension(LayoutSize.SPLASH_WIFI_TAG_TOP_MARGIN);
    }

    /**
     * Recomputes the whole table for the given density and pixel dimensions. Order matters: the
     * sides must be sorted before the aspect ratio is chosen, the aspect ratio before scale and
     * the reference values, and the reference values before scaling. Calling it again fully
     * replaces the previous table.
     */
    public void configure(float density, int screenWidth, int screenHeight) {

        this.density = density;
        this.shortSide = screenWidth;
        this.longSide = screenHeight;

        // Swaps the sides when the width is the larger one, so a 1920 by 1080 landscape display
        // and a 1080 by 1920 portrait display both give longSide 1920 and shortSide 1080.
        if (this.shortSide > this.longSide) {
            this.longSide = screenWidth;
            this.shortSide = screenHeight;
        }
        
        // Stores the tablet flag from DeviceInfo2 in sdkInfo. Nothing else in this method reads
        // it.
        sdkInfo = DeviceInfo2.isTablet();
        // The base class picks aspectRatio from the sorted sides; the branches below and
        // setRatioSizes both depend on that choice.
        updateAspectRatio(this.longSide, this.shortSide);

        // RATIO_178 scales by the short side against 720. For example, shortSide 1080 gives scale
        // 1080 / 720 = 1.5. The other buckets scale by the long side against a divisor equal to
        // 720 times that bucket's ratio: 1202 is about 720 × 1.67, 1152 is 720 × 1.6 and 1080 is
        // 720 × 1.5. The int sides are cast to double so the division is not integer division.
        if (aspectRatio == AspectRatio.RATIO_178) {
            scale = (double)this.shortSide / 720.0;
        } else if (aspectRatio == AspectRatio.RATIO_167) {
            // For example, longSide 1280 gives scale 1280 / 1202, about 1.065. A longSide of
            // exactly 1202 gives 1.0.
            scale = (double)this.longSide / 1202.0;
        } else if (aspectRatio == AspectRatio.RATIO_16) {
            scale = (double)this.longSide / 1152.0;
        } else {
            // The fallback covers RATIO_15 and any other bucket the base class may return. For
            // example, longSide 1620 gives scale 1620 / 1080 = 1.5.
            scale = (double)this.longSide / 1080.0;
        }

        // Reference values first, then scaling; swapping these two calls would let setRatioSizes
        // overwrite the scaled results with raw reference numbers.
        setRatioSizes();
        scaleSizes();
    }

    /**
     * Public read of one finished size. The instance from getInstance has already been configured,
     * so the value reflects the current scale and bucket.
     */
    public int getSize(LayoutSize size) {
        return readSize(size);
    }

    /**
     * Indexes by ordinal. The array is sized from LayoutSize.values().length, so every constant
     * has a slot.
     */
    private int readSize(LayoutSize size) {

        return sizes[size.ordinal()];
    }

    /**
     * Overwrites one slot by ordinal. Used only by setRatioSizes, where a later call for the same
     * constant replaces an earlier one; this is how the ratio branches override the base block.
     */
    private void putSize(LayoutSize size, int value) {

        sizes[size.ordinal()] = value;
    }

    /**
     * Forwards the constant's ordinal to the base class's dimension scaling, which works on the
     * shared sizes table by index.
     */
    private void scaleDimension(LayoutSize size) {

        scaleDimensionAt(size.ordinal());
    }

    /**
     * Forwards the constant's ordinal to the base class's text scaling; scaleSizes uses it only
     * for the text-size constants.
     */
    private void scaleText(LayoutSize size) {

        scaleTextAt(size.ordinal());
    }
}
