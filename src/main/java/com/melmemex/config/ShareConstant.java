/*
 * Integer codes and Intent extra keys for entering and leaving the share screen. Return types tell
 * the caller where to go next, FROM_ values say which screen opened sharing, and TO_ values pick a
 * destination. EventActivity reads KEY_RETURN_TYPE from results and forwards
 * RETURN_TYPE_OPEN_COLLAGE and RETURN_TYPE_NEW_FILTER_SHOP upward.
 */
package com.melmemex.config;

public class ShareConstant {
    /**
     * 返回类型
     */
    public static final int RETURN_TYPE_NONE = 0;
    /**
     * Return types run from 0 to 6 and then 8; no constant uses 7.
     */
    public static final int RETURN_TYPE_HOME = 1;

    // 拍照分享并进执行
    public static final int RETURN_TYPE_CAMERA = 2;

    // 跳转到贴纸编辑界面
    public static final int RETURN_TYPE_OPEN_STICKER = 3;

    // 拼图分享跳转到拼图
    public static final int RETURN_TYPE_OPEN_COLLAGE = 4;

    // 拍照分享点击滤镜，跳转到滤镜商店
    public static final int RETURN_TYPE_NEW_FILTER_SHOP = 5;

    // 跳转到拼图
    public static final int RETURN_TYPE_COLLAGE = 6;
    
    // 需要跳转到第一个界面
    public static final int RETURN_TYPE_FIRST = 8;

    /**
     * Extra key under which the return-type values above travel in activity results.
     */
    public static final String KEY_RETURN_TYPE = "shareActivityReturnType";

    public static final String KEY_CALL_ACTIVITY = "shareActivityCallFrom";

    public static final String KEY_JUMP_TO_STICKER = "shareActivityJumpToSticker";

    // 分享新功能填点，需要知道从哪个activity进入的
    public static final String KEY_FROM_ACTIVITY = "share_from_activity";

    // 调用分享的Activity类型
    public static final int FROM_EDITOR_ACTIVITY = 0;
    /**
     * Caller types are consecutive, from EDITOR at 0 through MAKEUP at 6.
     */
    public static final int FROM_CAMERA_ACTIVITY = 1;
    public static final int FROM_GALLERY_ACTIVITY = 2;
    public static final int FROM_COLLAGE_ACTIVITY = 3;
    public static final int FROM_BROWSE_ACTIVITY = 4;
    public static final int FROM_BROWSEIMAGE_ACTIVITY = 5;
    public static final int FROM_MAKEUP_ACTIVITY = 6;

    /**
     * String keys naming each calling screen, alongside the FROM_ integer codes.
     */
    public static final String KEY_CAMERA_ACTIVITY = "cameratoshare";

    public static final String KEY_GALLERY_ACTIVITY = "shareActivityCallFromGallery";

    public static final String KEY_COLLAGE_ACTIVITY = "shareActivityCallFromCollage";

    public static final String KEY_BROWSE_ACTIVITY = "shareActivityCallFromBrowse";
    public static final String KEY_BROWSEIMAGE_ACTIVITY = "shareActivityCallFromBrowseimage";
    /**
     * 主界面跳转到分享界面的TO选项
     **/
    public static final int TO_EMPTY_TYPE = -1;
    /**
     * Destination values run from 12 to 18; TO_EMPTY_TYPE is -1, outside that range.
     */
    public static final int TO_EDITORACTIVITY = 12;
    public static final int TO_GALLERACTIVITY = 13;
    public static final int TO_COLLAGEACTIVITY = 14;
    public static final int TO_MAIN = 15;
    public static final int TO_EVENTACTIVITY = 16;
    public static final int TO_MAKEUP = 17;
    public static final int TO_BEAUTYCONTEST_POST = 18;

    public static final String KEY_SHARE_IMAGE_PATH = "shareImagePath";
    /**
     * Request codes 11, 233 and 4931 are separate values; SHARE_ITEM_COUNT is 0.
     */
    public final static int REQUEST_GALLER = 11;
    public final static int REQUEST_CODE = 233;
    public final static int NEW_FUNC_REQUEST_CODE = 4931;
    public static final int SHARE_ITEM_COUNT = 0;
    public static final int START_EDITORACTIVITY = 23;
}
