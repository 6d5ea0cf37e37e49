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
 * Sprite that starts at a random x in the middle 60% of the view, travels sideways one way and is
 * pulled back down by a growing acceleration term, and respawns once it leaves the view.
 */
class SnowThrow
{
    /**
     * Scale applied to the decoded bitmap
     */
    private static final float SCALE = 0.5f;

    /**
     * Position on the screen
     */
    private final Point              position;

    private static final float ANGLE_SEED       = 25.0f;

    private static final float ANGLE_DIVISOR    = 10000.0f;

    private static final float INCREMENT_LOWER  = 2.0f;

    private static final float INCREMENT_UPPER  = 4.0f;

    private final Random             random;

    private float                    angle;

    private static final float HALF_PI          = (float) Math.PI * 0.5f;

    private static final float ANGE_RANGE       = 0.1f;

    private static final float HALF_ANGLE_RANGE = ANGE_RANGE * 0.5f;

    private float                    increment;

    private float                    xInc;

    private float                    acc  ;


    private static final int[]       bitmapResIds  =  { R.drawable.load_01, R.drawable.load_02, R.drawable.load_03,
                                                            R.drawable.load_04, R.drawable.load_05, R.drawable.load_06,
                                                            R.drawable.load_07, R.drawable.load_08, R.drawable.load_09,
                                                            R.drawable.load_10, R.drawable.load_11, R.drawable.load_12,
                                                            R.drawable.load_13, R.drawable.load_14, R.drawable.load_15,
                                                            R.drawable.load_16, R.drawable.load_17, R.drawable.load_18,
                                                            R.drawable.load_19, R.drawable.load_20, R.drawable.load_21,
                                                            R.drawable.load_22, R.drawable.load_23,};

    // Start location
    private int startX;

    private int startY;

    private boolean                  left;

    private Matrix                   matrix;

    private Bitmap                   bitmap;

    private final Paint              paint;

    private int                      rotation        = 0;

    private Context context;

    SnowThrow(final Random random, final Point position, float angle, float increment, Paint paint, Context context)
    {
        super();
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.context = context;
        this.paint = paint;
        startX = position.x;
        startY = position.y;

        init();
    }


    /**
     * Helper method which creates a SnowThrow at a random horizontal location at the given height
     *
     * @param width
     *            width of the area in which the sprite is created
     * @param height
     *            start height of the sprite
     * @param paint
     *            with which SnowThrow has to be drawn
     * @return newly created SnowThrow
     */
    public static SnowThrow create(final int width, final int height, final Paint paint, Context context)
    {
        final Random random = new Random();

        // Keeps x in the middle 60% of the width: for width 1000 this gives 200 to 800.
        int x = (int) (random.getRandom(width) * 0.6 + width * 0.2);

        final Point position = new Point(x, height);
        // Angle near straight up, HALF_PI plus or minus HALF_ANGLE_RANGE (0.05 rad), so sin(angle)
        // stays close to 1.
        final float angle = HALF_PI + random.getRandom(ANGLE_SEED) / ANGLE_SEED * ANGE_RANGE - HALF_ANGLE_RANGE;
        // Speed is 2 to 4 dip converted to pixels and then halved, so it scales with screen
        // density.
        final float increment = DensityUtil.dip2px(context, random.getRandom(INCREMENT_LOWER, INCREMENT_UPPER)) / 2;

        return new SnowThrow(random, position, angle, increment, paint, context);
    }

    private void init(){
        // The float result is truncated, so type runs from 0 to length - 1 while getRandom stays
        // below its upper bound.
        int type =(int) random.getRandom(0.0f,bitmapResIds.length);
        Bitmap bitmapsrc = BitmapFactory.decodeResource(context.getResources(), bitmapResIds[type]);
        matrix = new Matrix();
        matrix.postScale(SCALE, SCALE);
        // The scaled copy is made before the source is recycled; recycling earlier would
        // invalidate the pixels being copied.
        bitmap = Bitmap.createBitmap(bitmapsrc, 0, 0, bitmapsrc.getWidth(), bitmapsrc.getHeight(), matrix, true);
        xInc = random.getRandom(0.0f, 10.0f) / 10.0f;
        // Picks the sideways direction; it also sets which way the sprite spins in draw.
        left = random.getRandom(0.0f, 1.0f) > 0.5 ? true : false;
        bitmapsrc.recycle();
    }


    /**
     * Calculate the next position of the SnowThrow and checks if it has passed out of visible clip, if yes then it is
     * reset to a new start position
     */
    private void move(final int width, final int height)
    {
        // Sideways step is 0.6 times the increment, toward the left or the right.
        final double x = left ? position.x - (increment * 0.6) : position.x + (increment * 0.6);
        // The upward step shrinks as acc grows quadratically, so the sprite rises, slows and falls
        // back. With acc at 1.0 after 50 frames, the term adds 1.5 px per frame downward.
        final double y = position.y - (increment * Math.sin(angle) * 1.5) + acc * 1.5 * acc;
        acc += 0.02f;
        // Make a movement slightly to the left or right
        angle += (random.getRandom(-ANGLE_SEED, ANGLE_SEED) / ANGLE_DIVISOR);

        // Coordinates are truncated to int, so sub-pixel steps are lost on each frame.
        position.set((int) x, (int) y);

        if (!isInside(width, height))
        {
            reset(width);
        }
    }


    /**
     * Check if this sprite is inside the provided bounds
     *
     * @param width
     *            width of the bounds
     * @param height
     *            height of the bounds
     * @return true if the sprite is inside provided bounds, else false.
     */
    private boolean isInside(final int width, final int height)
    {
        final int x = position.x;
        final int y = position.y;
        // The y bound is exclusive, so a sprite that falls back to the starting height, usually
        // the view height, counts as outside.
        return x >= -1 && x <= width && y >= -1 && y < height;
    }

    private void reset(final int width)
    {
        // Place it back at the start height
        position.x = (int) (random.getRandom(width) * 0.6 + width * 0.2);
        // Respawns at the height it was created with, and clears acc so the arc starts over.
        position.y = startY;
        acc = 0f;
        // Decodes a new random bitmap and rerolls direction and xInc; the previous bitmap is not
        // recycled here.
        init();
        angle = HALF_PI + random.getRandom(ANGLE_SEED) / ANGLE_SEED * ANGE_RANGE - HALF_ANGLE_RANGE;
    }


    /**
     * Draw the sprite with its current transformation matrix
     *
     * @param canvas
     *            the canvas on which the sprite needs to be drawn
     */
    public void draw(final Canvas canvas)
    {
        // Recreates the bitmap after recycle() has set it to null, so drawing can resume after
        // stopDraw.
        if (bitmap == null)
            init();
        move(canvas.getWidth(), canvas.getHeight());
        // The matrix is rebuilt each frame: rotation first, then translation, so the bitmap spins
        // about its top-left corner placed at the position.
        matrix.reset();
        if (left)
            rotation--;
        else
            rotation++;

        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    
    /**
     * The bitmap is set to null only when it was recycled here, so draw() knows to decode a new
     * one.
     */
    public void recycle() {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
