/*
 * Parses one face part description from JSON into public fields; if the text is not valid JSON,
 * the stack trace is printed and an object with default fields is still returned.
 */
package com.cydelor.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One face part of a makeup material pack ("FacePart" / "NoFilterPart" entries of
 * material_pack.json): which part it paints, its material image and how strongly it is blended.
 * The native engine reads these fields.
 */
public class FaceEle {
    public int makeUpType;
    public String scImg;
    public int blendMode;
    /**
     * Fully opaque when the JSON gives no Alpha.
     */
    public float alpha = 1.0f;

    public static FaceEle createByJson(String json, float degree) {
        FaceEle ele = new FaceEle();
        try {
            JSONObject obj = new JSONObject(json);
            ele.makeUpType = obj.optInt("Type");
            ele.scImg = obj.optString("ScImg");
            ele.blendMode = obj.optInt("BlendMode");
            // degree scales the material's own Alpha; e.g. Alpha 0.8 with degree 0.5 gives 0.4,
            // and a missing Alpha with degree 0.5 gives 0.5.
            ele.alpha = (float) obj.optDouble("Alpha", 1.0) * degree;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ele;
    }
}
