/*
 * Loads an effect description from assets into ImageParticleBean and drives BZParticleUtil through
 * its surface, touch and draw calls without a GL view, then counts the strokes it keeps. NATIVE
 * graphics mode gives the image loading real pixels. BZParticleUtil is called only through static
 * methods, so releaseParticleFragment runs first to empty any strokes kept earlier.
 */
package com.cydelor.particlelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.util.TextResourceReader;
import com.melmemex.faceeditor.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Particle strokes are set up on a photo from an effect in assets, and taken back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleTest {

    @Test
    public void strokesAreKeptAndTakenBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the first asset load below.
        AppConfig.getInstance().appContext = context;
        ImageParticleBean bean = JsonUtils.parseObject(
                TextResourceReader.readStringFromAssets(context, "particle/heart/config.json"), ImageParticleBean.class);
        assertEquals(2, bean.getParticleAttribute().size());
        assertNotNull(BZParticleUtil.loadImage("particle/heart/" + bean.getParticleAttribute().get(0).getImageName()));

        BZParticleUtil.releaseParticleFragment();
        BZParticleUtil.particlesOnSurfaceCreated(bean);
        // A surface of 200 by 100 at the origin; the touch coordinates below are in that space.
        BZParticleUtil.particlesOnSurfaceChanged(0, 0, 200, 100);
        BZParticleUtil.particlesTouchEvent(10, 10);
        BZParticleUtil.particlesTouchEvent(15, 10); // closer than pointDistance: no new point
        BZParticleUtil.particlesTouchEvent(40, 10);
        // After a frame at 0 and a frame at -1, the three touches count as one kept stroke.
        BZParticleUtil.particlesOnDrawFrame(0);
        BZParticleUtil.particlesOnDrawFrame(-1);
        assertEquals(1, BZParticleUtil.getParticleFragmentSize());

        BZParticleUtil.particlesOnSurfaceCreated(bean);
        BZParticleUtil.particlesOnDrawFrame(-1); // a stroke without a point is not kept
        assertEquals(1, BZParticleUtil.getParticleFragmentSize());
        // Seeking to 0 and releasing the current one brings the count to zero, so the release
        // removes the kept stroke.
        BZParticleUtil.particlesSeek(0, false);
        BZParticleUtil.particlesReleaseCurrent();
        assertEquals(0, BZParticleUtil.getParticleFragmentSize());

        // in a frame buffer rows run in the bitmap's order, on the screen from the top
        float[] buffer = BZParticleUtil.toClip(50, 25, 200, 100, true);
        float[] screen = BZParticleUtil.toClip(50, 25, 200, 100, false);
        // x 50 of 200 maps to 50 / 200 * 2 - 1 = -0.5 in both modes. y 25 of 100 gives -0.5 in a
        // frame buffer and 0.5 on screen, where the axis is flipped.
        assertEquals(-0.5f, buffer[0], 1e-6);
        assertEquals(-0.5f, buffer[1], 1e-6);
        assertEquals(0.5f, screen[1], 1e-6);
    }
}
