package com.cydelor.common.ui.editor;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A drawable element that handles touch events.
 */
public interface Widget {

    /**
     * Returns true when this widget consumed the event.
     */
    boolean dispatchTouchEvent(MotionEvent event);

    void draw(Canvas canvas);
}
