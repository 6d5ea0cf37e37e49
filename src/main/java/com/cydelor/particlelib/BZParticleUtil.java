/*
 * All particle state lives in static fields reached only through synchronized static methods.
 * particlesOnSurfaceCreated starts a stroke, particlesTouchEvent adds emission points, and
 * particlesOnDrawFrame draws it while time >= 0 or commits it to sFragments when negative.
 * particlesSeek redraws every committed stroke into the bound frame buffer, and bzReadPixels reads
 * that buffer back. The program and textures are created lazily on first draw and deleted by
 * particlesOnPause.
 */
package com.cydelor.particlelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.glutils.BZOpenGlUtils;
import com.melmemex.faceeditor.AppConfig;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The particle brush. A finger stroke is one fragment: while it moves, each emission point (one
 * every pointDistance pixels) scatters sprites of every particle kind of the effect around it.
 * The finished fragments are kept, so they can be drawn again into the photo's frame buffer
 * (particlesSeek) and taken back one by one (particlesReleaseCurrent). The stroke in progress is
 * drawn on the screen (particlesOnDrawFrame). Sprites are GL point sprites of the kind's image.
 */
public class BZParticleUtil {

    /**
     * Positions arrive already in clip space; gl_PointSize takes the sprite size in pixels, and
     * the per-sprite alpha is passed on to the fragment shader.
     */
    private static final String VERTEX =
            "attribute vec2 aPosition;" +
            "attribute float aSize;" +
            "attribute float aAlpha;" +
            "varying float vAlpha;" +
            "void main() {" +
            "    gl_Position = vec4(aPosition, 0.0, 1.0);" +
            "    gl_PointSize = aSize;" +
            "    vAlpha = aAlpha;" +
            "}";
    /**
     * Multiplies the whole texel, colour included, by alpha, giving premultiplied output to match
     * the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend in draw; flip turns the sprite image upside down
     * for buffer drawing, where y is also inverted.
     */
    private static final String FRAGMENT =
            "precision mediump float;" +
            "uniform sampler2D texture;" +
            "uniform float flip;" +
            "varying float vAlpha;" +
            "void main() {" +
            "    vec2 c = gl_PointCoord;" +
            "    if (flip > 0.5) c.y = 1.0 - c.y;" +
            "    gl_FragColor = texture2D(texture, c) * vAlpha;" +
            "}";

    /** The sprites of one particle kind in one fragment: x, y (pixels), size, alpha each. */
    static class Sprites {
        final ImageParticleAttribute attribute;
        /**
         * Entries are {x, y, size, alpha} with x and y in screen pixels; they are converted to
         * clip space only when drawn, so one fragment can go to the screen or to a buffer.
         */
        final List<float[]> items = new ArrayList<>();

        Sprites(ImageParticleAttribute attribute) {
            this.attribute = attribute;
        }
    }

    static class Fragment {
        final ImageParticleBean bean;
        final List<Sprites> sprites = new ArrayList<>();
        /**
         * Seeded per fragment, so the same touches with the same seed produce the same sprites.
         */
        final Random random;
        /**
         * NaN until the first point; touch reads them only once points > 0.
         */
        float lastX = Float.NaN;
        float lastY = Float.NaN;
        int points = 0;

        /**
         * One Sprites list per particle kind, in the config's order, so later kinds are drawn over
         * earlier ones; with no attributes, a stroke records points but no sprites.
         */
        Fragment(ImageParticleBean bean, long seed) {
            this.bean = bean;
            this.random = new Random(seed);
            if (bean != null && bean.getParticleAttribute() != null) {
                for (ImageParticleAttribute attribute : bean.getParticleAttribute()) {
                    sprites.add(new Sprites(attribute));
                }
            }
        }

        /** Adds an emission point when the finger moved far enough from the last one. */
        boolean touch(float x, float y) {
            // The first touch always emits; later ones emit only at least pointDistance from the
            // last emission point, compared squared to avoid a square root. E.g. with the default
            // 12, a move of (8, 8) gives 128 < 144 and is skipped, while (9, 9) gives 162 and
            // emits.
            if (points > 0) {
                float dx = x - lastX;
                float dy = y - lastY;
                if (dx * dx + dy * dy < bean.getPointDistance() * bean.getPointDistance()) {
                    return false;
                }
            }
            lastX = x;
            lastY = y;
            // One point is added per call however far the finger jumped, so a fast move leaves a
            // wider gap between emission points.
            points++;
            for (Sprites s : sprites) {
                ImageParticleAttribute a = s.attribute;
                for (int i = 0; i < a.getCountPerPoint(); i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    // The square root of a uniform value spreads sprites evenly over the disc of
                    // radius spread instead of crowding its center.
                    double distance = Math.sqrt(random.nextDouble()) * a.getSpread();
                    float size = a.getMinSize() + random.nextFloat() * (a.getMaxSize() - a.getMinSize());
                    // Alpha is uniform between 0.6 and 1.0.
                    float alpha = 0.6f + random.nextFloat() * 0.4f;
                    s.items.add(new float[]{(float) (x + Math.cos(angle) * distance),
                            (float) (y + Math.sin(angle) * distance), size, alpha});
                }
            }
            return true;
        }
    }

    /**
     * Committed strokes in drawing order; the last one is what particlesReleaseCurrent removes.
     */
    private static final List<Fragment> sFragments = new ArrayList<>();
    private static Fragment sCurrent = null;
    /**
     * Image name to GL texture name; the names belong to the GL context that created them.
     */
    private static final Map<String, Integer> sTextures = new HashMap<>();
    /**
     * 0 means not yet created; draw builds the program on first use.
     */
    private static int sProgram = 0;
    private static int sWidth = 0;
    private static int sHeight = 0;
    /**
     * Incremented per stroke, so each stroke gets a different but repeatable scatter.
     */
    private static long sSeed = 1;

    /** Starts a new stroke with the effect; an unused stroke in progress is dropped. */
    public static synchronized void particlesOnSurfaceCreated(ImageParticleBean bean) {
        // Replacing sCurrent drops an uncommitted stroke; a null bean leaves no stroke, so touches
        // and draws are ignored until the next call.
        sCurrent = bean == null ? null : new Fragment(bean, sSeed++);
    }

    /** After a pause: the GL objects of the kept strokes are made again when next drawn. */
    public static synchronized void particlesOnSurfaceCreated4CachePath() {
        // The names are only forgotten, not deleted with GL calls; draw then creates the program
        // and textures anew on first use.
        sTextures.clear();
        sProgram = 0;
    }

    public static synchronized void particlesOnSurfaceChanged(int x, int y, int width, int height) {
        // The viewport size, which draw uses to map pixel positions to clip space; x and y are not
        // stored.
        sWidth = width;
        sHeight = height;
    }

    public static synchronized void particlesTouchEvent(float x, float y) {
        if (sCurrent != null) {
            // Ignored when no stroke is in progress; a point too close to the last one adds
            // nothing.
            sCurrent.touch(x, y);
        }
    }

    /** Draws the kept strokes into the bound frame buffer (rows in bitmap order). */
    public static synchronized void particlesSeek(long time, boolean isTouch) {
        // Committed strokes are drawn oldest first with toBuffer true, which inverts y and flips
        // each sprite image.
        for (Fragment fragment : sFragments) {
            draw(fragment, true);
        }
    }

    /**
     * time >= 0 draws the stroke in progress on the screen; -1 ends it and keeps it with the others
     * when it has any point.
     */
    public static synchronized void particlesOnDrawFrame(long time) {
        // Any negative time ends the stroke; it is kept only with at least one emission point, so
        // an empty stroke is not counted by getParticleFragmentSize.
        if (time < 0) {
            if (sCurrent != null && sCurrent.points > 0) {
                sFragments.add(sCurrent);
            }
            sCurrent = null;
        } else if (sCurrent != null) {
            draw(sCurrent, false);
        }
    }

    /** Takes back the last kept stroke. */
    public static synchronized void particlesReleaseCurrent() {
        if (!sFragments.isEmpty()) {
            sFragments.remove(sFragments.size() - 1);
        }
    }

    public static synchronized void particlesOnPause() {
        // Deletes real GL objects, so it needs the owning context current;
        // particlesOnSurfaceCreated4CachePath only forgets the names.
        for (int texture : sTextures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        sTextures.clear();
        if (sProgram != 0) {
            GLES20.glDeleteProgram(sProgram);
            sProgram = 0;
        }
    }

    public static synchronized void releaseParticleFragment() {
        // Also discards the stroke in progress; GL objects stay until particlesOnPause.
        sFragments.clear();
        sCurrent = null;
    }

    public static synchronized int getParticleFragmentSize() {
        return sFragments.size();
    }

    /** The pixels of the bound frame buffer as an upright bitmap. */
    public static Bitmap bzReadPixels(int x, int y, int width, int height) {
        // 4 bytes per pixel for GL_RGBA with GL_UNSIGNED_BYTE, the same byte layout that
        // copyPixelsFromBuffer expects for ARGB_8888.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        // glReadPixels returns rows bottom to top, so a vertical mirror turns the image upright;
        // e.g. buffer row 0 becomes bitmap row height - 1.
        Matrix flip = new Matrix();
        flip.postScale(1, -1);
        Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, false);
        if (upright != bmp) {
            bmp.recycle();
        }
        return upright;
    }

    /** Clip space position of a touch point: on the screen y grows downwards, in a buffer upwards. */
    static float[] toClip(float x, float y, int width, int height, boolean toBuffer) {
        // E.g. width 1080 and height 1920: x 540 gives 0; y 480 gives 0.5 on the screen, in the
        // top half, and -0.5 into a buffer.
        float cx = 2 * x / width - 1;
        float cy = toBuffer ? 2 * y / height - 1 : 1 - 2 * y / height;
        return new float[]{cx, cy};
    }

    private static void draw(Fragment fragment, boolean toBuffer) {
        // Nothing is drawn before particlesOnSurfaceChanged gives a size, which also keeps toClip
        // from dividing by zero.
        if (sWidth <= 0 || sHeight <= 0) {
            return;
        }
        if (sProgram == 0) {
            sProgram = BZOpenGlUtils.createProgram(VERTEX, FRAGMENT);
        }
        GLES20.glUseProgram(sProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The source factor is one because the shader has already multiplied colour by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(sProgram, "flip"), toBuffer ? 1 : 0);
        for (Sprites s : fragment.sprites) {
            int n = s.items.size();
            if (n == 0) {
                continue;
            }
            // The arrays are rebuilt on every draw from pixel positions, so a new viewport size
            // takes effect at once.
            float[] position = new float[n * 2];
            float[] size = new float[n];
            float[] alpha = new float[n];
            for (int i = 0; i < n; i++) {
                float[] item = s.items.get(i);
                float[] clip = toClip(item[0], item[1], sWidth, sHeight, toBuffer);
                position[2 * i] = clip[0];
                position[2 * i + 1] = clip[1];
                size[i] = item[2];
                alpha[i] = item[3];
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // A kind's texture is loaded on its first draw and reused afterwards.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture(s.attribute.getImageName()));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(sProgram, "texture"), 0);
            attrib("aPosition", 2, position);
            attrib("aSize", 1, size);
            attrib("aAlpha", 1, alpha);
            // One point per sprite, each sized by gl_PointSize.
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, n);
        }
        // Blending is switched off again so later drawing on the context is unaffected.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private static void attrib(String name, int size, float[] values) {
        // An attribute the program lacks (location -1) is skipped instead of being passed to GL.
        int loc = GLES20.glGetAttribLocation(sProgram, name);
        if (loc < 0) {
            return;
        }
        // A direct buffer in native order, as glVertexAttribPointer needs for client-side arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        GLES20.glVertexAttribPointer(loc, size, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(loc);
    }

    /** The sprite texture of an image (an assets path, or a file path starting with "/"). */
    private static int texture(String imageName) {
        // Cached per name; a failed load still caches a texture without an image, so the load is
        // not tried again.
        Integer texture = sTextures.get(imageName);
        if (texture == null) {
            Bitmap bmp = loadImage(imageName);
            texture = BZOpenGlUtils.loadTexture(bmp);
            if (bmp != null) {
                // After upload the pixels are held by GL, so the bitmap can be freed.
                bmp.recycle();
            }
            sTextures.put(imageName, texture);
        }
        return texture;
    }

    static Bitmap loadImage(String imageName) {
        if (imageName == null) {
            return null;
        }
        // An absolute path is read from storage; anything else comes from the app's assets through
        // the context held by AppConfig.
        if (imageName.startsWith("/")) {
            return BitmapFactory.decodeFile(imageName);
        }
        Context context = AppConfig.getInstance().appContext;
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(imageName);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
