/*
 * Draws the attached engine's content and hands each touch to that engine, redrawing only when the
 * engine reports that it used the touch. With no engine set, nothing is drawn and every touch is
 * declined. setEngine and onResume force a redraw.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Shows what the engine draws: the photo being edited with its stamps and texts, which take the
 * touches on them first.
 */
public class DisplayView extends View {

    protected EditEngine mEngine = null;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEngine(EditEngine engine) {
        mEngine = engine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEngine != null) {
            mEngine.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the engine declines the touch, returning false lets the event fall through, and
        // invalidate runs only after a consumed touch.
        if (mEngine != null && mEngine.dispatchTouchEvent(event)) {
            invalidate();
            return true;
        }
        return false;
    }

    /** True when the view used the back key itself. */
    public boolean onBackPressed() {
        // Always false here, so the caller handles back itself unless a subclass overrides this.
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }
}
