/*
 * Converts density-independent pixels to screen pixels.
 */
package com.cydelor.ad.utils;

import android.content.Context;

public class DensityUtil {

    /** dp to whole pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10dp at density 2.625 is 26.25,
        // plus 0.5 gives 26.75, so the result is 26.
        return (int) (dpValue * scale + 0.5f);
    }
}
