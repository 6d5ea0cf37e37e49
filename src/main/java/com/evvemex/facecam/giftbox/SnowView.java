/*
 * Animates falling snow over the whole view. Once the view has a size, onSizeChanged builds 25
 * SnowFlake and 8 SnowThrow sprites for that size, and onDraw asks each sprite to draw itself on
 * every frame; a SnowThrow also moves one step inside its own draw. Frames only advance while
 * startDraw's background thread runs, because that thread calls postInvalidate every 10 ms for as
 * long as mStarting stays true. stopDraw clears the flag, which ends the loop after its current
 * sleep, and then frees each sprite's bitmaps. Before the first size change both arrays are null,
 * so drawing shows nothing.
 */
package com.evvemex.facecam.giftbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnowView extends View
{
    private static final int NUM_SNOWFLAKES = 25;

    private static final int NUM_SNOWTHROWS = 8;

    /**
     * Milliseconds the redraw thread sleeps between postInvalidate calls, so it requests at most
     * about 100 redraws a second.
     */
    private static final int DELAY = 10;

    private SnowFlake[]      snowflakes;

    private SnowThrow[] snowThrows;
    
    /**
     * Written by startDraw and stopDraw on the caller's thread and read by the redraw thread as
     * its loop condition.
     */
    private boolean mStarting = false;

    public SnowView(Context context)
    {
        super(context);
    }

    public SnowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Builds fresh arrays each time and drops the previous sprites; every sprite shares the one
     * anti-aliased Paint created here.
     */
    protected void initSprites(int width, int height)
    {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        snowflakes = new SnowFlake[NUM_SNOWFLAKES];
        snowThrows = new SnowThrow[NUM_SNOWTHROWS];
        for (int i = 0; i < NUM_SNOWFLAKES; i++)
        {
            snowflakes[i] = SnowFlake.create(width, height, paint, getContext());
        }
        for (int i = 0; i < NUM_SNOWTHROWS; i++) {
            snowThrows[i] = SnowThrow.create(width,height,paint,getContext());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout reports old sizes of 0, so sprites are always built then; a repeat of
        // the same size keeps the current sprite positions.
        if (w != oldw || h != oldh)
        {
            initSprites(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (snowflakes != null)
        {
               for (final SnowFlake snowFlake : snowflakes)
                {
                    snowFlake.draw(canvas);
                }
        }
        if (snowThrows != null) {
            for (final SnowThrow snowThrow : snowThrows)
            {
                snowThrow.draw(canvas);
            }
        }
    }
    /**
     * The arrays are kept; a later SnowThrow.draw finds its bitmap null and decodes a new one, so
     * throws can still render after this call.
     */
    public void stopDraw(){
        mStarting = false;
        if (snowflakes != null) {
            for(SnowFlake flake: snowflakes){
                flake.recycle();
            }
        }
        if (snowThrows != null) {
            for (SnowThrow snowThrow: snowThrows){
                snowThrow.recycle();
            }
        }

    }
    /**
     * Each call starts a new thread. postInvalidate is used because the loop runs off the UI
     * thread.
     */
    public void startDraw(){
        mStarting = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mStarting) {
                    try {
                        // An interrupt is only logged, and the loop keeps going until mStarting
                        // turns false.
                        Thread.currentThread().sleep(DELAY);
                        postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, "SnowViewThread").start();
    }


}
