/*
 * Describes one frame effect. The shader sources come either inline, with an optional JSON array
 * of uniform parameters, or from a JSON directory that the base template reads. It also holds a
 * loop count, a scale type and a crop-only flag, which FrameEngine.setFrame reads when it chooses
 * and rebuilds its programs.
 */
package com.melmemex.frame;

import android.content.Context;

import com.melmemex.template.GlBaseTempLate;

import org.json.JSONArray;

/**
 * 前景背景
 */
public class Frame extends GlBaseTempLate {

    public static final String SCALE_X_TURN = "front_x_turn"; // x轴反向
    public static final String SCALE_Y_TURN = "front_y_turn"; // y轴反向
    public static final String SCALE_ROTATE = "front_rotate"; // 旋转
    public static final String SCALE_FIT_CENTER = "fit_center"; // 适应中心
    public static final String SCALE_CENTER_CROP = "center_crop"; // 允许裁剪
    /**
     * Defaults to 1; FrameFactory sets 6 on the blur frame.
     */
    private int mLoopNum = 1; // 特效通过效果Loop次数
    private String mScaleType = SCALE_FIT_CENTER; // 缩放类型
    private boolean isOnlyForCrop = false; // 是否只用于裁剪操作，特殊用处

    public Frame(Context context, String vertexShader, String fragmentShader) {
        // A null directory is passed, and the shader fields are then assigned directly.
        super(context, null);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public Frame(Context context, String vertexShader, String fragmentShader, JSONArray paramArray) {
        super(context, null);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Expected shape is an array of {type, name, value} objects, as built by
        // FrameFactory.createColorParam.
        params = paramArray;
    }

    public Frame(Context context, String jsonDir) {
        super(context, jsonDir);
    }

    @Override
    public String getName() {
        // Falls back to the base name when no name has been set on this frame.
        return name != null ? name : super.getName();
    }

    public int getLoopNum() {
        return mLoopNum;
    }

    public void setLoopNum(int loopNum) {
        this.mLoopNum = loopNum;
    }

    public void setScaleType(String type) {
        this.mScaleType = type;
    }

    public String getScaleType() {
        return mScaleType;
    }

    /**
     * When set, FrameEngine.setFrame copies only this frame's scale type and keeps its current
     * frame and programs.
     */
    public void setAsOnlyForCrop() {
        this.isOnlyForCrop = true;
    }

    public void clearOnlyForCrop() {
        this.isOnlyForCrop = false;
    }

    public boolean isOnlyForCrop() {
        return isOnlyForCrop;
    }

}
