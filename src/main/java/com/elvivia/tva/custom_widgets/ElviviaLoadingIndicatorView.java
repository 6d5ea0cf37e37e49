/*
 * Hosts a BallPulseIndicator as a drawable inside a plain view. The view registers itself as the
 * drawable's callback, so the indicator's own invalidateSelf calls redraw this view. It also keeps
 * the drawable's bounds equal to its padded content area. The color is stored here, so an
 * indicator attached later still picks it up.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Shows an animated indicator drawable while the ads load. */
public class ElviviaLoadingIndicatorView extends View {
    private BallPulseIndicator indicator;
    /**
     * Opaque white until setIndicatorColor changes it.
     */
    private int indicatorColor = 0xFFFFFFFF;

    public ElviviaLoadingIndicatorView(Context context) {
        super(context);
    }

    public ElviviaLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(BallPulseIndicator indicator) {
        if (this.indicator != null) {
            // Detaches the previous indicator so it no longer redraws this view.
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        indicator.setColor(indicatorColor);
        indicator.setCallback(this);
        // Before the first layout the width and height are 0, so these bounds may be empty;
        // onSizeChanged sets them again once the size is known.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicator != null) {
            indicator.setColor(color);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View only forwards invalidations from drawables it accepts here, so without this check
        // the indicator's redraw requests would be dropped.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null && getVisibility() == View.VISIBLE) {
            indicator.draw(canvas);
        }
    }
}
