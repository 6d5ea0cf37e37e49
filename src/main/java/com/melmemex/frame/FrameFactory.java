/*
 * Builds the preset frames and caches each in a static list: blur-style frames from asset JSON
 * directories, solid-colour frames from an inline shader with an rgbColor uniform, one grey empty
 * frame, and edit frames for crop, rotate and flips. A list is created on the first call and then
 * returned as the same instance, so the Context from that call is kept. A list that a caller has
 * emptied is rebuilt on the next call.
 */
package com.melmemex.frame;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameFactory {

    private static List<Frame> mBlurFrameList;
    private static List<Frame> mColorFrameList;
    private static List<Frame> mEditFrameList;
    private static Frame mEmptyFrame = null;
    /**
     * Each entry becomes one colour frame, in this order.
     */
    private static String[] mColorArray = {"#ffffff", "#000000", "#5eccff", "#3ed580", "#7d7d7d", "#ff6c8b", "#ffc601"};
    private static final String EMPTY_COLOR = "#e9e9e9";

    public static List<Frame> createBlurFrameList(Context context) {
        if (mBlurFrameList == null || mBlurFrameList.size() == 0) {
            mBlurFrameList = new ArrayList<Frame>();
            Frame frame = new Frame(context, "frame/blur");
            frame.setLoopNum(6);
            mBlurFrameList.add(frame);
            // 水波纹
            Frame frame2 = new Frame(context, "frame/wave");
            mBlurFrameList.add(frame2);
            // 方格
            Frame frame3 = new Frame(context, "frame/grid");
            mBlurFrameList.add(frame3);
            // 圆点
            Frame frame4 = new Frame(context, "frame/dot");
            mBlurFrameList.add(frame4);
            // 毛玻璃
            Frame frame5 = new Frame(context, "frame/glass");
            mBlurFrameList.add(frame5);
        }
        return mBlurFrameList;
    }

    public static Frame createEmptyFrame(Context context) {
        if (mEmptyFrame == null) {
            // Cached on its own, separately from the colour list, but built with the same shaders
            // and filled with EMPTY_COLOR.
            mEmptyFrame = new Frame(context,
                    "attribute vec4 aPosition;"
                    + "attribute vec2 aTextureCoord;" 
                    + "varying vec2 vTextureCoord;"
                    + "void main() {" 
                    + "    gl_Position = aPosition;" 
                    + "    vTextureCoord = aTextureCoord;"
                    + "}", 
                    "precision mediump float; \n" 
                    + "varying highp vec2 vTextureCoord; \n"
                    + "uniform vec3 rgbColor; \n"
                    + "void main() { \n" 
                    + "    gl_FragColor = vec4(rgbColor, 1); \n" 
                    + "}",
                    createColorParam(EMPTY_COLOR));
            mEmptyFrame.setName(EMPTY_COLOR, "ColorFrame");
        }
        return mEmptyFrame;
    }

    public static List<Frame> createColorFrameList(Context context) {
        if (mColorFrameList == null || mColorFrameList.size() == 0) {
            mColorFrameList = new ArrayList<Frame>();
            for (String color : mColorArray) {
                Frame frame = new Frame(context,
                        "attribute vec4 aPosition;"
                        + "attribute vec2 aTextureCoord;" 
                        + "varying vec2 vTextureCoord;"
                        + "void main() {" 
                        + "    gl_Position = aPosition;" 
                        + "    vTextureCoord = aTextureCoord;"
                        + "}", 
                        "precision mediump float; \n" 
                        + "varying highp vec2 vTextureCoord; \n"
                        + "uniform vec3 rgbColor; \n"
                        + "void main() { \n" 
                        + "    gl_FragColor = vec4(rgbColor, 1); \n" 
                        + "}",
                        createColorParam(color));
                frame.setName(color, "ColorFrame");
                mColorFrameList.add(frame);
            }
        }
        return mColorFrameList;
    }

    private static JSONArray createColorParam(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. Channels
        // are divided by 256, so #ffffff maps to about 0.996 on each channel.
        int v = Color.parseColor(color);
        JSONArray paramArray = new JSONArray();
        try {
            paramArray.put(1.0f * Color.red(v) / 256);
            paramArray.put(1.0f * Color.green(v) / 256);
            paramArray.put(1.0f * Color.blue(v) / 256);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Produces [{"type":"vec3","name":"rgbColor","value":[r,g,b]}], matching the rgbColor
        // uniform in the colour fragment shader.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type", "vec3");
            jsonParams.put("name", "rgbColor");
            jsonParams.put("value", paramArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray resultArray = new JSONArray();
        resultArray.put(jsonParams);
        return resultArray;
    }

    public static List<Frame> createEditFrameList(Context context) {
        if (mEditFrameList == null || mEditFrameList.size() == 0) {
            mEditFrameList = new ArrayList<Frame>();
            // crop编辑框
            Frame frame0 = new Frame(context, "frame/front");
            frame0.setScaleType(Frame.SCALE_CENTER_CROP);
            frame0.setAsOnlyForCrop();
            mEditFrameList.add(frame0);
            EditFrame frame = new EditFrame(context,
                    "frame/front");
            // 旋转
            frame.setFrontOperate(new EditFrame.FrontOperate() {
                @Override
                public int orientationOperate(int orientation) {
                    // Advances the low-nibble step modulo 4 and keeps bits 16 and 32. For example,
                    // 19, which is step 3 with flag 16, becomes 16: step 0 with flag 16.
                    return ((orientation & 0xf) + 1) % 4 + (orientation & 16) / 16 * 16 + (orientation & 32) / 32 * 32;
                }
            });
            mEditFrameList.add(frame);
            EditFrame frame1 = new EditFrame(context,
                    "frame/front");
            // 水平翻转
            frame1.setFrontOperate(new EditFrame.FrontOperate() {
                @Override
                public int orientationOperate(int orientation) {
                    // Toggles bit 16 on even steps and bit 32 on odd steps. So 0 becomes 16, and 1
                    // becomes 33.
                    return orientation ^ (((orientation & 0xf) % 2 == 0) ? 16 : 32);
                }
            });
            mEditFrameList.add(frame1);
            EditFrame frame2 = new EditFrame(context,
                    "frame/front");
            // 垂直翻转
            frame2.setFrontOperate(new EditFrame.FrontOperate() {
                @Override
                public int orientationOperate(int orientation) {
                    // Mirror of the horizontal case: even steps toggle bit 32 and odd steps toggle
                    // bit 16, so 0 becomes 32 and 1 becomes 17.
                    return orientation ^ (((orientation & 0xf) % 2 == 0) ? 32 : 16);
                }
            });
            mEditFrameList.add(frame2);
        }
        return mEditFrameList;
    }
}
