/*
 * Names of the asset slots an ad may fill. AssetMap looks each one up by its constant name, which
 * matches the upper-cased keys it stores.
 */
package com.elderix.sdk.model.ad;

public enum AssetSlot {
    INFO,

    APP_NAME,
    APP_DESCRIPTION,
    TAG,
    TITLE1,
    DESC1,
    TITLE2,
    DESC2,
    TITLE3,
    DESC3,
    TITLE4,
    DESC4,
    CALL_TO_ACTION,

    IMAGE1,
    IMAGE2,
    IMAGE3,
    IMAGE4,
    IMAGE5,
    IMAGE6,
    IMAGE7,
    IMAGE8,
    BRANDCARD,
    ACTION_BUTTON,

    ENDCARD1,
    ENDCARD2,
    ENDCARD3,
    COVER,

    ICON,
    ICON1,
    ICON2,
    ICON3,
    ICON4,
    MAIN_IMAGE,

    CUSTOMCARD,

    VPAID,
    AD_PARAM,

    VIDEO;
}
