/*
 * Runs MakeUpEngine on a 160 by 200 bitmap filled with one colour, so any changed pixel is the
 * engine's work. Detection finds no face, so a default face from FacePointUtil is set instead, and
 * the template is drawn into a copy. Afterwards every part of the template is switched off through
 * the engine's history source, and a redraw leaves the photo unchanged.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.cydelor.face.FacePointUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Makeup through the engine: no face is found by itself, the user's face is set, the
 * shipped template is applied into the photo, and a switched-off part stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeUpEngineTest {

    @Test
    public void templateIsAppliedToTheMarkedFace() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFC8A890);
        MakeUpEngine engine = new MakeUpEngine(context);
        // initEngine must return non-zero for the bitmap, and detectFacePoint must return 0 on a
        // bitmap with no face in it.
        assertTrue(engine.initEngine(photo) != 0);
        assertEquals(0, engine.detectFacePoint(1));

        FaceInfo face = FacePointUtil.createDefaultFace(photo.getWidth(), photo.getHeight());
        engine.setFace(face);
        Point[] outline = engine.getOutline();
        assertNotNull(outline);
        // The default face yields 77 outline points.
        assertEquals(77, outline.length);

        // A mutable copy, because simpleEffect draws into the bitmap it is given while the
        // original must stay unchanged for later comparisons.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        engine.simpleEffect("simple_v2/pink", 0, 0, 1.0f, result);
        // The resource id is the last segment of the template path.
        assertEquals("pink", engine.mResourceId);
        int centre = result.getPixel(face.face.centerX(), face.face.centerY());
        assertNotEquals(0xFFC8A890, centre);
        // A corner pixel far from the face keeps the fill colour, so the effect stays near the
        // face.
        assertEquals(0xFFC8A890, result.getPixel(2, 2));

        // switching every part off leaves the photo as it was
        for (String key : engine.mHistorySource.mSourceMap.get("pink").makeUpIdTagList) {
            engine.mHistorySource.setMakeUpMapStatus("pink", key, 0);
        }
        Bitmap off = photo.copy(Bitmap.Config.ARGB_8888, true);
        engine.simpleEffect("simple_v2/pink", 0, 0, 1.0f, off);
        assertEquals(0xFFC8A890, off.getPixel(face.face.centerX(), face.face.centerY()));
        engine.unInit();
    }
}
