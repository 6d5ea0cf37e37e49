/*
 * Builds an audio-wave indicator of four bitmap bars side by side, each animated to a random
 * height as playback pulses arrive. create configures each bar from a BarSource and chains the
 * bars with RIGHT_OF rules and a negative left margin so they overlap; it stops adding bars at the
 * first exception. pulse starts a new round of random bar animations at most every 190 ms and
 * reasserts the requested visibility, and reset drops the bars back to their shortest height. Size
 * changes flow through setLayoutParams, which rescales the bars by the ratio of the new height (or
 * width) to the previous one; scaleLayout feeds into that path.
 */
package com.elderix.sdk.ui.view.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.ad.FullScreenHost;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

import java.util.Random;

public class WaveLayout extends RelativeLayout implements PlaybackListener, FullScreenHost {
    /**
     * Slots can stay null when create stops early, so every loop checks each entry.
     */
    private final WaveBar[] bars = new WaveBar[4];
    /**
     * lastBarTick gates the bar animations (more than 190 ms apart) and lastRefresh gates the
     * visibility check (at least 40 ms apart), both in wall-clock time.
     */
    private long lastRefresh = 0;
    private long lastBarTick = 0;
    private boolean visible = true;
    private DisplayMode mode = DisplayMode.NORMAL;
    /**
     * The size from the previous setLayoutParams call. A width of 0 means no call has happened
     * yet, so the first call only records the sizes and does not rescale.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * The wave's dimensions and images. The layout reads the first group; a view may describe its
     * wave in any of the other names, which the first group hands on to.
     */
    public interface BarSource {
        default int getMarginTop() { return getTopMargin(); }

        default int getMarginBottom() { return 0; }

        default int getMarginLeft() { return getLeftMargin(); }

        default int getMarginRight() { return 0; }

        default int getBaseTop() { return getStartOffset(); }

        /**
         * Total height falls through getWaveHeight, getHeight and getMaxHeight to getMaxBarHeight,
         * so overriding any one of them sets it; with none overridden it is 0.
         */
        default int getTotalHeight() { return getWaveHeight(); }

        default int getBarWidth() { return getLongBarWidth(); }

        default int getBarHeight() { return getMinBarHeight(); }

        /**
         * Overlap falls back to getInnerMargin and then getShadowOffset. create uses it as a
         * negative left margin, so a positive value makes neighbouring bars overlap.
         */
        default int getOverlap() { return getInnerMargin(); }

        default Drawable getTopImage() { return getShadowTopDrawable(); }

        default Drawable getBottomImage() { return getShadowBottomDrawable(); }

        default Drawable getIdleImage() { return getOffDrawable(); }

        default Drawable getActiveImage() { return getOnDrawable(); }

        default int getTopMargin() { return 0; }

        default int getLeftMargin() { return 0; }

        default int getMarginX() { return getMarginLeft(); }

        default int getMarginY() { return getMarginTop(); }

        default int getStartOffset() { return 0; }

        default int getWaveHeight() { return getHeight(); }

        default int getHeight() { return getMaxHeight(); }

        default int getMaxHeight() { return getMaxBarHeight(); }

        default int getMaxBarHeight() { return 0; }

        default int getWidth() { return getTotalWidth(); }

        default int getTotalWidth() { return 0; }

        default int getLongBarWidth() { return 0; }

        default int getMinBarHeight() { return getMinHeight(); }

        default int getMinHeight() { return 0; }

        default int getInnerMargin() { return getShadowOffset(); }

        default int getShadowOffset() { return 0; }

        default int getShadowSize() { return 0; }

        default Drawable getShadowTopDrawable() { return null; }

        default Drawable getShadowBottomDrawable() { return null; }

        default Drawable getOffDrawable() { return null; }

        default Drawable getOnDrawable() { return null; }
    }

    /** The same description under the poster card's name. */
    public interface WaveSource extends BarSource {
    }

    private static class WaveBar extends View {
        private int currentTop = 0;
        private int baseY = 0;
        private int range = 0;

        private int barWidth = 0;
        private int barHeight = 0;
        private int totalHeight = 0;

        /**
         * source holds the latest bar animation. config is kept so the middle image can be
         * reloaded when switching between active and idle.
         */
        private BarAnimation source = null;
        private BarSource config = null;
        /**
         * This is the product of every factor passed to rescale, so each rescale floors from the
         * unscaled config values rather than from earlier floored ones.
         */
        private double scale = 1;

        private Bitmap topImage = null;
        private Bitmap bottomImage = null;
        private Bitmap midImage = null;

        /**
         * fillTop is the height of the middle image, animated between baseY and baseY + range;
         * fillMid and fillBottom are derived from it in onDraw.
         */
        private float fillTop = 0;
        private float fillMid = 0;
        private float fillBottom = 0;

        private RectF topRect = null;
        private RectF midRect = null;
        private RectF bottomRect = null;

        public WaveBar(Context context) {
            super(context);
        }

        public void setConfig(BarSource cfg) {
            this.config = cfg;

            if (this.config != null) {
                // The top and bottom images stay fixed, while the middle starts as the active
                // image and is swapped by setActiveImage and setIdleImage.
                this.topImage = this.toBitmap(this.config.getTopImage());
                this.bottomImage = this.toBitmap(this.config.getBottomImage());
                this.midImage = this.toBitmap(this.config.getActiveImage());

                this.topRect = new RectF();
                this.midRect = new RectF();
                this.bottomRect = new RectF();

                this.rescale(1);
            }
        }

        /**
         * Scales config sizes by the product of all factors so far, flooring each; range is what remains below baseY after
         * one bar height, e.g. total 100, base 10, bar 8 gives range 82.
         */
        public void rescale(double factor) {
            this.scale *= factor;
            factor = this.scale;
            if (this.config != null) {
                this.barWidth = (int)Math.floor(this.config.getBarWidth() * factor);
                this.barHeight = (int)Math.floor(this.config.getBarHeight() * factor);
                this.totalHeight = (int)Math.floor(this.config.getTotalHeight() * factor);

                // currentTop, where the next animation starts, is also reset to the base.
                this.currentTop = (int)Math.floor(this.config.getBaseTop() * factor);
                this.baseY = (int)Math.floor(this.config.getBaseTop() * factor);
                this.range = this.totalHeight - this.baseY - (int)Math.floor(this.config.getBarHeight() * factor);
                this.fillTop = this.baseY;
            }
        }

        private Bitmap toBitmap(Drawable d) {
            Bitmap ret = null;

            if (d != null) {
                // The cast requires a BitmapDrawable; any other drawable throws
                // ClassCastException, which create catches. A recycled bitmap is treated as
                // absent.
                Bitmap b = ((BitmapDrawable)d).getBitmap();

                if (b != null && !b.isRecycled()) {
                    ret = b;
                }
            }

            return ret;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The bar is stacked up from the bottom: a top cap, a middle of height fillTop, then a
            // bottom cap, each cap barHeight tall. E.g. total 100, bar 8 and fillTop 30 give
            // fillMid 46 and fillBottom 54, so the top cap spans 54–62, the middle 62–92 and the
            // bottom cap 92–100.
            this.fillMid = this.barHeight * 2 + this.fillTop;
            this.fillBottom = this.totalHeight - this.fillMid;

            // Each piece is skipped if its image is missing or recycled.
            if (this.topImage != null && !this.topImage.isRecycled()) {
                this.topRect.set(0, this.fillBottom, this.barWidth, this.fillBottom + this.barHeight);
                canvas.drawBitmap(this.topImage,null,this.topRect,null);
            }

            if (this.midImage != null && !this.midImage.isRecycled()) {
                this.midRect.set(0, this.fillBottom + this.barHeight, this.barWidth, this.fillBottom + this.barHeight + this.fillTop);
                canvas.drawBitmap(this.midImage,null,this.midRect,null);
            }

            if (this.bottomImage != null && !this.bottomImage.isRecycled()) {
                this.bottomRect.set(0, this.fillBottom + this.barHeight + this.fillTop, this.barWidth, this.totalHeight);
                canvas.drawBitmap(this.bottomImage, null, this.bottomRect, null);
            }
        }

        public void setActiveImage() {
            if (this.config != null) {
                this.midImage = this.toBitmap(this.config.getActiveImage());
            }
        }

        public void setIdleImage() {
            if (this.config != null) {
                this.midImage = this.toBitmap(this.config.getIdleImage());
            }
        }

        public synchronized void reset() {
            this.clearAnimation();
            // Dropping the animation and restoring fillTop to baseY shows the shortest bar;
            // currentTop stays where the last completed animation left it.
            this.fillTop = this.baseY;
        }

        public synchronized boolean animateRandom() {
            // The target lies in [baseY, baseY + range). Random.nextInt throws unless range is
            // positive, so the total height must exceed the base top plus one bar height.
            final int top = this.baseY + new Random().nextInt(this.range);
            this.source = new BarAnimation(this, top, this.currentTop, 150);
            this.source.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Recorded on completion so that the next animation starts from this target.
                    currentTop = top;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(this.source);
            return true;
        }

        private class BarAnimation extends Animation {
            private int startValue = 0;
            private int endValue = 0;
            private int delta = 0;

            public BarAnimation(View animateView, int endValue, int startValue, long duration) {
                this.setDuration(duration);
                this.startValue = startValue;
                this.endValue = endValue;
                this.delta = this.endValue - this.startValue;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);

                // The frame at time 1 is not applied, so fillTop keeps the last intermediate value
                // rather than exactly the target.
                if (interpolatedTime < 1) {
                    WaveBar.this.fillTop = this.startValue + (int)(this.delta * interpolatedTime);
                    WaveBar.this.invalidate();
                }
            }
        }
    }

    public WaveLayout(Context context) {
        super(context);
    }

    public WaveLayout(Context context, DisplayMode mode) {
        this(context);
        this.mode = mode;
    }

    private void setBar(int index, WaveBar v) {
        this.bars[index] = v;
        this.addView(v);
    }

    /**
     * Switches each existing bar's middle image to the active image; idleBars switches it to the
     * idle image.
     */
    public synchronized void resetBars() {
        for (int i = 0; i < 4; i++) {
            if (this.bars[i] != null) {
                this.bars[i].setActiveImage();
            }
        }
    }

    public synchronized void idleBars() {
        for (int i = 0; i < 4; i++) {
            if (this.bars[i] != null) {
                this.bars[i].setIdleImage();
            }
        }
    }

    public static WaveLayout create(Context context, BarSource cfg, LayoutParams layoutParams, DisplayMode mode) {
        WaveLayout ret = new WaveLayout(context, mode);
        ret.setLayoutParams(layoutParams);

        try {
            for (int i = 0; i < 4; i++) {
                WaveBar bar = new WaveBar(context);

                bar.setConfig(cfg);

                LayoutParams params = new LayoutParams(cfg.getBarWidth(), cfg.getTotalHeight());
                params.addRule(ALIGN_PARENT_BOTTOM);

                bar.setLayoutParams(params);
                // Ids start at 1 so that bar i can be placed RIGHT_OF the previous bar's id, which
                // is i.
                bar.setId(i + 1);

                if (i > 0) {
                    params.addRule(RIGHT_OF, i);
                    params.leftMargin = -cfg.getOverlap();
                } else {
                    params.addRule(ALIGN_PARENT_LEFT);
                }

                // Bars added before an exception stay in place, and the remaining slots stay null.
                ret.setBar(i, bar);
            }
        } catch (Exception ex) {
            // stop adding bars once one fails
        }

        return ret;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Height takes priority, e.g. going from 200 to 300 px tall gives a ratio of 1.5 for all
        // bars whatever the width. Width is used only when the height gives no usable change, and
        // the ratio is 1 otherwise.
        if (this.lastWidth != 0) {
            double ratio = 1;

            if (params.height > 0 && this.lastHeight > 0 && params.height != this.lastHeight) {
                ratio = (double)params.height / (double)this.lastHeight;
            } else if (params.width > 0 && this.lastWidth > 0 && params.width != this.lastWidth) {
                ratio = (double)params.width / (double)this.lastWidth;
            }

            this.rescaleBars(ratio);
        }

        this.lastWidth = params.width;
        this.lastHeight = params.height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.visible = visibility == VISIBLE;
    }

    @Override
    public void pulse(int millisOffset) {
        long now = System.currentTimeMillis();

        // Rounds are more than 190 ms apart, while each bar animation lasts 150 ms.
        if (now - this.lastBarTick > 190) {
            for (int i = 0; i < 4; i++) {
                if (this.bars[i] != null) {
                    this.bars[i].animateRandom();
                }
            }

            this.lastBarTick = now;
        }

        // Reapplies the visibility last requested through setVisibility if the actual state
        // differs from it.
        if (System.currentTimeMillis() - this.lastRefresh >= 40) {
            if (this.visible) {
                if (this.getVisibility() != VISIBLE) {
                    this.setVisibility(VISIBLE);
                }
            } else {
                if (this.getVisibility() != GONE) {
                    this.setVisibility(GONE);
                }
            }

            this.lastRefresh = System.currentTimeMillis();
        }
    }

    @Override
    public void reset() {
        for (int i = 0; i < 4; i++) {
            if (this.bars[i] != null) {
                this.bars[i].reset();
                // Invalidating redraws the bars at their reset height right away.
                this.bars[i].invalidate();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void rescaleBars(double factor) {
        for (int i = 0; i < this.bars.length; i++) {
            WaveBar view = this.bars[i];

            if (view != null) {
                LayoutParams params = (LayoutParams)view.getLayoutParams();

                // Widths, heights and the left margins of every bar after the first are floored
                // each time, so a factor followed by its inverse can leave them a pixel smaller;
                // the first bar keeps its zero margin.
                params.width = (int)Math.floor(params.width * factor);
                params.height = (int)Math.floor(params.height * factor);

                if (i > 0) {
                    params.leftMargin = (int)Math.floor(params.leftMargin * factor);
                }

                view.rescale(factor);
            }
        }
    }

    /**
     * heightFactor scales height and top margin and widthFactor scales the left margin; setLayoutParams
     * then rescales the bars by the height ratio.
     */
    @Override
    public void scaleLayout(double widthFactor, double heightFactor) {
        // The cast expects RelativeLayout params to be set already. Width is left alone, so
        // setLayoutParams uses the height ratio unless the floored height is unchanged.
        LayoutParams layoutParams = (LayoutParams)WaveLayout.this.getLayoutParams();

        layoutParams.height = (int)Math.floor(layoutParams.height * heightFactor);
        layoutParams.topMargin = (int)Math.floor(layoutParams.topMargin * heightFactor);
        layoutParams.leftMargin = (int)Math.floor(layoutParams.leftMargin * widthFactor);

        WaveLayout.this.setLayoutParams(layoutParams);
    }

    @Override
    public DisplayMode getDisplayMode() {
        return this.mode;
    }
}
