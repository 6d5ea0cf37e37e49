/*
 * Two consecutive banner-load codes, 17683 and 17684, plus the extra key for a shortcut launch.
 */
package com.melmemex.config;

/**
 * 首页相关常量
 */
public class MainConstant {
    public static final int SP_LOAD_TOP_BANNER_FAIL = 17683;//0x4513
    public static final int SP_LOAD_TOP_BANNER = 17684;//0x4514
    
    public static final String SHORT_CUT_EXTRA = "short_cut";
}
