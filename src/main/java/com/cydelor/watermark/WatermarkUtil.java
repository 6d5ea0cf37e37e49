package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 水印相关计算工具
 */
public class WatermarkUtil {
    public static String SP_NAME = "config_pref";
    public static String KEY_WATERMARK_THUMB1 = "key_watermark_new_thumb1";
    public static String KEY_WATERMARK_THUMB2 = "key_watermark_new_thumb2";
    public static String KEY_WATERMARK_THUMB3 = "key_watermark_new_thumb3";
    public static String KEY_WATERMARK_THUMB4 = "key_watermark_new_thumb4";
    public static String KEY_WATERMARK_THUMB5 = "key_watermark_new_thumb5";

    /**
     * 获取某水印在某长宽比图片左下角的位置
     *
     * @param res
     * @param watermark
     * @param imageSize 原图长宽
     * @param validSize 有效区域 (比如滤镜在不同比例下, 有效显示区域不同)
     * @return Rect 水印位置区域
     */
    public static Rect getFilterWatermarkPosition(Resources res, Watermark watermark, Rect imageSize, Rect validSize) {
        //图片经过缩放剪切后有效区域长宽, 比如滤镜在不同比例下, 有效显示区域不同
        int validH = imageSize.height();
        int validW = imageSize.width();
        //估算水印高度
        int watermarkH = (int) ((validW * 2 + validH) / watermark.mScale);
        //等比缩放对应水印宽度
        int watermarkW = watermark.getWidth(res) * watermarkH / watermark.getHeight(res);
        //根据水印设置位置往屏幕内位移
        int right = (int) (watermark.mLeft * (1.0f * watermarkW / watermark.getWidth(res)));
        int bottom = (int) (watermark.mBottom * (1.0f * watermarkW / watermark.getWidth(res)));

        //左上右下
        return new Rect(validSize.left + right, imageSize.bottom - watermarkH - bottom,
                validSize.left + right + watermarkW, imageSize.bottom - bottom);
    }

    /**
     * 获取滤镜image item 视频里面的水印矩阵
     *
     * @param res
     * @param watermark
     * @param imageSize 一个item的长宽
     * @return 水印矩阵
     */
    public static Matrix getFilterWatermarkMatrix(Resources res, Watermark watermark, Rect imageSize) {
        Matrix matrix = new Matrix();
        //水印控件位置
        Rect watermarkPos = getFilterWatermarkPosition(res, watermark, imageSize, imageSize);
        //矩阵缩放,恢复到1的比例上
        matrix.postScale(1.0f * imageSize.width() / watermarkPos.width(),
                1.0f * imageSize.height() / watermarkPos.height());
        //矩阵位移
        matrix.postTranslate((-watermarkPos.left * 1.0f / watermarkPos.width()),
                (-watermarkPos.top * 1.0f / watermarkPos.height()));
        return matrix;
    }

    /**
     * 获取在照片墙长宽比下， 水印的显示位置
     *
     * @param length     图片高度（px）
     * @param ratio      w / h
     * @param watermark  水印
     * @param res
     * @return 水印矩形
     */
    public static RectF getCollageWatermarkPosition(int length, float ratio, Watermark watermark, Resources res) {
        int w = (int) (length * ratio);
        int h = length;
        int rw = watermark.getWidth(res);
        int rh = watermark.getHeight(res);
        //换算高度,调整系数,照片墙水印偏小
        int wh = (int) ((w * 2 + h) / (watermark.mScale * 1.3f));
        int ww = rw * wh / rh;

        //边缘距离
        int gap = (ww + wh) / 10;
        return new RectF(w - ww - gap, h - wh - gap, w - ww - gap + ww, h - wh - gap + wh);
    }

    /**
     * 获取在照片墙长宽比下，水印在模板视图中的显示位置
     *
     * @param length  图片高度（px）
     * @param ratio   w / h
     * @param res
     * @return 水印矩形
     */
    public static RectF getCollageWatermarkPositionForModeView(int length, float ratio, Watermark watermark,
                                                               Resources res, RectF size) {
        //图片实际宽/高
        int rw = watermark.getWidth(res);
        int rh = watermark.getHeight(res);
        //caculate photo size in new ratio
        int w, h;
        // Fits the requested ratio inside size: landscape fills width, portrait fills height.
        if (ratio >= 1) {
            w = (int) size.width();
            h = (int) (w / ratio);
        } else {
            h = (int) size.height();
            w = (int) (h * ratio);
        }

        //换算高度, 调整系数, 照片墙水印偏小
        int wh = (int) ((w * 2 + h) / (watermark.mScale * 1.3f));
        int ww = rw * wh / rh;

        //水印距离边缘的距离
        int gap = (ww + wh) / 10;
        if (ratio >= 1) {
            //空白分离
            int gapH = (int) ((h + size.height()) / 2f - wh - gap + size.top);
            return new RectF(w - ww - gap, gapH, w - ww - gap + ww, gapH + wh);
        }

        //空白分割
        int gapW = (int) ((w + size.width()) / 2f - ww - gap);
        int gapH = (int) (h - wh - gap + size.top);
        return new RectF(gapW, gapH, gapW + ww, gapH + wh);
    }

}
