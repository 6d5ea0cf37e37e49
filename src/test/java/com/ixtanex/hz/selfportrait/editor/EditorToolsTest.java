/*
 * Exercises single tool views apart from EditorActivity. A plain Activity hosts a new EditEngine,
 * holding a 60 by 40 skin-coloured photo with one black pixel at (30, 20) that is recorded as the
 * first history entry. Each tool view is built on that engine, shown through show, driven by
 * clicks or touches, and checked on the engine's bitmap and the shared history.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's tools work on the photo: a tool changes it, and its confirm keeps the result in
 * the history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private Activity activity;
    private EditEngine engine;

    @Before
    public void openPhoto() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the engine is built, for code that reads the app context through AppConfig.
        AppConfig.getInstance().appContext = activity.getApplicationContext();
        engine = new EditEngine(activity);
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 180, 150));
        photo.setPixel(30, 20, Color.BLACK);
        engine.loadImage(photo);
        EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
    }

    @After
    public void clearHistory() {
        EditorHistory.getInstance().clear();
    }

    private void show(EditorViewBase view) {
        view.setHandler(new Handler(Looper.getMainLooper()));
        activity.setContentView(view);
        view.startDisplayViewAnim();
        // Runs the display animation's queued work so the view is laid out before clicks and
        // coordinate mapping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rotateTurnsThePhotoAndConfirmKeepsIt() {
        EditorViewRotate rotate = new EditorViewRotate(activity, engine, true);
        show(rotate);

        rotate.findViewById(R.id.btn_rotate_right).performClick();
        rotate.findViewById(R.id.editor_button_confirm).performClick();

        // One right turn swaps the sides: 60 by 40 becomes 40 by 60.
        assertEquals(40, engine.getEditBitmap().getWidth());
        assertEquals(60, engine.getEditBitmap().getHeight());
        // Confirm adds the rotated photo after the opening entry, so the index goes from 0 to 1.
        assertEquals(1, EditorHistory.getInstance().getIndex());
    }

    @Test
    public void aTapOnASpotFillsItWithTheSkinAroundIt() {
        EditorViewDeblemish deblemish = new EditorViewDeblemish(activity, engine, true);
        show(deblemish);
        float[] spot = {30, 20};
        // Turns the spot's photo coordinates into touch coordinates: first through the engine's
        // image matrix, then through the display view's scale matrix.
        engine.getImageMatrix().mapPoints(spot);
        deblemish.mDispView.getScaleMatrix().mapPoints(spot);

        long now = SystemClock.uptimeMillis();
        deblemish.mDispView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, spot[0], spot[1], 0));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        deblemish.mDispView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, spot[0], spot[1], 0));

        assertTrue(deblemish.isModified());
        // The black pixel now has exactly the uniform skin colour around it.
        assertEquals(Color.rgb(230, 180, 150), engine.getEditBitmap().getBitmap().getPixel(30, 20));
    }
}
