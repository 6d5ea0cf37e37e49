/*
 * Reads the blur, colour and edit frame lists from FrameFactory and checks a few of their
 * properties. It then runs FrameEngine on a 40 by 30 bitmap, first with the blur frame and then
 * with an edit frame. The engine keeps its orientation between process calls, so the edit frame's
 * effect is read after each call.
 */
package com.melmemex.frame;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.melmemex.gles.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A frame is chosen and applied to a photo. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void aFrameIsChosenAndApplied() {
        Context context = RuntimeEnvironment.getApplication();
        List<Frame> frames = FrameFactory.createBlurFrameList(context);
        assertEquals(5, frames.size());
        Frame blur = frames.get(0);
        assertEquals("blur", blur.getName());
        assertEquals(6, blur.getLoopNum());
        assertEquals(1, frames.get(1).getParamsCount());
        // Colour frames are named by their hex colour string.
        Frame white = FrameFactory.createColorFrameList(context).get(0);
        assertEquals("#ffffff", white.getName());
        assertEquals(1, white.getParamsCount());

        FrameEngine engine = new FrameEngine(context);
        engine.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        engine.setFrame(blur);
        Texture out = engine.process();
        // the photo is put on a square background as large as its long side
        assertEquals(40, out.getWidth());
        // 40 is the long side of the 40 by 30 input.
        assertEquals(40, out.getHeight());

        // the edit frames turn the picture a quarter at each use
        List<Frame> edits = FrameFactory.createEditFrameList(context);
        engine.setFrame(edits.get(1));
        engine.process();
        // Each process call with edit frame 1 moves the orientation on by one, from 0 to 1 and
        // then from 1 to 2.
        assertEquals(1, engine.getOrientation());
        engine.process();
        assertEquals(2, engine.getOrientation());
        // recycle frees the engine's textures once the checks are done.
        engine.recycle();
    }
}
