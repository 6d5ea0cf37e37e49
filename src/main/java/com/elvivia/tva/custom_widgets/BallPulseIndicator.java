/*
 * A self-animating drawable. Each draw computes every dot's size from the uptime clock instead of
 * from stored state, then invalidates itself while visible so the next frame follows. The three
 * dots share one 750 ms cycle, each offset by a third of it, so the pulse travels along the row.
 */
package com.elvivia.tva.custom_widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Three dots in a row that grow and shrink one after the other while it is drawn. */
public class BallPulseIndicator extends Drawable {
    private static final long PERIOD_MS = 750;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float spacing = 4;
        // Three diameters plus two 4-pixel gaps must fit the width, and a dot may be no taller
        // than the bounds; for example, 100×20 bounds give min(92/6, 10) = 10.
        float radius = Math.min((bounds.width() - spacing * 2) / 6f, bounds.height() / 2f);
        // Centers the row horizontally and starts at the first dot's center; with the example
        // above, (100 − 60 − 8)/2 + 10 = 26.
        float x = bounds.left + (bounds.width() - radius * 6 - spacing * 2) / 2f + radius;
        float y = bounds.exactCenterY();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Dot i runs ahead by i × 250 ms, and its phase goes from 0 to 1 over the period.
            float phase = ((now + i * PERIOD_MS / 3) % PERIOD_MS) / (float) PERIOD_MS;
            // Scale goes from 0.4 at phase 0 or 1 up to 1.0 at phase 0.5, so a dot never
            // disappears.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(x, y, radius * scale, paint);
            x += radius * 2 + spacing;
        }
        // Ends the redraw loop when hidden, so an invisible indicator costs no frames.
        if (isVisible()) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
