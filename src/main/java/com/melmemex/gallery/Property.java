/*
 * Shared constants: option flags with distinct bits 1, 2 and 4 that ImagePicker maps Type onto,
 * the MetaData extra key, and view types.
 */
package com.melmemex.gallery;

public class Property {

    public static final int TYPE_GALLERY_OPTION_SINGLE = 0X1;
    public static final int TYPE_GALLERY_OPTION_MULTI = 0X2;
    public static final int TYPE_GALLERY_OPTION_MULTIBTM = 0X4;

    public static final String KEY_METADATA = "metadata";

    public static final int GALLERY_VIEW_TYPE_DATE = 0X1 ;
    public static final int GALLERY_VIEW_TYPE_PHOTOS = 0X02 ;
}
