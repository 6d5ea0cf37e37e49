/*
 * Draws a rounded skip button pinned to the bottom-right of a RelativeLayout parent. It counts
 * down "Skip Ad in N" seconds and then becomes enabled with the skip label. pulse turns the
 * playback offset into whole seconds left; when that number changes it either swaps the label or
 * reruns updateLayout if the number's magnitude changed. skipNow jumps straight to zero.
 * updateLayout picks the label and enabled state from remainingMs and derives the size, stroke,
 * corner radius and text position that onDraw uses. Once the skip label shows, pulse and skipNow
 * do nothing.
 */
package com.elderix.sdk.ui.view.countdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.layout.LayoutSizes.SizeKey;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class SkipButton extends View implements PlaybackListener {
    private final String skipCountFormat = "Skip Ad in %d";
    private final String skipLabel = "Skip Ad \u226b";

    private RectF bounds;
    private float textCenterX;
    private float textCenterY;

    private Paint paint = new Paint();
    private boolean highlighted = false;
    private final int textSizeSmall;
    private int textSize;
    private final int marginRightBase;
    private int marginRight;
    private final int marginBottomBase;
    private int marginBottom;

    private final long durationMs;
    private float strokeWidth;
    private float cornerRadius;
    private long remainingMs;
    /**
     * Starts as the skip label, which pulse treats as finished, but the constructor's updateLayout
     * replaces it with the count label whenever durationMs is positive.
     */
    private String label = this.skipLabel;
    /**
     * Holds the floor(log10) of the last laid-out second count rather than the seconds themselves,
     * e.g. 0 for 1–9 and 1 for 10–99.
     */
    private int lastSeconds;

    public SkipButton(Context context, long durationMs, LayoutSizes layoutSizes) {
        super(context);

        this.textSizeSmall = layoutSizes.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        this.textSize = this.textSizeSmall;
        this.marginRightBase = layoutSizes.getSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        this.marginRight = this.marginRightBase;
        this.marginBottomBase = layoutSizes.getSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        this.marginBottom = this.marginBottomBase;

        this.durationMs = durationMs;
        this.remainingMs = durationMs;

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
        this.lastSeconds = this.digitCount(this.remainingSeconds());
        this.updateLayout();
    }

    @Override
    public void pulse(int millisOffset) {
        if (!this.label.equals(this.skipLabel)) {
            long newMs = this.durationMs - millisOffset;

            // Work happens only when the rounded-up second count changes, e.g. 9,400 ms and 9,001
            // ms both show 10.
            if ((int) Math.ceil(newMs / 1000.0) != this.remainingSeconds()) {
                this.remainingMs = newMs;
                int newSeconds = this.remainingSeconds();
                int newCount = this.digitCount(newSeconds);

                // A change in magnitude resizes the button. Reaching zero gives -1 from
                // digitCount, so going from 1 s to 0 s runs updateLayout, which switches to the
                // skip label and enables the view.
                if (this.lastSeconds != newCount) {
                    this.lastSeconds = newCount;
                    this.updateLayout();
                } else {
                    this.label = String.format(Locale.ENGLISH, skipCountFormat, newSeconds);
                }

                this.invalidate();
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public void skipNow() {
        // Zero remaining time makes updateLayout switch to the skip label.
        if (!this.label.equals(this.skipLabel)) {
            this.remainingMs = 0;
            this.updateLayout();
            this.invalidate();
        }
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            // Scales from the base values so repeated toggles never compound, e.g. a text size of
            // 22 becomes 35 when highlighted.
            float times = highlighted ? 1.636f : 1;

            this.textSize = (int)(this.textSizeSmall * times);
            this.marginRight = (int)(this.marginRightBase * times);
            this.marginBottom = (int)(this.marginBottomBase * times);
            this.highlighted = highlighted;

            this.updateLayout();
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The enabled look is read from remainingMs directly: a more opaque fill, a fully opaque
        // outline and full-alpha text once skipping is allowed; before that the outline alpha is
        // 0.
        boolean enabled = this.remainingMs <= 0;
        int r = 164;
        int g = 164;
        int b = 164;

        int transparent = enabled ? 128 : 92;
        int stroke = enabled ? 255 : 0;
        int text = enabled ? 255 : 179;

        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.argb(transparent,r,g,b));
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.argb(stroke,151,151,151));
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);

        this.paint.setColor(Color.argb(text,255,255,255));
        this.paint.setShadowLayer(2, 0, 0, Color.parseColor("#5c5c5c"));
        this.paint.setTextSize(this.textSize);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(this.label, this.textCenterX, this.textCenterY, this.paint);
    }

    private int remainingSeconds() {
        // Rounds up, so any fraction of a second counts as a whole one, e.g. 1 ms gives 1 and 0 ms
        // gives 0.
        return (int)Math.ceil(this.remainingMs / 1000.0);
    }

    private void updateLayout() {
        if (this.remainingMs > 0) {
            this.label = String.format(Locale.ENGLISH, this.skipCountFormat, this.remainingSeconds());
            this.setEnabled(false);
        } else {
            this.label = this.skipLabel;
            this.setEnabled(true);
        }

        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);

        Rect bounds = new Rect();
        paint.getTextBounds(this.label, 0, this.label.length(), bounds);
        // The height adds the descent below the baseline (bounds.bottom) to the bounds height. The
        // button is 1.3 text heights tall and 1.3 text heights wider than the text, e.g. height 20
        // and width 100 give a 126 × 26 rect.
        float textHeight = bounds.height() + bounds.bottom;
        float textWidth = paint.measureText(this.label);

        RectF rect = new RectF(0, 0, textWidth + (1.3f * textHeight), 1.3f * textHeight);
        this.textCenterX = rect.height() / 2;
        this.textCenterY = rect.height() - (bounds.bottom + textHeight * 0.15f);
        // The stroke is a twentieth of the height, e.g. 1.3 for 26. Insetting the bounds by half
        // of it keeps the whole outline inside the view, and a corner radius of half the inset
        // height makes the ends fully round.
        this.strokeWidth = rect.height() / 20;
        float offset = this.strokeWidth / 2;
        this.bounds = new RectF(offset,offset,rect.width()-offset,rect.height()-offset);
        this.cornerRadius = this.bounds.height() / 2;

        // With no params yet, as in the constructor, new params align bottom-right; otherwise only
        // the size changes and the existing rules are kept.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

        if (params == null) {
            params = new RelativeLayout.LayoutParams((int)Math.ceil(rect.width()), (int)Math.ceil(rect.height()));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.width = (int)Math.ceil(rect.width());
            params.height = (int)Math.ceil(rect.height());
        }

        params.rightMargin = this.marginRight;
        params.bottomMargin = this.marginBottom;

        this.setLayoutParams(params);
    }

    private int digitCount(long number) {
        // Returns floor(log10(n)) rather than a digit count, and -1 for zero or less, so only
        // crossings of 0, 10, 100 and so on trigger a relayout.
        return number <= 0 ? -1 : (int)Math.log10(number);
    }
}
