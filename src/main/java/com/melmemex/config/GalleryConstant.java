/*
 * Gallery request codes and a string key. REQUEST_GALLERY is hex 0x101 (257), so it differs from
 * REQUEST_CODE_EDITOR's decimal 101.
 */
package com.melmemex.config;

public class GalleryConstant {

    public static final int REQUEST_CAMERA = 0x102;
    public static final int REQUEST_GALLERY = 0x101;
    public static final int REQUEST_CODE_EDITOR = 101;
    public static final String KEY_SHOW_AD = "gallery_key_show_ad";
}
