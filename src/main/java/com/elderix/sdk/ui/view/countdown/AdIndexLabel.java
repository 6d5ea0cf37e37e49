/*
 * Draws a white, shadowed "Ad N of M" caption that is sized to fit its own text and pinned to the
 * bottom-left of a RelativeLayout parent. The constructor takes its base text size (80% of the
 * countdown text size) and its margins from LayoutSizes, then setup builds the text and
 * updateLayout measures it. setHighlighted doubles or restores the size and margins and reruns
 * updateLayout, which rebuilds the Paint and resizes the layout params. onDraw then only has to
 * draw with the last measured height.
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

import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.layout.LayoutSizes.SizeKey;

import java.util.Locale;

public class AdIndexLabel extends View {
    private boolean highlighted = false;
    private final float baseTextSize;
    private final int baseMarginLeft;
    private final int baseMarginBottom;

    private Paint paint;
    private String text;
    private float textHeight;
    private float textSize;
    private int marginLeft;
    private int marginBottom;

    public AdIndexLabel(Context context, int current, int total, LayoutSizes layoutSizes) {
        super(context);

        this.baseTextSize = layoutSizes.getSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE) * 0.8f;
        this.baseMarginLeft = layoutSizes.getSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        this.baseMarginBottom = layoutSizes.getSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);

        this.setup(current, total);
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            // Highlighting scales from the base values, not the current ones, so repeated toggles
            // never compound; e.g. a base size of 16 gives 32 when highlighted and 16 again when
            // not.
            float times = highlighted ? 2 : 1;

            this.textSize = (int)(this.baseTextSize * times);
            this.marginLeft = (int)(this.baseMarginLeft * times);
            this.marginBottom = (int)(this.baseMarginBottom * times);
            this.highlighted = highlighted;

            this.updateLayout();
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits at the measured text height, so the glyphs fill the view from its top;
        // a y of 0 would put them above the view.
        canvas.drawText(this.text, 0, this.textHeight, this.paint);
    }

    private void updateLayout() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.argb(255, 255, 255, 255));
        this.paint.setShadowLayer(2, 0, 0, Color.parseColor("#5c5c5c"));
        this.paint.setTextSize(this.textSize);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);

        Rect bound = new Rect();
        this.paint.getTextBounds(this.text, 0, this.text.length(), bound);
        this.textHeight = bound.height();

        // The cast needs either no params yet or RelativeLayout params. On the first call, from
        // the constructor, there are none, so new params sized to the text bounds and aligned
        // bottom-left are created; later calls only resize and keep the existing rules.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

        if (params == null) {
            params = new RelativeLayout.LayoutParams(bound.width(), bound.height());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.width = bound.width();
            params.height = bound.height();
        }

        params.leftMargin = this.marginLeft;
        params.bottomMargin = this.marginBottom;

        this.setLayoutParams(params);
    }

    private void setup(int current, int total) {
        this.textSize = this.baseTextSize;
        this.marginLeft = this.baseMarginLeft;
        this.marginBottom = this.baseMarginBottom;

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        this.text = String.format(Locale.ENGLISH, "Ad %d of %d", current, total);

        this.updateLayout();
    }
}
