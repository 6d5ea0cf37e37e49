/*
 * Shows the time left in a playback as mm:ss text, driven by pulse calls that pass the elapsed
 * milliseconds. Each pulse subtracts the offset from the total duration and rebuilds the text only
 * when it changes. It then redraws or hides the view according to the visibility last requested
 * through setVisibility. onSizeChanged works out where the text is drawn, and the paint from
 * initPaint is shared by onDraw, setAlign, setTextSize and the two scaling paths: setHighlighted
 * for highlight toggles and scaleLayout for full-screen resizing.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.ad.FullScreenHost;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

import java.util.Locale;

public class CountdownTimerView extends View implements PlaybackListener, FullScreenHost {
        private Paint paint = null;
        private String text = "";
        private int durationMs = 0; // total milliseconds
        private int elapsedMs = 0;
        private float textSize = 0;
        private float textX = 0;
        private float textY = 0;
        private int textBaseline = 0;
        private DisplayMode mode = DisplayMode.NORMAL;
        private Paint.Align align = Paint.Align.LEFT;
        /**
         * Holds the last visibility asked for through setVisibility; pulse reapplies it whenever
         * the text changes.
         */
        private boolean visible = true;
        private boolean highlighted = false;

        public CountdownTimerView(Context context, int durationMs, int textSize) {
               super(context);
               this.durationMs = durationMs;
               this.textSize = textSize;
               this.initPaint();
        }

        public CountdownTimerView(Context context, int durationMs, int textSize, DisplayMode mode) {
               this(context,durationMs,textSize);
               this.mode = mode;
        }

        public void setDuration(int millis) {  // total, NOT remaining
               this.durationMs = millis;
        }

        public void setAlign(Paint.Align align) {
               this.align = align;
               this.paint.setTextAlign(this.align);
        }

        /**
         * Acts only once layout params exist; without them the highlighted flag stays unchanged,
         * so a later call can still apply the change.
         */
        public void setHighlighted(boolean highlighted) {
               if (this.highlighted != highlighted) {
                       RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();

                       if (layoutParams != null) {
                               this.highlighted = highlighted;

                               // The two factors are near reciprocals (1.575 × 0.635 ≈ 1.0001), so
                               // toggling roughly restores the sizes, e.g. text size 20 becomes
                               // 31.5 and then about 20.0. The int layout fields are truncated at
                               // each step, e.g. a width of 100 becomes 157 and then 99.
                               float factor = highlighted ? 1.575f : 0.635f;

                               this.textSize *= factor;
                               layoutParams.width *= factor;
                               layoutParams.height *= factor;
                               layoutParams.leftMargin *= factor;
                               layoutParams.rightMargin *= factor;
                               layoutParams.topMargin *= factor;
                               layoutParams.bottomMargin *= factor;
                    
                               this.paint.setTextSize(this.textSize);
                               this.setLayoutParams(layoutParams);
                       }
               }
        }

        private void initPaint() {
            this.paint = new Paint();
            this.paint.setColor(Color.WHITE);
            this.paint.setShadowLayer(2, 0, 0, Color.parseColor("#5c5c5c"));
            this.paint.setTextSize(this.textSize);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAntiAlias(true);
            this.paint.setTextAlign(this.align);
            this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
               super.onSizeChanged(w, h, oldw, oldh);

               // Right-aligned text is anchored 3 px inside the right edge; for any other
               // alignment onDraw draws at x = 0, so textX is read only for RIGHT.
               this.textY = h;
               this.textX = w;

               if (this.align == Paint.Align.RIGHT) {
                       this.textX = w - 3;
               }

               Rect b = new Rect();
               // The height of a lowercase "a" is what onDraw uses to center the text vertically.
               this.paint.getTextBounds("a", 0, 1, b);
               this.textBaseline = b.height();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Nothing is drawn while the duration is zero or negative.
            if (this.durationMs > 0) {
                // A baseline at (h + height of "a") / 2 centers a lowercase letter vertically,
                // e.g. h 40 and letter height 10 put the baseline at 25, so the letter spans 15 to
                // 25.
                canvas.drawText(this.text, this.align == Paint.Align.RIGHT ? this.textX : 0, (this.textY + this.textBaseline) / 2.0f, this.paint);
            }
        }

        @Override
        public void pulse(int millisOffset) {
               this.elapsedMs = millisOffset;
               int remainingMillis = this.durationMs - this.elapsedMs;

               // Past the end it hides itself, keeping the visible flag, so a pulse with new text
               // (after a reset) shows it again.
               if (remainingMillis < 0) {
                       super.setVisibility(GONE);
               } else {
                       // Minutes and seconds come from integer division of the milliseconds, e.g.
                       // 75,999 ms remaining gives 01:15; minutes are not capped at 59.
                       String text = String.format(Locale.ENGLISH, "%02d:%02d",
                               (int) Math.floor(remainingMillis / 60000),
                               (int) Math.floor((remainingMillis / 1000) % 60));

                       // Invalidating only on a text change avoids redraws on pulses that fall
                       // within the same second.
                       if (!this.text.equals(text)) {
                           this.text = text;

                           if (this.visible) {
                               this.invalidate();

                               if (this.getVisibility() != VISIBLE) {
                                   this.setVisibility(VISIBLE);
                               }
                           } else {
                               if (this.getVisibility() != GONE) {
                                   this.setVisibility(GONE);
                               }
                           }
                       }
               }
        }

        @Override
        public void reset() {
               // Clearing the text makes the next pulse's text differ, so that pulse redraws and
               // reapplies visibility even if the time matches what was shown.
               this.text = "";
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        public float getTextSize() {
               return this.textSize;
        }

        public void setTextSize(float newSize) {
               this.textSize = newSize;
               this.paint.setTextSize(newSize);
        }

        /**
         * Only in full-screen mode. Width, left and right use widthRatio while height, top and bottom
         * use heightRatio; zero margins stay zero.
         */
        @Override
        public void scaleLayout(double widthRatio, double heightRatio) {
               // The cast expects RelativeLayout params to be set already whenever the view is in
               // full-screen mode.
               if (this.mode == DisplayMode.FULL_SCREEN) {
                       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

                       params.width = (int)Math.floor(params.width * widthRatio);
                       params.height = (int)Math.floor(params.height * heightRatio);
                       params.leftMargin = params.leftMargin == 0 ? 0 : (int)Math.floor(params.leftMargin * widthRatio);
                       params.topMargin = params.topMargin == 0 ? 0 : (int)Math.floor(params.topMargin * heightRatio);
                       params.rightMargin = params.rightMargin == 0 ? 0 : (int)Math.floor(params.rightMargin * widthRatio);
                       params.bottomMargin = params.bottomMargin == 0 ? 0 : (int)Math.floor(params.bottomMargin * heightRatio);

                       // Text size follows only the width ratio and is floored to a whole size,
                       // e.g. 22 × 1.5 gives 33.
                       this.setTextSize((int)Math.floor(this.getTextSize() * widthRatio));
               }
        }

        @Override
        public DisplayMode getDisplayMode() {
               return this.mode;
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            // Only visibility set through this method updates the flag that pulse restores.
            this.visible = visibility == VISIBLE;
        }
}
