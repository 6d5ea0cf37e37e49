/*
 * Models one falling, spinning flake drawn from a random image. create picks a random start point,
 * a near-vertical angle and a speed; init decodes one of the bit images at half size. Each draw
 * call moves the flake, nudges its angle, turns it one degree and paints it. When the flake leaves
 * the canvas, it goes back to the top at a random x. recycle frees the bitmap, and a later draw
 * decodes a new random image.
 */
package com.evvemex.facecam.giftbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.melmemex.common.R;
import com.melmemex.util.DensityUtil;

/**
 * Represents a single snow flake.
 *
 */
class SnowFlake {

    private static final float HALF_PI = (float) (Math.PI / 2);
    private static final float ANGLE_SEED = 25.0f;
    private static final float ANGLE_DIVISOR = 10000f;
    private static final float ANGE_RANGE = 0.1f;
    private static final float HALF_ANGLE_RANGE = ANGE_RANGE / 2f;
    private static final float INCREMENT_LOWER = 2.0f;
    private static final float INCREMENT_UPPER = 4.0f;
    private static final float SCALE = 0.5f;

    private float angle;
    private final float increment;
    private final Paint paint;
    private final Point position;
    private final Random random;
    private float xInc;
    private boolean left;
    private Bitmap bitmap;
    private static final int[] bit = new int[]{
            R.drawable.load_01,
            R.drawable.load_02,
            R.drawable.load_03,
            R.drawable.load_04,
            R.drawable.load_05,
            R.drawable.load_06,
            R.drawable.load_07,
            R.drawable.load_08,
            R.drawable.load_09,
            R.drawable.load_10,
            R.drawable.load_11,
            R.drawable.load_12,
            R.drawable.load_13,
            R.drawable.load_14,
            R.drawable.load_15,
            R.drawable.load_16,
            R.drawable.load_17,
            R.drawable.load_18,
            R.drawable.load_19,
            R.drawable.load_20,
            R.drawable.load_21,
            R.drawable.load_22,
            R.drawable.load_23,
    };
    private Context context;
    /**
     * Used for the half-size scale in init, then reset and reused every frame for rotation and
     * translation.
     */
    private Matrix matrix;

    SnowFlake(Random random, Point position, float angle, float increment, Paint paint, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.paint = paint;
        this.context = context;
        init();
    }

    public static SnowFlake create(int width, int height, Paint paint, Context context) {
        Random random = new Random();
        int x = random.getRandom(width);
        int y = random.getRandom(height);
        Point position = new Point(x, y);
        // angle starts close to straight down
        float angle = (((random.getRandom(ANGLE_SEED) / ANGLE_SEED) * ANGE_RANGE) + HALF_PI) - HALF_ANGLE_RANGE;
        // Speed is a random value from 2 to 4, passed through dip2px and halved.
        float increment = DensityUtil.dip2px(context, random.getRandom(INCREMENT_LOWER, INCREMENT_UPPER)) / 2;
        return new SnowFlake(random, position, angle, increment, paint, context);
    }

    private void init() {
        // The int bounds widen to the float overload, giving a value in [0, 23) whose cast is a
        // valid index from 0 to 22.
        int reNum = (int) random.getRandom(0, bit.length);
        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), bit[reNum]);
        matrix = new Matrix();
        matrix.postScale(SCALE, SCALE);
        bitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
        // xInc lies in [0, 1) and is a constant rightward drift added on every move.
        xInc = random.getRandom(0, 10) / 10; // x drift
        // getRandom(0, 1) exceeds 0.5 about half the time, which sets the spin direction.
        left = random.getRandom(0, 1) > .5; // left to right or right to left
        // Only the half-size copy is kept; the full-size decode is released.
        bt.recycle();
    }


    private void move(int width, int height) {
        double x = position.x + (increment * Math.cos(angle)) + xInc;
        // The vertical step is doubled, so with angle pi/2 and increment 3, a step moves about 6
        // px down and only xInc sideways.
        double y = position.y + (2 * (increment * Math.sin(angle)));

        // change the angle slightly
        angle += random.getRandom(-ANGLE_SEED, ANGLE_SEED) / ANGLE_DIVISOR;
        position.set((int) x, (int) y);

        if (!isInside(width, height)) {
            reset(width);
        }
    }

    private boolean isInside(int width, int height) {
        int x = position.x;
        int y = position.y;
        // The top edge is -1, so a flake reset to y = -1 counts as inside, while y equal to height
        // counts as outside.
        return (x >= -1) && (x <= width) && (y >= -1) && (y < height);
    }

    private void reset(int width) {
        position.x = random.getRandom(width);
        // The flake re-enters just above the top with a fresh near-vertical angle; xInc, speed and
        // image stay the same.
        position.y = -1;
        angle = (((random.getRandom(ANGLE_SEED) / ANGLE_SEED) * ANGE_RANGE) + HALF_PI)
                - HALF_ANGLE_RANGE;
    }

    private int rotation = 0;

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            // Rebuilds a random image after recycle() has cleared the bitmap.
            init();
        }
        move(canvas.getWidth(), canvas.getHeight());
        if (left) {
            rotation++;
        } else {
            rotation--;
        }
        // Rotating before translating spins the bitmap about its own top-left corner, which is
        // placed at position; rotation changes by one degree per frame.
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
