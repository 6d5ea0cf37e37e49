package com.cydelor.shop.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the shop's views.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
