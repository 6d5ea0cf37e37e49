/*
 * Builds the single shared list of watermarks offered to the user. Two parallel arrays pair each
 * image resource with its thumbnail at the same index, and per-image left and scale overrides from
 * maps keyed by image resource id are applied on top of the builder defaults. The list is filled
 * on the first call to createWatermarkList and the same instance is returned on later calls.
 */
package com.cydelor.watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkFactory {
    /**
     * Array order is the order of items in the list; resThumbIdArray must keep the same length and
     * order, since entry i of both arrays forms one watermark.
     */
    private static int[] resIdArray = new int[] {
            R.drawable.water_editor,
            R.mipmap.wartermark_01,
            R.mipmap.wartermark_16,
            R.mipmap.wartermark_12,
            R.mipmap.wartermark_14,
            R.mipmap.wartermark_13,
            R.mipmap.wartermark_15,
            R.mipmap.wartermark_06,
            R.mipmap.wartermark_02,
            R.mipmap.wartermark_03,
            R.mipmap.wartermark_08,
            R.mipmap.wartermark_11};


    private static int[] resThumbIdArray = new int[] {
            R.drawable.water_editor,
            R.mipmap.markthumb_01,
            R.mipmap.markthumb_16,
            R.mipmap.markthumb_12,
            R.mipmap.markthumb_14,
            R.mipmap.markthumb_13,
            R.mipmap.markthumb_15,
            R.mipmap.markthumb_06,
            R.mipmap.markthumb_02,
            R.mipmap.markthumb_03,
            R.mipmap.markthumb_08,
            R.mipmap.markthumb_11};

    /**
     * Empty until the first createWatermarkList call; being non-empty afterwards is what marks the
     * cache as built.
     */
    private static List<Watermark> mWatermarkList = new ArrayList<>();

    private static Map<Integer, Integer> mLeftMap = new HashMap<>();
    private static Map<Integer, Integer> mBottomMap = new HashMap<>();
    private static Map<Integer, Float> mScaleMap = new HashMap<>();

    /**
     * 创建水印列表
     *
     * @return
     */
    public static List<Watermark> createWatermarkList() {
        // A non-empty list means the maps and list are already built, so initParamMap and the loop
        // are skipped and the same list instance is handed out.
        if(mWatermarkList.size() != 0) {
            return mWatermarkList;
        }
        initParamMap();
        for(int i = 0; i < resIdArray.length; i++) {
            Watermark.Builder builder = new Watermark.Builder(resIdArray[i], resThumbIdArray[i]);
            // Each override applies only when the image id has a map entry; e.g. wartermark_03
            // gets left 25 and scale 25 but keeps bottom 20, while wartermark_01 keeps all three
            // defaults.
            if (mLeftMap.get(resIdArray[i]) != null) {
                builder.left(mLeftMap.get(resIdArray[i]));
            }
            if(mBottomMap.get(resIdArray[i]) != null) {
                builder.bottom(mBottomMap.get(resIdArray[i]));
            }
            if(mScaleMap.get(resIdArray[i]) != null) {
                builder.scale(mScaleMap.get(resIdArray[i]));
            }
            mWatermarkList.add(builder.build());
        }
        return mWatermarkList;
    }

    /**
     * Nothing is put into mBottomMap here, so watermarks built from these maps keep the builder's
     * bottom of 20.
     */
    private static void initParamMap() {
        mLeftMap.put(R.mipmap.wartermark_02, 3);
        mLeftMap.put(R.mipmap.wartermark_03, 25);
        mLeftMap.put(R.mipmap.wartermark_06, 8);
        mLeftMap.put(R.mipmap.wartermark_08, 20);
        mLeftMap.put(R.mipmap.wartermark_11, 25);
        mLeftMap.put(R.mipmap.wartermark_12, 25);
        mLeftMap.put(R.mipmap.wartermark_13, 25);
        mLeftMap.put(R.mipmap.wartermark_14, 25);
        mLeftMap.put(R.mipmap.wartermark_15, 25);
        mLeftMap.put(R.mipmap.wartermark_16, 25);

        mScaleMap.put(R.mipmap.wartermark_03, 25f);
        mScaleMap.put(R.mipmap.wartermark_06, 20f);
        mScaleMap.put(R.mipmap.wartermark_08, 25f);
        mScaleMap.put(R.mipmap.wartermark_11, 25f);
        mScaleMap.put(R.mipmap.wartermark_12, 25f);
        mScaleMap.put(R.mipmap.wartermark_14, 22f);
        mScaleMap.put(R.mipmap.wartermark_16, 25f);
    }

}
