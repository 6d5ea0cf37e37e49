/*
 * A drawable element that takes touch events and paints itself onto a canvas.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface Widget {
    public boolean dispatchTouchEvent(MotionEvent event);

    void draw(Canvas canvas);
}
