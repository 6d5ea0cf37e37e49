/*
 * Checks the image helpers on small bitmaps built in code. face() makes an 80×60 mutable image
 * with noisy skin on the left half and flat dark blue on the right. Each test runs one helper on
 * it and samples single pixels. BeautyUtil keeps state from beautifyBitmap that
 * beautifyGetFaceRect reads until beautifyUnInit clears it, so the face rect must be read before
 * the uninit call.
 */
package com.cam001.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.editor.util.BitmapBlurTool;
import com.cydelor.editor.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/** Blur, crop, rotate and beauty on a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapToolsTest {

    /**
     * Centre colour that face() varies around; the smoothed skin is compared against it.
     */
    private static final int SKIN = Color.rgb(224, 172, 140);

    /** Left half skin with a checker of +-20 noise, right half dark blue: a hard edge at x = 40. */
    private static Bitmap face() {
        int[] pixels = new int[80 * 60];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 80, y = i / 80;
            // The sign flips with the parity of x + y, so horizontal neighbours always get
            // opposite noise. For example, (10,10) gets +20 (green 192) and (11,10) gets -20
            // (green 152). Red only moves by n / 2, so it stays between 214 and 234.
            int n = ((x + y) % 2 == 0) ? 20 : -20;
            pixels[i] = x < 40 ? Color.rgb(224 + n / 2, 172 + n, 140 + n) : Color.rgb(20, 30, 90);
        }
        // createBitmap from a pixel array gives an immutable bitmap. The copy with true makes it
        // mutable, which the in-place beautify and the later setPixel need.
        return Bitmap.createBitmap(pixels, 80, 60, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Test
    public void beautySmoothsSkinKeepsEdgesAndFindsTheFace() {
        Bitmap bmp = face();
        BeautyUtil.beautifySetIsEditor(true);
        BeautyUtil.beautifyBitmap(bmp, 100);
        // noise on the skin is gone, the colour stays
        int a = bmp.getPixel(10, 10), b = bmp.getPixel(11, 10);
        // These neighbours start 40 apart in green, so a gap under 10 shows the checker noise was
        // averaged out.
        assertTrue(Math.abs(Color.green(a) - Color.green(b)) < 10);
        assertTrue(Math.abs(Color.red(a) - Color.red(SKIN)) < 8);
        // the dark side right of the edge is not mixed with skin
        assertTrue(Color.red(bmp.getPixel(41, 30)) < 50);
        assertEquals(Color.rgb(20, 30, 90), bmp.getPixel(60, 30));
        // The expected face rect is exactly the skin half: x from 0 to the edge at 40, over all 60
        // rows.
        assertEquals(new Rect(0, 0, 40, 60), BeautyUtil.beautifyGetFaceRect());
        BeautyUtil.beautifyUnInit();
        assertEquals(null, BeautyUtil.beautifyGetFaceRect());
    }

    @Test
    public void blurMixesNeighboursAndShrinksLargePhotos() {
        int[] stripes = new int[800 * 200];
        for (int i = 0; i < stripes.length; i++) {
            // Column index divided by 20 picks the stripe, so stripes are 20 pixels wide and
            // alternate white and black across the 800 columns.
            stripes[i] = ((i % 800) / 20) % 2 == 0 ? Color.WHITE : Color.BLACK;
        }
        Bitmap big = Bitmap.createBitmap(stripes, 800, 200, Bitmap.Config.ARGB_8888);
        Bitmap blurred = BitmapBlurTool.blur(RuntimeEnvironment.getApplication(), big);
        // The 800×200 input comes back halved in both sides as 400×100.
        assertEquals(400, blurred.getWidth());
        assertEquals(100, blurred.getHeight());
        // Halving turns 20-pixel stripes into 10-pixel ones, so x 10 sits on a white–black border.
        // A red value strictly between 60 and 200 means both sides were mixed rather than left at
        // 255 or 0.
        int edge = Color.red(blurred.getPixel(10, 50)); // the border of a white and a black stripe
        assertTrue("edge " + edge, edge > 60 && edge < 200);
    }

    @Test
    public void cropAndRotate() {
        Bitmap bmp = face();
        // The rect starts at x -10 yet the result is only 20 wide, so the part left of the bitmap
        // is dropped and only columns 0 to 20 remain.
        Bitmap editorCrop = ImageUtil.crop(bmp, new RectF(-10, 0, 20, 30));
        assertEquals(20, editorCrop.getWidth());
        // A rect wholly outside the 80×60 bitmap yields null, not an empty bitmap.
        assertNull(ImageUtil.crop(bmp, new RectF(100, 100, 120, 120)));
        // a quarter turn clockwise, then mirrored left to right: the top-left corner stays put
        bmp.setPixel(0, 0, Color.RED);
        // The quarter turn swaps the sides, so 80×60 becomes 60×80. The red pixel set just before
        // marks where the old corner ends up.
        Bitmap turned = ImageUtil.rotate(bmp, 90, true, false);
        assertEquals(60, turned.getWidth());
        assertEquals(80, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(0, 0));
    }
}
