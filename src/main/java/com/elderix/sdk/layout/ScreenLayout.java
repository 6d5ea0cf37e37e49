/*
 * Builds a table of pixel sizes for screen elements, one slot per LayoutKey, matched to the device
 * display. getInstance reads the default display's metrics once and passes them to
 * setScreenMetrics. That method puts the longer side first, asks the inherited detectAspectRatio
 * for a ratio class, and picks a scale from that class's reference width. initSizes then fills
 * every slot from a literal table drawn for a 720-pixel-high reference screen, with three narrower
 * ratio classes overriding most entries. scaleSizes then passes every slot to the inherited
 * scaling helpers, and callers read the results through getSize, which indexes the sizes array by
 * enum ordinal.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.elderix.sdk.util.DeviceInfo2;

/**
 * The fields density, longSide, shortSide, deviceKey, aspectRatio, scale and sizes, and the
 * helpers detectAspectRatio, scaleSizeAt and scaleFontSizeAt, are all inherited from LayoutBase;
 * none is declared in this class.
 */
public class ScreenLayout extends LayoutBase {

  /**
   * Each constant names one slot of the sizes array, because putSize and readSize index by
   * ordinal() and the constructor sizes the array from values().length. A new constant therefore
   * gets its own slot automatically. It holds only what initSizes and scaleSizes write to it;
   * otherwise it keeps the array's default of 0.
   */
  public enum LayoutKey {
      SCREEN_WIDTH,
      SCREEN_HEIGHT,
      REPLAY_WIDTH,
      REPLAY_HEIGHT,
      ARRIVE_WIDTH,
      ARRIVE_HEIGHT,
      CONTENT_WIDTH,
      CONTENT_HEIGHT,
      G_COUNTDOWN_SIDE_MARGIN,
      G_COUNTDOWN_BOTTOM_MARGIN,
      G_COUNTDOWN_TEXT_SIZE,
      G_COUNTDOWN_TEXT_WIDTH,
      G_ENGAGE_WIDTH,
      G_ENGAGE_HEIGHT,
      G_AUDIO_SIDE_MARGIN,
      G_AUDIO_WAVE_HEIGHT,
      G_AUDIO_MIN_HEIGHT,
      G_AUDIO_MAX_HEIGHT,
      G_AUDIO_SHDOW_SIZE,
      G_AUDIO_LONG_BAR_WIDTH,
      G_AUDIO_TUTORIAL_SIZE,
      S2_ROTATE_P_AUDIO_TOP_MARGIN,
      S2_ROTATE_P_AUDIO_SIDE_MARGIN,
      S2_ROTATE_P_DONE_WIDTH,
      S2_ROTATE_P_DONE_HEIGHT,
      S2_ROTATE_P_ENGAGE_WIDTH,
      S2_ROTATE_P_ENGAGE_HEIGHT,
      S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN,
      APP_IMAGE_INFO_AREA_WIDTH,
      APP_IMAGE_INFO_AREA_HEIGHT,
      APP_IMAGE_MASK_HEIGHT,
      APP_IMAGE_SIDE_MARGIN,
      APP_IMAGE_INFO_LEFT_MARGIN,
      APP_IMAGE_APP_ICON_WIDTH,
      APP_IMAGE_APP_ICON_HEIGHT,
      APP_IMAGE_INFO_ICON_LEFT_MARGIN,
      APP_IMAGE_APP_COMMENT_TITLE_SIZE,
      APP_IMAGE_APP_INFO_TEXT_WIDTH,
      APP_IMAGE_APP_COMMENT_TEXT_SIZE,
      APP_IMAGE_APP_NAME_TEXT_SIZE,
      APP_IMAGE_APP_DESC_TEXT_SIZE,
      APP_IMAGE_INSTALL_WIDTH,
      APP_IMAGE_INSTALL_HEIGHT,
      APP_VIDEO_INSTALL_WIDTH,
      APP_VIDEO_INSTALL_HEIGHT,
      APP_VIDEO_INSTALL_MARGIN,
      G_SKIP_WIDTH,
      G_SKIP_HEIGHT,
      PANORAMIC_CLOSE_SIZE,
      PANORAMIC_ACTION_BUTTOM_WIDTH,
      PANORAMIC_ACTION_BUTTOM_HEIGHT,
      MARQUEE_PADDING,
      MARQUEE_PADDING_RIGHT,
      MARQUEE_TEXT_SIZE,
      MARQUEE_TAG_WIDTH,
      MARQUEE_TAG_HEIGHT,
      MARQUEE_TAG_MARGIN_LEFT,
      MARQUEE_TAG_MARGIN_TOP,
      AD_SPONSOR_ICON_W,
      AD_SPONSOR_ICON_H,
      AD_SPONSOR_ICON_MG
  }

    /**
     * The one shared instance: it is created on the first getInstance call and is never reassigned
     * after that, since only getInstance writes it and only while it is null.
     */
    private static ScreenLayout instance = null;

    /**
     * Lazily builds the singleton. The method is synchronized so that two threads calling at once
     * cannot both see null and build two instances. The context is used only on the first call, to
     * reach the window service. Later calls return the existing instance and ignore their
     * argument, so the sizes reflect the default display as it was at creation unless
     * setScreenMetrics is called again.
     */
    synchronized public static ScreenLayout getInstance(Context context) {
        if (instance == null) {
            // A blank DisplayMetrics is filled by Display.getMetrics with the default display's
            // density and pixel width and height. These three numbers are the only inputs to the
            // whole layout.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

            // The constructor only sets the reference sides and allocates a zeroed array; no slot
            // holds a usable size until setScreenMetrics on the next line runs initSizes and
            // scaleSizes.
            instance = new ScreenLayout();
            // Runs before the instance is returned, so no caller of getInstance ever sees the
            // all-zero table the constructor leaves behind.
            instance.setScreenMetrics(metrics.density, metrics.widthPixels, metrics.heightPixels);
        }

        return instance;
    }

    /**
     * Private so that instances come only from getInstance. It leaves every size at 0, so
     * setScreenMetrics must run before getSize returns anything meaningful.
     */
    private ScreenLayout() {
        super();

        // These reference sides match the 1280 by 720 base table in initSizes; setScreenMetrics
        // overwrites both with the real display sides.
        this.longSide = 1280;
        this.shortSide = 720;

        // One int per LayoutKey, indexed by ordinal; Java zero-fills the array, so each entry
        // reads 0 until initSizes writes it.
        this.sizes = new int[LayoutKey.values().length];
    }

    /**
     * Writes the unscaled value of every key. The first block covers all keys for a 1280 by 720
     * reference; each ratio branch below then overwrites most of them with a table drawn for a
     * narrower reference width at the same 720 height. Because every slot is rewritten here, a
     * repeat call to setScreenMetrics starts from these literal values rather than from sizes
     * already scaled by an earlier call.
     */
    private void initSizes() {
        // Screen
        putSize(LayoutKey.SCREEN_WIDTH, 1280); // SCREEN_WIDTH
        // The base table stays in force for RATIO_178 and for any ratio that none of the three
        // branches below matches.
        putSize(LayoutKey.SCREEN_HEIGHT, 720); // SCREEN_HEIGHT
        putSize(LayoutKey.CONTENT_WIDTH, 1200); // CONTENT_WIDTH
        putSize(LayoutKey.CONTENT_HEIGHT, 674); // CONTENT_HEIGHT
        putSize(LayoutKey.REPLAY_WIDTH, 280); // REPLAY_WIDTH
        putSize(LayoutKey.REPLAY_HEIGHT, 120); // REPLAY_HEIGHT
        putSize(LayoutKey.ARRIVE_WIDTH, 280); // ARRIVE_WIDTH
        putSize(LayoutKey.ARRIVE_HEIGHT, 120); // ARRIVE_HEIGHT

        // General
        putSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 15); // G_AUDIO_SIDE_MARGIN
        // All values in these tables are in the frame of the table's own SCREEN_WIDTH by 720. The
        // *_TEXT_SIZE entries differ from the others only in that scaleSizes routes them through
        // scaleFontSize.
        putSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 19); // G_COUNTDOWN_SIDE_MARGIN
        putSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 17); // G_COUNTDOWN_BOTTOM_MARGIN
        putSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 26); // G_COUNTDOWN_TEXT_SIZE
        putSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 80); // G_COUNTDOWN_TEXT_WIDTH
        putSize(LayoutKey.G_ENGAGE_WIDTH, 300); // G_ENGAGE_WIDTH
        putSize(LayoutKey.G_ENGAGE_HEIGHT, 140); // G_ENGAGE_HEIGHT
        putSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 38); // G_AUDIO_WAVE_ITEM_HEIGHT
        putSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 8); // G_AUDIO_WAVE_ITEM_MIN_HEIGHT
        putSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 32); // G_AUDIO_MAX_HEIGHT
        putSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 4); // G_AUDIO_WAVE_ITEM_SHADOW_SIZE
        putSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 16); // G_AUDIO_LONG_BAR_WIDTH
        putSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 160); // G_AUDIO_TUTORIAL_SIZE
        putSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 20); // S2_ROTATE_P_AUDIO_TOP_MARGIN
        putSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 10); // S2_ROTATE_P_AUDIO_SIDE_MARGIN
        putSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 140); // S2_ROTATE_P_DONE_WIDTH
        putSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 80); // S2_ROTATE_P_DONE_HEIGHT
        putSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 300); // S2_ROTATE_P_ENGAGE_WIDTH
        putSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 140); // S2_ROTATE_P_ENGAGE_HEIGHT
        putSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35); // S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN

        // APP Image
        putSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 720); // APP_IMAGE_INFO_AREA_WIDTH
        putSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 140); // APP_IMAGE_INFO_AREA_HEIGHT
        putSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 180); // APP_IMAGE_INFO_AREA_HEIGHT + 40
        putSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 30); // APP_IMAGE_SIDE_MARGIN
        putSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 10); // APP_IMAGE_INFO_LEFT_MARGIN
        putSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 100); // APP_IMAGE_APP_ICON_WIDTH
        putSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 100); // APP_IMAGE_APP_ICON_HEIGHT
        putSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 20); // APP_IMAGE_INFO_ICON_LEFT_MARGIN
        putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 30); // APP_IMAGE_APP_COMMENT_TITLE_SIZE
        putSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 570); // APP_IMAGE_APP_INFO_TEXT_WIDTH
        putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 30); // APP_IMAGE_APP_COMMENT_TEXT_SIZE
        putSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 32); // APP_IMAGE_APP_NAME_TEXT_SIZE
        putSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 30); // APP_IMAGE_APP_DESC_TEXT_SIZE
        putSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 360); // APP_IMAGE_INSTALL_WIDTH
        putSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 110); // APP_IMAGE_INSTALL_HEIGHT

        // APP Video
        putSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 360); // APP_VIDEO_INSTALL_WIDTH
        putSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 110); // APP_VIDEO_INSTALL_HEIGHT
        putSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 20); // APP_VIDEO_INSTALL_MARGIN

        // Marquee
        putSize(LayoutKey.MARQUEE_PADDING, 15); // MARQUEE_PADDING
        putSize(LayoutKey.MARQUEE_PADDING_RIGHT, 50); // MARQUEE_PADDING_RIGHT
        putSize(LayoutKey.MARQUEE_TEXT_SIZE, 25); // MARQUEE_TEXT_SIZE
        putSize(LayoutKey.MARQUEE_TAG_WIDTH, 160); // MARQUEE_TAG_WIDTH
        putSize(LayoutKey.MARQUEE_TAG_HEIGHT, 46); // MARQUEE_TAG_HEIGHT
        putSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 25); // MARQUEE_TAG_MARGIN_LEFT
        putSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 12); // MARQUEE_TAG_MARGIN_TOP

        putSize(LayoutKey.G_SKIP_WIDTH, 130); // G_SKIP_WIDTH
        putSize(LayoutKey.G_SKIP_HEIGHT, 100); // G_SKIP_HEIGHT

        // Sponsor
        putSize(LayoutKey.AD_SPONSOR_ICON_W, 150); // AD_SPONSOR_ICON_W
        // These three sponsor keys and PANORAMIC_CLOSE_SIZE below are the only entries that no
        // ratio branch overwrites, so they start from the same base value on every ratio before
        // scaling.
        putSize(LayoutKey.AD_SPONSOR_ICON_H, 60); // AD_SPONSOR_ICON_H
        putSize(LayoutKey.AD_SPONSOR_ICON_MG, 12); // AD_SPONSOR_ICON_MG

        // Panoramic
        putSize(LayoutKey.PANORAMIC_CLOSE_SIZE, 110); // PANORAMIC_CLOSE_SIZE
        putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 480); // PANORAMIC_ACTION_BUTTON_WIDTH
        putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240); // PANORAMIC_ACTION_BUTTON_HEIGHT

        // This table is narrower than the base: 1202 / 720 ≈ 1.67, against 1280 / 720 ≈ 1.78 for
        // the base table. setScreenMetrics divides by the same 1202, so scale is the real long
        // side over this table's width.
        if (aspectRatio == AspectRatio.RATIO_167) {
            // Screen
            putSize(LayoutKey.SCREEN_WIDTH, 1202); // SCREEN_WIDTH
            putSize(LayoutKey.SCREEN_HEIGHT, 720); // SCREEN_HEIGHT
            putSize(LayoutKey.REPLAY_WIDTH, 271); // REPLAY_WIDTH
            putSize(LayoutKey.REPLAY_HEIGHT, 116); // REPLAY_HEIGHT
            putSize(LayoutKey.ARRIVE_WIDTH, 271); // ARRIVE_WIDTH
            putSize(LayoutKey.ARRIVE_HEIGHT, 116); // ARRIVE_HEIGHT
            putSize(LayoutKey.CONTENT_WIDTH, 1162); // CONTENT_WIDTH
            putSize(LayoutKey.CONTENT_HEIGHT, 652); // CONTENT_HEIGHT

            // General
            putSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 14); // G_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 18); // G_COUNTDOWN_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 16); // G_COUNTDOWN_BOTTOM_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 25); // G_COUNTDOWN_TEXT_SIZE
            putSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 77); // G_COUNTDOWN_TEXT_WIDTH
            putSize(LayoutKey.G_ENGAGE_WIDTH, 290); // G_ENGAGE_WIDTH
            putSize(LayoutKey.G_ENGAGE_HEIGHT, 135); // G_ENGAGE_HEIGHT
            putSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 36); // G_AUDIO_WAVE_ITEM_HEIGHT
            putSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7); // G_AUDIO_WAVE_ITEM_MIN_HEIGHT
            putSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 30); // G_AUDIO_MAX_HEIGHT
            putSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3); // G_AUDIO_WAVE_ITEM_SHADOW_SIZE
            putSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 15); // G_AUDIO_LONG_BAR_WIDTH
            putSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 154); // G_AUDIO_TUTORIAL_SIZE
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 19); // S2_ROTATE_P_AUDIO_TOP_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9); // S2_ROTATE_P_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 135); // S2_ROTATE_P_DONE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 77); // S2_ROTATE_P_DONE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 290); // S2_ROTATE_P_ENGAGE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 135); // S2_ROTATE_P_ENGAGE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33); // S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN

            // APP Image
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 697); // APP_IMAGE_INFO_AREA_WIDTH
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 135); // APP_IMAGE_INFO_AREA_HEIGHT
            putSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 174); // APP_IMAGE_MASK_HEIGHT
            putSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 29); // APP_IMAGE_SIDE_MARGIN
            putSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 9); // APP_IMAGE_INFO_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 96); // APP_IMAGE_APP_ICON_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 96); // APP_IMAGE_APP_ICON_HEIGHT
            putSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 19); // APP_IMAGE_INFO_ICON_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 29); // APP_IMAGE_APP_COMMENT_TITLE_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 551); // APP_IMAGE_APP_INFO_TEXT_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 29); // APP_IMAGE_APP_COMMENT_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 30); // APP_IMAGE_APP_NAME_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 29); // APP_IMAGE_APP_DESC_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 348); // APP_IMAGE_INSTALL_WIDTH
            putSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 106); // APP_IMAGE_INSTALL_HEIGHT

            // APP Video
            putSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 348); // APP_VIDEO_INSTALL_WIDTH
            putSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 106); // APP_VIDEO_INSTALL_HEIGHT
            putSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 19); // APP_VIDEO_INSTALL_MARGIN

            // Marquee
            putSize(LayoutKey.MARQUEE_PADDING, 14); // MARQUEE_PADDING
            putSize(LayoutKey.MARQUEE_PADDING_RIGHT, 48); // MARQUEE_PADDING_RIGHT
            putSize(LayoutKey.MARQUEE_TEXT_SIZE, 24); // MARQUEE_TEXT_SIZE
            putSize(LayoutKey.MARQUEE_TAG_WIDTH, 154); // MARQUEE_TAG_WIDTH
            putSize(LayoutKey.MARQUEE_TAG_HEIGHT, 44); // MARQUEE_TAG_HEIGHT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 24); // MARQUEE_TAG_MARGIN_LEFT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11); // MARQUEE_TAG_MARGIN_TOP

            putSize(LayoutKey.G_SKIP_WIDTH, 125); // G_SKIP_WIDTH
            putSize(LayoutKey.G_SKIP_HEIGHT, 96); // G_SKIP_HEIGHT

            // Panoramic
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 464); // PANORAMIC_ACTION_BUTTON_WIDTH
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 232); // PANORAMIC_ACTION_BUTTON_HEIGHT
        }

        else if (aspectRatio == AspectRatio.RATIO_16) {
            // Screen
            putSize(LayoutKey.SCREEN_WIDTH, 1152); // SCREEN_WIDTH
            // With the 1152 width set just above, this table is 1152 / 720 = 1.6 wide.
            // setScreenMetrics divides by 1152 when this class is detected.
            putSize(LayoutKey.SCREEN_HEIGHT, 720); // SCREEN_HEIGHT
            putSize(LayoutKey.REPLAY_WIDTH, 259); // REPLAY_WIDTH
            putSize(LayoutKey.REPLAY_HEIGHT, 111); // REPLAY_HEIGHT
            putSize(LayoutKey.ARRIVE_WIDTH, 259); // ARRIVE_WIDTH
            putSize(LayoutKey.ARRIVE_HEIGHT, 111); // ARRIVE_HEIGHT
            putSize(LayoutKey.CONTENT_WIDTH, 1112); // CONTENT_WIDTH
            putSize(LayoutKey.CONTENT_HEIGHT, 624); // CONTENT_HEIGHT

            // General
            putSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 13); // G_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 17); // G_COUNTDOWN_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 15); // G_COUNTDOWN_BOTTOM_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 24); // G_COUNTDOWN_TEXT_SIZE
            putSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 74); // G_COUNTDOWN_TEXT_WIDTH
            putSize(LayoutKey.G_ENGAGE_WIDTH, 278); // G_ENGAGE_WIDTH
            putSize(LayoutKey.G_ENGAGE_HEIGHT, 129); // G_ENGAGE_HEIGHT
            putSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 35); // G_AUDIO_WAVE_ITEM_HEIGHT
            putSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7); // G_AUDIO_WAVE_ITEM_MIN_HEIGHT
            putSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 29); // G_AUDIO_MAX_HEIGHT
            putSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3); // G_AUDIO_WAVE_ITEM_SHADOW_SIZE
            putSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 14); // G_AUDIO_LONG_BAR_WIDTH
            putSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 148); // G_AUDIO_TUTORIAL_SIZE
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 18); // S2_ROTATE_P_AUDIO_TOP_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9); // S2_ROTATE_P_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 129); // S2_ROTATE_P_DONE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 74); // S2_ROTATE_P_DONE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 278); // S2_ROTATE_P_ENGAGE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 129); // S2_ROTATE_P_ENGAGE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32); // S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN

            // APP Image
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 667); // APP_IMAGE_INFO_AREA_WIDTH
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 129); // APP_IMAGE_INFO_AREA_HEIGHT
            putSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 166); // APP_IMAGE_MASK_HEIGHT
            putSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 27); // APP_IMAGE_SIDE_MARGIN
            putSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 9); // APP_IMAGE_INFO_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 92); // APP_IMAGE_APP_ICON_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 92); // APP_IMAGE_APP_ICON_HEIGHT
            putSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 18); // APP_IMAGE_INFO_ICON_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 27); // APP_IMAGE_APP_COMMENT_TITLE_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 528); // APP_IMAGE_APP_INFO_TEXT_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 27); // APP_IMAGE_APP_COMMENT_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 29); // APP_IMAGE_APP_NAME_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 27); // APP_IMAGE_APP_DESC_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 333); // APP_IMAGE_INSTALL_WIDTH
            putSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 101); // APP_IMAGE_INSTALL_HEIGHT

            // APP Video
            putSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 333); // APP_VIDEO_INSTALL_WIDTH
            putSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 101); // APP_VIDEO_INSTALL_HEIGHT
            putSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 18); // APP_VIDEO_INSTALL_MARGIN

            // Marquee
            putSize(LayoutKey.MARQUEE_PADDING, 13); // MARQUEE_PADDING
            putSize(LayoutKey.MARQUEE_PADDING_RIGHT, 46); // MARQUEE_PADDING_RIGHT
            putSize(LayoutKey.MARQUEE_TEXT_SIZE, 23); // MARQUEE_TEXT_SIZE
            putSize(LayoutKey.MARQUEE_TAG_WIDTH, 148); // MARQUEE_TAG_WIDTH
            putSize(LayoutKey.MARQUEE_TAG_HEIGHT, 42); // MARQUEE_TAG_HEIGHT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 23); // MARQUEE_TAG_MARGIN_LEFT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11); // MARQUEE_TAG_MARGIN_TOP

            putSize(LayoutKey.G_SKIP_WIDTH, 120); // G_SKIP_WIDTH
            putSize(LayoutKey.G_SKIP_HEIGHT, 92); // G_SKIP_HEIGHT

            // Panoramic
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 444); // PANORAMIC_ACTION_BUTTON_WIDTH
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 222); // PANORAMIC_ACTION_BUTTON_HEIGHT
        }

        else if (aspectRatio == AspectRatio.RATIO_15) {
            // Screen
            putSize(LayoutKey.SCREEN_WIDTH, 1080); // SCREEN_WIDTH
            // With the 1080 width set just above, this table is 1080 / 720 = 1.5 wide. It is the
            // table paired with the final else of setScreenMetrics, which divides by 1080.
            putSize(LayoutKey.SCREEN_HEIGHT, 720); // SCREEN_HEIGHT
            putSize(LayoutKey.REPLAY_WIDTH, 242); // REPLAY_WIDTH
            putSize(LayoutKey.REPLAY_HEIGHT, 104); // REPLAY_HEIGHT
            putSize(LayoutKey.ARRIVE_WIDTH, 242); // ARRIVE_WIDTH
            putSize(LayoutKey.ARRIVE_HEIGHT, 104); // ARRIVE_HEIGHT
            putSize(LayoutKey.CONTENT_WIDTH, 1040); // CONTENT_WIDTH
            putSize(LayoutKey.CONTENT_HEIGHT, 585); // CONTENT_HEIGHT

            // General
            putSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 13); // G_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 16); // G_COUNTDOWN_SIDE_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 14); // G_COUNTDOWN_BOTTOM_MARGIN
            putSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 22); // G_COUNTDOWN_TEXT_SIZE
            putSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 69); // G_COUNTDOWN_TEXT_WIDTH
            putSize(LayoutKey.G_ENGAGE_WIDTH, 260); // G_ENGAGE_WIDTH
            putSize(LayoutKey.G_ENGAGE_HEIGHT, 121); // G_ENGAGE_HEIGHT
            putSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 32); // G_AUDIO_WAVE_ITEM_HEIGHT
            putSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 6); // G_AUDIO_WAVE_ITEM_MIN_HEIGHT
            putSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 27); // G_AUDIO_MAX_HEIGHT
            putSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3); // G_AUDIO_WAVE_ITEM_SHADOW_SIZE
            putSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 13); // G_AUDIO_LONG_BAR_WIDTH
            putSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 138); // G_AUDIO_TUTORIAL_SIZE
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 17); // S2_ROTATE_P_AUDIO_TOP_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 8); // S2_ROTATE_P_AUDIO_SIDE_MARGIN
            putSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 121); // S2_ROTATE_P_DONE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 69); // S2_ROTATE_P_DONE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 260); // S2_ROTATE_P_ENGAGE_WIDTH
            putSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 121); // S2_ROTATE_P_ENGAGE_HEIGHT
            putSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30); // S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN

            // APP Image
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 624); // APP_IMAGE_INFO_AREA_WIDTH
            putSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 121); // APP_IMAGE_INFO_AREA_HEIGHT
            putSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 156); // APP_IMAGE_MASK_HEIGHT
            putSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 26); // APP_IMAGE_SIDE_MARGIN
            putSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 8); // APP_IMAGE_INFO_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 86); // APP_IMAGE_APP_ICON_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 86); // APP_IMAGE_APP_ICON_HEIGHT
            putSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 17); // APP_IMAGE_INFO_ICON_LEFT_MARGIN
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 26); // APP_IMAGE_APP_COMMENT_TITLE_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 494); // APP_IMAGE_APP_INFO_TEXT_WIDTH
            putSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 26); // APP_IMAGE_APP_COMMENT_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 27); // APP_IMAGE_APP_NAME_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 26); // APP_IMAGE_APP_DESC_TEXT_SIZE
            putSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 312); // APP_IMAGE_INSTALL_WIDTH
            putSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 95); // APP_IMAGE_INSTALL_HEIGHT

            // APP Video
            putSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 312); // APP_VIDEO_INSTALL_WIDTH
            putSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 95); // APP_VIDEO_INSTALL_HEIGHT
            putSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 17); // APP_VIDEO_INSTALL_MARGIN

            // Marquee
            putSize(LayoutKey.MARQUEE_PADDING, 13); // MARQUEE_PADDING
            putSize(LayoutKey.MARQUEE_PADDING_RIGHT, 43); // MARQUEE_PADDING_RIGHT
            putSize(LayoutKey.MARQUEE_TEXT_SIZE, 21); // MARQUEE_TEXT_SIZE
            putSize(LayoutKey.MARQUEE_TAG_WIDTH, 138); // MARQUEE_TAG_WIDTH
            putSize(LayoutKey.MARQUEE_TAG_HEIGHT, 39); // MARQUEE_TAG_HEIGHT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 21); // MARQUEE_TAG_MARGIN_LEFT
            putSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 10); // MARQUEE_TAG_MARGIN_TOP

            putSize(LayoutKey.G_SKIP_WIDTH, 112); // G_SKIP_WIDTH
            putSize(LayoutKey.G_SKIP_HEIGHT, 86); // G_SKIP_HEIGHT

            // Panoramic
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 416); // PANORAMIC_ACTION_BUTTON_WIDTH
            putSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 208); // PANORAMIC_ACTION_BUTTON_HEIGHT
        }
    }

    /**
     * Runs after initSizes and turns the reference values into device values. It touches each of
     * the 61 keys once: the two screen entries are replaced outright and every other key is handed
     * by ordinal to an inherited helper.
     */
    private void scaleSizes() {
        // Screen
        putSize(LayoutKey.SCREEN_WIDTH, longSide); // SCREEN_WIDTH
        // The screen entries are not scaled; they become the real sides. On a 1920 by 1080
        // display, SCREEN_WIDTH reads 1920 and SCREEN_HEIGHT reads 1080 whichever ratio table
        // initSizes used, and a portrait device reports the same two values because the sides were
        // sorted earlier.
        putSize(LayoutKey.SCREEN_HEIGHT, shortSide); // SCREEN_HEIGHT
        // From here on each key goes to the inherited scaleSizeAt by ordinal; scale has already
        // been set by setScreenMetrics by the time this runs.
        scaleSize(LayoutKey.CONTENT_WIDTH); // CONTENT_WIDTH
        scaleSize(LayoutKey.CONTENT_HEIGHT); // CONTENT_HEIGHT

        // General
        scaleSize(LayoutKey.G_AUDIO_SIDE_MARGIN); // G_AUDIO_SIDE_MARGIN
        scaleSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN); // G_COUNTDOWN_SIDE_MARGIN
        scaleSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN); // G_COUNTDOWN_BOTTOM_MARGIN
        // Text sizes go through scaleFontSize rather than scaleSize. Besides this one, the
        // APP_IMAGE comment title, comment text, name and desc sizes and MARQUEE_TEXT_SIZE take
        // the same path, six keys in all.
        scaleFontSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE); // G_COUNTDOWN_TEXT_SIZE
        scaleSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH); // G_COUNTDOWN_TEXT_WIDTH
        scaleSize(LayoutKey.G_ENGAGE_WIDTH); // G_ENGAGE_WIDTH
        scaleSize(LayoutKey.G_ENGAGE_HEIGHT); // G_ENGAGE_HEIGHT
        scaleSize(LayoutKey.G_AUDIO_WAVE_HEIGHT); // G_AUDIO_WAVE_ITEM_HEIGHT
        scaleSize(LayoutKey.G_AUDIO_MIN_HEIGHT); // G_AUDIO_WAVE_ITEM_MIN_HEIGHT
        scaleSize(LayoutKey.G_AUDIO_MAX_HEIGHT); // G_AUDIO_MAX_HEIGHT
        scaleSize(LayoutKey.G_AUDIO_SHDOW_SIZE); // G_AUDIO_WAVE_ITEM_SHADOW_SIZE
        scaleSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH); // G_AUDIO_LONG_BAR_WIDTH
        scaleSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE); // G_AUDIO_TUTORIAL_SIZE
        scaleSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN); // S2_ROTATE_P_AUDIO_TOP_MARGIN
        scaleSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN); // S2_ROTATE_P_AUDIO_SIDE_MARGIN
        scaleSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH); // S2_ROTATE_P_DONE_WIDTH
        scaleSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT); // S2_ROTATE_P_DONE_HEIGHT
        scaleSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH); // S2_ROTATE_P_ENGAGE_WIDTH
        scaleSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT); // S2_ROTATE_P_ENGAGE_HEIGHT
        scaleSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN); // S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN

        // APP Image
        scaleSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH); // APP_IMAGE_INFO_AREA_WIDTH
        scaleSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT); // APP_IMAGE_INFO_AREA_HEIGHT
        scaleSize(LayoutKey.APP_IMAGE_MASK_HEIGHT); // APP_IMAGE_MASK_HEIGHT
        scaleSize(LayoutKey.APP_IMAGE_SIDE_MARGIN); // APP_IMAGE_SIDE_MARGIN
        scaleSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN); // APP_IMAGE_INFO_LEFT_MARGIN
        scaleSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH); // APP_IMAGE_APP_ICON_WIDTH
        scaleSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT); // APP_IMAGE_APP_ICON_HEIGHT
        scaleSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN); // APP_IMAGE_INFO_ICON_LEFT_MARGIN
        scaleFontSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE); // APP_IMAGE_APP_COMMENT_TITLE_SIZE
        scaleSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH); // APP_IMAGE_APP_INFO_TEXT_WIDTH
        scaleFontSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE); // APP_IMAGE_APP_COMMENT_TEXT_SIZE
        scaleFontSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE); // APP_IMAGE_APP_NAME_TEXT_SIZE
        scaleFontSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE); // APP_IMAGE_APP_DESC_TEXT_SIZE
        scaleSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH); // APP_IMAGE_INSTALL_WIDTH
        scaleSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT); // APP_IMAGE_INSTALL_HEIGHT

        // APP Video
        scaleSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH); // APP_VIDEO_INSTALL_WIDTH
        scaleSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT); // APP_VIDEO_INSTALL_HEIGHT
        scaleSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN); // APP_VIDEO_INSTALL_MARGIN

        // Others
        scaleSize(LayoutKey.REPLAY_WIDTH); // REPLAY_WIDTH
        scaleSize(LayoutKey.REPLAY_HEIGHT); // REPLAY_HEIGHT
        scaleSize(LayoutKey.ARRIVE_WIDTH); // ARRIVE_WIDTH
        scaleSize(LayoutKey.ARRIVE_HEIGHT); // ARRIVE_HEIGHT

        // Marquee
        scaleSize(LayoutKey.MARQUEE_PADDING); // MARQUEE_PADDING
        scaleSize(LayoutKey.MARQUEE_PADDING_RIGHT); // MARQUEE_PADDING_RIGHT
        scaleFontSize(LayoutKey.MARQUEE_TEXT_SIZE); // MARQUEE_TEXT_SIZE
        scaleSize(LayoutKey.MARQUEE_TAG_WIDTH); // MARQUEE_TAG_WIDTH
        scaleSize(LayoutKey.MARQUEE_TAG_HEIGHT); // MARQUEE_TAG_HEIGHT
        scaleSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT); // MARQUEE_TAG_MARGIN_LEFT
        scaleSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP); // MARQUEE_TAG_MARGIN_TOP

        scaleSize(LayoutKey.G_SKIP_WIDTH); // G_SKIP_WIDTH
        scaleSize(LayoutKey.G_SKIP_HEIGHT); // G_SKIP_HEIGHT

        // Sponsor
        scaleSize(LayoutKey.AD_SPONSOR_ICON_W); // AD_SPONSOR_ICON_W
        scaleSize(LayoutKey.AD_SPONSOR_ICON_H); // AD_SPONSOR_ICON_H
        scaleSize(LayoutKey.AD_SPONSOR_ICON_MG); // AD_SPONSOR_ICON_MG

        // Panoramic
        scaleSize(LayoutKey.PANORAMIC_CLOSE_SIZE); // PANORAMIC_CLOSE_SIZE
        // The action button sizes are scaled like the rest, starting from the per-ratio values
        // written in initSizes, while PANORAMIC_CLOSE_SIZE just above starts from 110 on every
        // ratio.
        scaleSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH);
        scaleSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT);
    }

    /**
     * Recomputes every size for a display of the given density and pixel size. It is public and
     * can be called again, and each call fully replaces the previous table. The steps must run in
     * this order: sort the sides, detect the ratio class from them, choose scale for that class,
     * then run initSizes and scaleSizes, so that aspectRatio and scale are already in place for
     * both.
     */
    public void setScreenMetrics(float density, int width, int height) {
        // Stored for the inherited helpers; nothing in this class reads density directly.
        this.density = density;

        // Width and height go in as given and are swapped below when needed, so portrait 1080 by
        // 1920 and landscape 1920 by 1080 both end with longSide 1920 and shortSide 1080. Equal
        // sides are left as they are.
        this.longSide = width;

        this.shortSide = height;

        // Always keep the longer side as the layout width
        if (this.longSide < this.shortSide) {
            this.shortSide = width;
            this.longSide = height;
        }

        // Fetched again on every call and kept in deviceKey; this class does not read it itself.
        this.deviceKey = DeviceInfo2.getDeviceKey();

        // Classifies the sorted sides into the aspectRatio field, which both the scale choice
        // below and the branches in initSizes read.
        detectAspectRatio(this.longSide, this.shortSide);

        // Each divisor equals SCREEN_WIDTH in the matching table of initSizes, so scale is the
        // real long side over that table's reference width: for example, a 1920 by 1080 screen
        // classed RATIO_178 gets 1920 / 1280 = 1.5. The float literals are widened, so the
        // division is done in double.
        if (aspectRatio == AspectRatio.RATIO_178) {
            scale = (double)longSide / 1280.0f;
        }

        else if (aspectRatio == AspectRatio.RATIO_167) {
            // For example, a 2004 by 1200 screen classed RATIO_167 gets 2004 / 1202 ≈ 1.667.
            scale = (double)longSide / 1202.0f;
        }

        else if (aspectRatio == AspectRatio.RATIO_16) {
            // For example, a 1920 by 1200 screen classed RATIO_16 gets 1920 / 1152 ≈ 1.667.
            scale = (double)longSide / 1152.0f;
        }

        else {
            // Any class other than the three above, RATIO_15 included, divides by 1080, the width
            // of the RATIO_15 table; for example, a 2160 by 1440 screen gets 2160 / 1080 = 2.0.
            scale = (double)longSide / 1080.0f;
        }

        // Must come before scaleSizes. It resets every slot to the literal table for the detected
        // ratio, and scaleSizes then passes those values through the scaling helpers.
        this.initSizes();
        // After this, the screen entries hold the real sides and every other slot has gone through
        // scaleSizeAt or scaleFontSizeAt.
        this.scaleSizes();
    }

    /**
     * Public read of one finished size. An instance from getInstance has always been through
     * setScreenMetrics, so this never returns the constructor's zeros.
     */
    public int getSize(ScreenLayout.LayoutKey key) {
        return this.readSize(key);
    }

    /**
     * Direct lookup by ordinal; a null key throws NullPointerException from key.ordinal().
     */
    private int readSize(ScreenLayout.LayoutKey key) {
        return this.sizes[key.ordinal()];
    }

    /**
     * Overwrites the slot and keeps only the last value written; this is how the ratio branches in
     * initSizes replace the base values.
     */
    private void putSize(ScreenLayout.LayoutKey key, int value) {
        this.sizes[key.ordinal()] = value;
    }

    /**
     * Delegates to the inherited scaleSizeAt using the same ordinal index as putSize and readSize,
     * so both address the same slot.
     */
    private void scaleSize(ScreenLayout.LayoutKey key) {
        this.scaleSizeAt(key.ordinal());
    }

    /**
     * Same ordinal delegation as scaleSize, but to the inherited scaleFontSizeAt, which scaleSizes
     * uses only for the text-size keys.
     */
    private void scaleFontSize(ScreenLayout.LayoutKey key) {
        this.scaleFontSizeAt(key.ordinal());
    }
}
