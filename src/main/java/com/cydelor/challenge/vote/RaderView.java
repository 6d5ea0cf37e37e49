/*
 * Animates a radar: a background bitmap, a scanner bitmap that sweeps around the background's
 * centre, hearts that fade in and out where the scanner points, a text line revealed and hidden by
 * a moving clip, and two pulsing copies of the heart bitmap. startAnimation runs a background
 * thread that calls update about every 16 ms and then postInvalidate. onDraw paints everything in
 * a fixed design space, which the matrix built in onSizeChanged fits to the view. The hearts list
 * is shared by that thread and the drawing code through the synchronized updateHearts and
 * drawHearts.
 */
package com.cydelor.challenge.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Random;

public class RaderView extends View implements Runnable{
    private static final String TAG = "RaderView";
    /**
     * Offsets in the unscaled design space: the background rect starts at (MARGIN_LEFT,
     * MARGIN_TOP), and onSizeChanged pads its right edge by MARGIN_LEFT and its bottom by
     * MARGIN_BOTTOM.
     */
    private static final int MARGIN_LEFT = 70;
    private static final int MARGIN_TOP = 23;
    private static final int MARGIN_RIGHT = 70;
    private static final int MARGIN_BOTTOM = 88;
    private static final int TEXT_MARGIN = 52;
    /**
     * A heart spawns every 10 ticks, about every 160 ms at the 16 ms frame period.
     */
    private static final int HEART_INTERVAL = 10;
    private static final int HEART_INIT_ALPHA = 80;
    /**
     * Ticks the text stays fully shown (SHOW) or fully hidden (HIDE) before it reverses.
     */
    private static final int TEXT_SHOW_INTER = 60;
    private static final int TEXT_HIDE_INTER= 30;
    private static final int TEXT_COLOR = 0xfffa6394;

    private static final long FRAME_INTERVAL = 16;

    /**
     * Degrees per frame, so one full sweep takes 120 frames, about 1.9 s.
     */
    private static final float SCANNER_SPEED = 3;
    /**
     * Heart alpha step per tick; fading in uses twice this step. TEXT_SPEED is the clip's growth
     * in design pixels per tick.
     */
    private static final int HEART_SPEED = 7;
    private static final int TEXT_SPEED = 4;

    private Bitmap mBmpBackgroud = null;
    private Bitmap mBmpScanner = null;
    private Bitmap mBmpHeart = null;

    private RectF mRectBackgroud = null;

    private ArrayList<Heart> mHearts = new ArrayList<Heart>();
    /**
     * Counts updateHearts calls and paces heart spawning.
     */
    private int mTick = 0;

    private Text mText = null;

    private static final int TEXT_SIZE = 36;

    private Decoration mDec = null;

    private static final float DEC1_X = 15.0f;
    private static final float DEC1_Y = 110.0f;
    private static final float DEC1_ANGLE = -45.f;

    private static final float DEC2_X = 396.0f;
    private static final float DEC2_Y = 111.0f;
    private static final float DEC2_ANGLE = -15.0f;
    private static final float DEC2_SCALE = 2.0f;

    private Thread mThreadAnimation = null;
    /**
     * Set true inside run and cleared by stopAnimation; the loop in run ends once it reads false.
     */
    private boolean mIsAnimRunning = false;

    private Matrix mMatScanner = null;
    /**
     * Scanner angle in degrees, kept in [0, 360) to match mMatScanner's rotation so that new
     * hearts appear under the sweep.
     */
    private int mRotation = 0;

    private Matrix mMatFitin = null;
    /**
     * Ring of the previous heart; -1 leaves the first pick unrestricted.
     */
    private int mLastIndex = -1;

    public RaderView(Context context) {
        super(context);
        initialize();
    }

    public RaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize(){
        mBmpBackgroud = BitmapFactory.decodeResource(getResources(), R.drawable.rader_bg);
        mBmpScanner = BitmapFactory.decodeResource(getResources(), R.drawable.rader_scanner);
        mBmpHeart = BitmapFactory.decodeResource(getResources(), R.drawable.rader_heart);

        mRectBackgroud = new RectF(MARGIN_LEFT, MARGIN_TOP, MARGIN_LEFT + mBmpBackgroud.getWidth(), MARGIN_TOP + mBmpBackgroud.getHeight());

        mMatScanner = new Matrix();
        // Puts the scanner bitmap's top-left corner at the background centre, so the later
        // postRotate calls in update swing the bitmap around that corner.
        mMatScanner.postTranslate(mRectBackgroud.centerX(), mRectBackgroud.centerY());

        mMatFitin = new Matrix();

        mDec = new Decoration(mBmpHeart);
    }

    public void setText(final String text){
        // Centres the text across the full design width (background right edge plus MARGIN_LEFT)
        // and places its top TEXT_MARGIN below the background.
        mText = new Text(text, mRectBackgroud.bottom + TEXT_MARGIN, mRectBackgroud.right + MARGIN_LEFT);
    }

    public void startAnimation(){
        if(mIsAnimRunning){
            LogUtils.d(TAG, "startAnimation: already running!");
        } else {
            mThreadAnimation = new Thread(this);
            mThreadAnimation.start();
        }
    }

    /**
     * Interrupting wakes the thread from sleep so the loop exits at once, and join waits for it to
     * end. Calling this from the animation thread itself would make join wait forever.
     */
    public void stopAnimation(){
        mIsAnimRunning = false;

        if(null != mThreadAnimation){
            LogUtils.startLogTime("stopAnimation");
            try {
                mThreadAnimation.interrupt();
                mThreadAnimation.join();
                mThreadAnimation = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.stopLogTime("stopAnimation");
        }
    }

    @Override
    public void run() {
        mIsAnimRunning = true;
        long updateInterval = 0;
        while(mIsAnimRunning){
            // Sleeps only what remains of the frame period: if the last update took 5 ms, it
            // sleeps 11 ms, and if update took 16 ms or more it does not sleep.
            if(FRAME_INTERVAL > updateInterval){
                try {
                    Thread.sleep((FRAME_INTERVAL - updateInterval));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            long updateStart = System.currentTimeMillis();
            update();
            updateInterval = System.currentTimeMillis() - updateStart;

            // postInvalidate is used because this thread is not the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RectF rectFrom = new RectF(0, 0, mRectBackgroud.right + MARGIN_LEFT, mRectBackgroud.bottom + MARGIN_BOTTOM);
        RectF rectTo = new RectF(0, 0, w, h);
        // CENTER scales uniformly and centres the result: a 500x400 design drawn in a 1000x1000
        // view is scaled by 2 to 1000x800 and shifted 100 px down.
        mMatFitin.setRectToRect(rectFrom, rectTo, Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        LogUtils.startLogTime("onDraw");

        // The fit-in matrix is applied between save and restore, so the scaling does not leak into
        // later drawing on this canvas.
        canvas.save();

        canvas.concat(mMatFitin);

        //draw background
        drawBackgroud(canvas);

        drawScanner(canvas);

        drawHearts(canvas);

        if(null!=mText){
            mText.draw(canvas);
        }

        mDec.draw(canvas);

        canvas.restore();

        LogUtils.stopLogTime("onDraw");
    }

    private void update(){
        // Rotates about the same centre the matrix was translated to, and advances mRotation by
        // the same step so the two stay in step.
        mMatScanner.postRotate(SCANNER_SPEED, mRectBackgroud.centerX(), mRectBackgroud.centerY());
        mRotation += SCANNER_SPEED;
        mRotation %= 360;

        updateHearts();

        if (null != mText) {
            mText.update();
        }

        mDec.update();
    }

    private synchronized void updateHearts(){
        // Dead hearts are gathered first and removed after the loop, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<Heart> hearts = new ArrayList<Heart>();
        for(Heart heart : mHearts){
            if(!heart.isAlive()){
                hearts.add(heart);
            } else {
                heart.update();
            }
        }

        mHearts.removeAll(hearts);

        // The check holds at tick 0, so a heart appears on the first update. A new heart is not
        // updated until the next call.
        if (mTick % HEART_INTERVAL == 0) {
            mHearts.add(generateHeart());
        }

        mTick++;
    }

    private void drawBackgroud(Canvas canvas){
        //scale into the background rect
        canvas.drawBitmap(mBmpBackgroud, null, mRectBackgroud, null);
    }

    private void drawScanner(Canvas canvas){
        canvas.drawBitmap(mBmpScanner, mMatScanner, null);
    }

    private synchronized void drawHearts(Canvas canvas){
        for(Heart heart : mHearts){
            if(null == heart){
                break;
            } else {
                heart.draw(canvas);
            }
        }
    }

    private Heart generateHeart(){
        Random rand = new Random();
        // Picks ring 0, 1 or 2, redrawing until it differs from the last one, so consecutive
        // hearts never share a ring. The radii are 61, 93 and 125.
        int index = rand.nextInt(3);

        while(index == mLastIndex){
            index = rand.nextInt(3);
        }

        mLastIndex = index;

        double r = 61 + index * 32;

        double angle = mRotation * Math.PI/180;
        // Rotates the point (0, r) by the scanner angle in screen coordinates: at 0° the heart
        // sits r below the centre, and at 90° it sits r to the left.
        double x = -r * Math.sin(angle);
        double y = r * Math.cos(angle);
        return new Heart(mBmpHeart, (float)(x + mRectBackgroud.centerX()), (float)(y + mRectBackgroud.centerY()));
    }

    /**
     * Two fixed copies of the heart bitmap with alpha cycles that pulse out of phase.
     */
    public static class Decoration{
        private Bitmap mBmp = null;
        private Matrix mMatDec1 = new Matrix();
        private Matrix mMatDec2 = new Matrix();
        private Paint mPaintDec1 = new Paint();
        private Paint mPaintDec2 = new Paint();
        private int mTick = 0;
        public Decoration(Bitmap bmpDec){
            mBmp = bmpDec;

            int x0 = bmpDec.getWidth() / 2;
            int y0 = bmpDec.getHeight() / 2;

            mMatDec1.postRotate(DEC1_ANGLE,x0, y0);
            mMatDec1.postTranslate(DEC1_X, DEC1_Y);

            // Rotation and scaling both pivot on the bitmap centre before the translation, so the
            // copy grows about its own middle.
            mMatDec2.postRotate(DEC2_ANGLE, x0, y0);
            mMatDec2.postScale(DEC2_SCALE, DEC2_SCALE, x0, y0);
            mMatDec2.postTranslate(DEC2_X, DEC2_Y);
        }

        public void update(){
            // 180-tick cycle. Copy 1 fades from 180 at tick 0 to 3 at tick 59, then rises from 0
            // at tick 60 to 178 at tick 179. Copy 2 fades from 90 to 5 over ticks 0–19, stays
            // hidden until tick 79, then rises to 89.
            mTick %= 180;
            if(mTick < 60){
                mPaintDec1.setAlpha(180 - 3*mTick);
            } else {
                mPaintDec1.setAlpha(3*(mTick - 60) / 2);
            }

            if(mTick < 20){
                mPaintDec2.setAlpha(90 - 9*mTick / 2);
            } else if(mTick < 80){
                mPaintDec2.setAlpha(0);
            } else {
                mPaintDec2.setAlpha(9 * (mTick - 80) / 10);
            }

            mTick++;
        }

        public void draw(Canvas canvas){
            canvas.drawBitmap(mBmp, mMatDec1, mPaintDec1);
            canvas.drawBitmap(mBmp, mMatDec2, mPaintDec2);
        }
    }

    /**
     * Reveals text left to right by widening a clip rect, pauses, then hides it right to left.
     */
    private static class Text{
        private String mStrText = null;
        private Paint mPaint = null;
        private float mX = 0;
        private float mY = 0;
        private float mTextWidth = 0;
        private float mTextDisp = 0;
        private boolean mIsApear = true;
        private int mTick = 0;

        private PaintFlagsDrawFilter mAntiAlias = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public Text(String text, float y, float right){
            mStrText = text;
            mPaint = new Paint();
            mPaint.setTextSize(TEXT_SIZE);
            mPaint.setColor(TEXT_COLOR);
            mPaint.setAntiAlias(true);
            mTextWidth = mPaint.measureText(mStrText);

            mX = (right - mTextWidth) / 2 ;
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Ascent is negative, so y becomes the top of the text and the baseline sits below it.
            mY = y - fontMetrics.ascent;
        }

        public void update(){
            // Once the clip exceeds the text width it holds for 60 ticks and then shrinks. Once it
            // drops below zero it holds for 30 ticks and then grows. Each moving step resets
            // mTick.
            if(mTextDisp > mTextWidth && mTick < TEXT_SHOW_INTER){
                mIsApear = false;
                mTick++;
            } else if(mTextDisp < 0 && mTick < TEXT_HIDE_INTER){
                mIsApear = true;
                mTick++;
            } else {
                if(mIsApear){
                    mTextDisp += TEXT_SPEED;
                } else {
                    mTextDisp -= TEXT_SPEED;
                }

                mTick = 0;
            }
        }

        public void draw(Canvas canvas){
            canvas.save();
            // Only the first mTextDisp pixels of the text are visible; the height mY + TEXT_SIZE
            // leaves room below the baseline.
            canvas.clipRect(0, 0, mX + mTextDisp, mY + TEXT_SIZE);

            canvas.setDrawFilter(mAntiAlias);
            canvas.drawText(mStrText, mX, mY, mPaint);
            canvas.restore();
        }
    }

    /**
     * A heart placed on the scanner's path. Alpha starts at 80 and rises 14 per tick to 255,
     * taking 13 ticks with clamping. The next tick switches it to fading, and it then drops 7 per
     * tick, reaching 0 in 37 ticks, which is about 51 updates of life.
     */
    private static class Heart{
        private Bitmap mBmp = null;
        private Paint mPaint = null;

        private float mX = 0;
        private float mY = 0;

        private boolean mIsAppear = true;

        public Heart(Bitmap bmp, float x, float y){
            mBmp = bmp;

            // Stores the top-left corner so that the bitmap is centred on (x, y).
            mX = x - bmp.getWidth() / 2;
            mY = y - bmp.getHeight() / 2;

            mPaint = new Paint();
            mPaint.setAlpha(HEART_INIT_ALPHA);
        }

        public void update(){
            int alpha = mPaint.getAlpha();
            if(alpha > 0 || mIsAppear){
                if(alpha >= 255 && mIsAppear){
                    mIsAppear = false;
                } else {
                    if(mIsAppear){
                        alpha += 2 * HEART_SPEED;
                    } else {
                        alpha -= HEART_SPEED;
                    }

                    alpha = Math.min(Math.max(alpha, 0), 255);

                    mPaint.setAlpha(alpha);
                }
            }
        }

        /**
         * A heart still appearing counts as alive even at low alpha, so it is never removed before
         * fading in.
         */
        public boolean isAlive(){
            return mIsAppear || mPaint.getAlpha() > 0;
        }

        public void draw(Canvas canvas){
            if(!isAlive()){
                return;
            }

            canvas.drawBitmap(mBmp, mX, mY, mPaint);
        }
    }
}
