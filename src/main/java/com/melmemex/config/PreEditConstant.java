/*
 * Request codes and Intent extra keys shared between the camera and its pre-edit screen. Senders
 * and readers must use these exact strings for values to round-trip.
 */
package com.melmemex.config;

/**
 * 相机预编辑界面相关常量
 */
public class PreEditConstant {
	
    /**
     * REQUEST_CODE_SHARE and REQUEST_CODE_EDIT are 0 and 1, distinct from the filter-manage code
     * 111.
     */
    public static final int REQUEST_CODE_SHARE = 0;
	public static final int REQUEST_CODE_FILTER_MANAGE = 111;
	public static final int REQUEST_CODE_EDIT = 1;

    /**
     * Extra key for the start mode; CALLER_PREDITOR_ACTIVITY (2) is declared beside it as a caller
     * value.
     */
    public final static String INTENT_EXTRA_START_MODE = "camera_start_from_what_intent";
    public final static int CALLER_PREDITOR_ACTIVITY = 2;
	public static final String INTENT_EXTRA_SETTING_OPENEFFECT = "settingact_openeffect";
    
    /**
     * Keys under which camera and effect state are put into the Intent.
     */
    public static final String INTENT_EXTRA_TOP_OFFSET = "height_top_offset";
    public static final String INTENT_EXTRA_CAMID = "cameraId";
    public static final String INTENT_EXTRA_MIRROR = "mirror";
    public static final String INTENT_EXTRA_ASPECT = "aspect";
    public static final String INTENT_EXTRA_DEVROTATE = "deviceRotation";
    public static final String INTENT_EXTRA_FACERECT = "faceRect";
    public static final String INTENT_EXTRA_BRIGHTNESS = "brightness";
    public static final String INTENT_EXTRA_BEAUTY = "beauty";
    public static final String INTENT_EXTRA_FILTER_DEGREE = "filterDegree";
    public static final String INTENT_EXTRA_FILTER = "filter";
    public static final String INTENT_EXTRA_PARTICLES = "particles";
    public static final String INTENT_EXTRA_VIGNETTE = "vignette";
    public static final String INTENT_EXTRA_BLUR = "blur";
    public static final String INTENT_EXTRA_STRENGTH = "strength";
}
