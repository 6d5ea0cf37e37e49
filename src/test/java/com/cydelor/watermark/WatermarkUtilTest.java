/*
 * Places the third watermark from WatermarkFactory on a 1000 by 1500 photo and checks the
 * rectangle WatermarkUtil computes. The margins are scaled by the ratio of the drawn width to the
 * art's own width.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The watermark that the setting picks goes into the lower left corner of the saved photo, its
 * height (2w + h) / scale and its width kept to the art's proportions.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkUtilTest {

    @Test
    public void theChosenWatermarkSitsInTheLowerLeftCorner() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // setting 2 is the third art; its scale is 25 and it keeps 25 px from the left
        Watermark watermark = WatermarkFactory.createWatermarkList().get(2);
        Rect photo = new Rect(0, 0, 1000, 1500);

        // The photo rectangle is passed for both rectangle arguments.
        Rect rect = WatermarkUtil.getFilterWatermarkPosition(res, watermark, photo, photo);

        // 140 = (2 * 1000 + 1500) / 25 = 3500 / 25.
        assertEquals(140, rect.height());
        assertEquals(140 * watermark.getWidth(res) / watermark.getHeight(res), rect.width());
        int left = (int) (25 * (1.0f * rect.width() / watermark.getWidth(res)));
        // The bottom margin of 20 art pixels is scaled the same way as the left margin of 25.
        int bottom = (int) (20 * (1.0f * rect.width() / watermark.getWidth(res)));
        assertEquals(left, rect.left);
        assertEquals(1500 - bottom, rect.bottom);
    }
}
