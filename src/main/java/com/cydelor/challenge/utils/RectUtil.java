/*
 * Trims equal margins from two opposite sides of a rectangle so it matches a target aspect ratio,
 * either shrinking a given rect in place or filling an output rect from source and target sizes;
 * zero or null input leaves the rect unchanged.
 */
package com.cydelor.challenge.utils;

import android.graphics.Rect;
import android.util.Log;

public class RectUtil {
    private static final String TAG = "RectUtil";

    public static void tranformToAspectRect(Rect rect,float ratio){
        Log.v(TAG, "1.tranformToAspectRect:"+rect+" aspect:"+ratio);
        if(rect==null || rect.width()==0 || rect.height()==0 || ratio==0){
            return;
        }

        // The rect is too tall for the ratio, so top and bottom are trimmed; for example, a
        // 100x200 rect at ratio 1 gives h=50, so the rect spans rows 50 to 150.
        if(rect.width() < rect.height()*ratio){
            int h = (int)((rect.height()-rect.width()/ratio)/2);
            rect.top += h;
            rect.bottom -= h;
        }else{
            int w = (int)((rect.width()-rect.height()*ratio)/2);
            rect.left += w;
            rect.right -= w;
        }
        Log.v(TAG, "2.tranformToAspectRect:"+rect);
    }

    /*
     * 将目标图像跟原图片区域距离，得到一个最终裁剪区域
     * fCropRect 原图上最终裁剪区域
     * srcW 原图宽度
     * srcH 原图高度
     * dstW 目标图像宽度
     * dstH 目标图像高度
     */
    public static void tranformToCenterCropRect(int srcW, int srcH, float dstW, float dstH, Rect fCropRect) {
        if (srcW == 0 || srcH == 0 || dstW == 0.0f || dstH == 0.0f || fCropRect == null) {
        } else if (srcW*dstH < srcH*dstW) {
            fCropRect.left = 0;
            fCropRect.top = (int) ((srcH-srcW*dstH/dstW)/2.0f);
            fCropRect.right = srcW;
            fCropRect.bottom = srcH-fCropRect.top;
        } else {
            fCropRect.left = (int) ((srcW-srcH*dstW/dstH)/2.0f);
            fCropRect.top = 0;
            fCropRect.right = srcW - fCropRect.left;
            fCropRect.bottom = srcH;
        }

        Log.v(TAG, String.format("tranformToCenterCropRect srcW:%d srcH:%d dstW:%f dstH:%f Rect:%s",
            srcW, srcH, dstW, dstH, fCropRect));
    }
}
