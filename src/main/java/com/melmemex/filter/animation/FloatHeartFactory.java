/*
 * Builds the floating hearts once and caches them in a static list, pairing heart i with
 * scales[i], evaluators[i] and the start and end points at indices 2i and 2i + 1. Coordinates are
 * pixel positions divided by a reference size, mostly 720 for x and 640 for y, so values below 0
 * or above 1 lie outside the image.
 */
package com.melmemex.filter.animation;

import android.animation.TypeEvaluator;
import android.content.res.Resources;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FloatHeartFactory {
    /**
     * Filled on the first call; later calls return the same list and ignore their Resources
     * argument.
     */
    private static List<FloatHeart> mFloatHeartList;


    /**
     * Size of each heart relative to 320 dpi, so 0.20 decodes twice as large as 0.10.
     */
    static private float[] scales = new float[]{0.10f, 0.20f, 0.15f, 0.15f, 0.10f, 0.20f, 0.10f, 0.10f, 0.15f, 0.20f};

    /**
     * Each evaluator takes two control points, a mid point and two more control points. The mid
     * point's x also sets when in the animation the path switches curves, e.g. 370/720 ≈ 0.51 for
     * the first heart.
     */
    static private TypeEvaluator[] evaluators = new TypeEvaluator[]{
            new FloatPositionEvaluator(new PointF(142f / 720f, 83f / 640f), new PointF(184f / 720f, 136f / 640f), new PointF(370f / 720f, 145f / 640f), new PointF(528f / 720f, 153f / 640f), new PointF(674f / 720f, 123f / 640f)),
            new FloatPositionEvaluator(new PointF(94f / 720f, 180f / 640f), new PointF(230f / 720f, 166f / 640f), new PointF(353f / 720f, 163.5f / 640f), new PointF(510f / 720f, 160f / 640f), new PointF(628f / 720f, 184f / 640f)),
            new FloatPositionEvaluator(new PointF(88f / 720f, 241f / 640f), new PointF(280f / 720f, 248f / 640f), new PointF(460f / 720f, 245f / 640f), new PointF(556f / 720f, 242f / 640f), new PointF(714f / 720f, 232f / 640f)),
            new FloatPositionEvaluator(new PointF(0f, 275f / 640f), new PointF(468f / 720f, 275f / 640f), new PointF(468f / 720f, 275f / 640f), new PointF(468f / 720f, 275f / 640f), new PointF(750f / 720f, 275f / 640f)),
            new FloatPositionEvaluator(new PointF(34f / 720f, 315f / 640f), new PointF(202f / 720f, 307f / 640f), new PointF(390f / 720f, 283f / 640f), new PointF(504f / 720f, 268f / 640f), new PointF(700f / 720f, 244f / 640f)),
            new FloatPositionEvaluator(new PointF(106f / 720f, 362f / 640f), new PointF(360f / 720f, 359f / 640f), new PointF(481f / 720f, 353.5f / 640f), new PointF(610f / 720f, 351f / 640f), new PointF(708f / 720f, 327f / 640f)),
            new FloatPositionEvaluator(new PointF(84f / 720f, 415f / 640f), new PointF(352f / 720f, 479f / 640f), new PointF(483f / 720f, 480f / 640f), new PointF(622f / 720f, 481f / 640f), new PointF(716f / 720f, 452f / 640f)),
            new FloatPositionEvaluator(new PointF(128f / 720f, 412f / 640f), new PointF(202f / 720f, 384f / 640f), new PointF(390f / 720f, 342.5f / 640f), new PointF(522f / 720f, 315f / 640f), new PointF(672f / 720f, 383f / 640f)),
            new FloatPositionEvaluator(new PointF(80f / 720f, 470f / 640f), new PointF(254f / 720f, 427f / 640f), new PointF(455f / 720f, 404f / 640f), new PointF(592f / 720f, 390f / 640f), new PointF(672f / 720f, 395f / 640f)),
            new FloatPositionEvaluator(new PointF(86f / 720f, 527f / 640f), new PointF(288f / 720f, 513f / 640f), new PointF(378f / 720f, 524f / 640f), new PointF(502f / 720f, 533f / 640f), new PointF(690f / 720f, 565f / 640f))

    };


    /**
     * Start and end pairs, one pair per row. Starts at x of -50/720 or 0 and ends at 750/720 make
     * the hearts enter from the left edge and leave past the right edge, where the view's clip
     * hides them.
     */
    static private PointF[] startAndEndPoints = new PointF[]{
            new PointF(-50 / 720f, 90f / 640f), new PointF(750 / 720f, 118.5f / 640f),
            new PointF(0 / 720f, 225f / 720f), new PointF(750 / 720f, 188.5f / 640f),
            new PointF(-50 / 720f, 221f / 640f), new PointF(750 / 720f, 221f / 640f),
            new PointF(0, 275f / 640f), new PointF(750 / 720f, 275f / 640f),
            new PointF(-50 / 720f, 318.5f / 640f), new PointF(750 / 720f, 239.5f / 640f),
            new PointF(0 / 720f, 353.5f / 640f), new PointF(750 / 720f, 320.5f / 640f),
            new PointF(0f, 378f / 640f), new PointF(750 / 720f, 495f / 720f),
            new PointF(-50 / 720f, 425.5f / 640f), new PointF(750 / 720f, 381f / 640f),
            new PointF(-50 / 720f, 471f / 640f), new PointF(750 / 720f, 396.5f / 640f),
            new PointF(0f, 534f / 640f),  new PointF(750 / 720f, 572.5f / 640f)
    };


    public static List<FloatHeart> createFloatHeart(Resources resources) {
        if (mFloatHeartList == null) {
            mFloatHeartList = new ArrayList<>();
            // The loop length follows scales, so evaluators needs at least as many entries and
            // startAndEndPoints at least twice as many.
            for (int i = 0; i < scales.length; ++i) {
                FloatHeart floatHeart = new FloatHeart(resources, scales[i], evaluators[i],
                        startAndEndPoints[i * 2],
                        startAndEndPoints[i * 2 + 1]);
                mFloatHeartList.add(floatHeart);
            }
        }

        // Returns the cached list itself rather than a copy, so any change a caller makes affects
        // every later caller.
        return mFloatHeartList;
    }
}
