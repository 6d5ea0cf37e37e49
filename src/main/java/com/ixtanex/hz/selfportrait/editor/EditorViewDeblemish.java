/*
 * Removes skin spots on a tap. A short tap is mapped from screen to photo pixels, the circle
 * around it is refilled in place from the pixels on its rim, and the changed bitmap goes back to
 * the engine. The touch listener only detects taps and always returns false, so zooming and
 * panning still work. A counter of fills decides isModified; back resets it, and onDestory
 * detaches the listener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face tool (mode 12): each tap on a spot of skin fills the spot with the skin around it.
 */
public class EditorViewDeblemish extends EditorViewBase {

    /**
     * In milliseconds: a press held this long or longer is not a tap.
     */
    private static final long MAX_TAP_TIME = 300;

    /**
     * Raised only when fillSpot returns true, so taps off the photo don't count.
     */
    private int mSpotCount = 0;
    private float mDownX, mDownY;

    public EditorViewDeblemish(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewDeblemish(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 12);
        initControls();
    }

    private void initControls() {
        setTitle(R.string.edt_lbl_deblemish);
        inflate(getContext(), R.layout.editor_panel_deblemish_bottom, bottomPanel);
        initBottomButtons();
        mDispView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap is an up within MAX_TAP_TIME of its down that moved less than the spot
                // radius; at density 2 the radius is 24 px, so a finger that slid 30 px is not a
                // tap.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getEventTime() - event.getDownTime() < MAX_TAP_TIME
                        && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < getSpotRadiusOnScreen()) {
                    removeSpotAt(event.getX(), event.getY());
                }
                // the display still zooms and pans
                return false;
            }
        });
    }

    private float getSpotRadiusOnScreen() {
        // 12 dp in screen pixels, which is 36 px at density 3.
        return 12 * getResources().getDisplayMetrics().density;
    }

    /** Removes the spot under the display point (x, y). */
    public void removeSpotAt(float x, float y) {
        if (engine == null || engine.getEditBitmap() == null) {
            return;
        }
        // Photo to screen is the engine's image matrix followed by the display's zoom. Inverting
        // it takes the tap back into photo pixels; if it can't be inverted, the tap is ignored.
        Matrix toView = new Matrix(engine.getImageMatrix());
        toView.postConcat(mDispView.getScaleMatrix());
        Matrix toImage = new Matrix();
        if (!toView.invert(toImage)) {
            return;
        }
        float[] p = {x, y};
        toImage.mapPoints(p);
        // mapRadius applies the zoom to the radius: at 2x zoom, 24 screen px become 12 photo px.
        // The minimum of 2 stops a far zoom from shrinking the circle to nothing.
        float radius = toImage.mapRadius(getSpotRadiusOnScreen());
        Bitmap bmp = engine.getEditBitmap().getBitmap();
        // The bitmap is changed in place before engine.apply; the count and the redraw follow only
        // when a fill happened.
        if (fillSpot(bmp, Math.round(p[0]), Math.round(p[1]), Math.max(2, Math.round(radius)))) {
            mSpotCount++;
            engine.apply(bmp);
            mDispView.invalidate();
        }
    }

    /**
     * Fills the circle (cx, cy, r) from its rim: each pixel is the mean of the blends of the rim
     * pixels left and right of it and above and below it. False when the circle is off the photo.
     */
    static boolean fillSpot(Bitmap bmp, int cx, int cy, int r) {
        // The window is the circle's bounding box grown by one pixel so it includes the rim, then
        // clipped to the bitmap. A centre off the bitmap, or a window only one pixel wide or tall,
        // gives false.
        int w = bmp.getWidth(), h = bmp.getHeight();
        int left = Math.max(0, cx - r - 1), top = Math.max(0, cy - r - 1);
        int right = Math.min(w - 1, cx + r + 1), bottom = Math.min(h - 1, cy + r + 1);
        if (cx < 0 || cy < 0 || cx >= w || cy >= h || right <= left || bottom <= top) {
            return false;
        }
        int bw = right - left + 1, bh = bottom - top + 1;
        int[] src = new int[bw * bh];
        bmp.getPixels(src, 0, bw, left, top, bw, bh);
        // Reads come only from src, so pixels already filled never feed later ones.
        int[] dst = src.clone();
        for (int y = top; y <= bottom; y++) {
            int dy = y - cy;
            if (dy * dy >= r * r) {
                continue;
            }
            // half is the row's half-width inside the circle; with r = 5 and dy = 3 it is 4, so x
            // runs from cx-4 to cx+4.
            int half = (int) Math.sqrt(r * r - dy * dy);
            for (int x = cx - half; x <= cx + half; x++) {
                if (x < left || x > right) {
                    continue;
                }
                int dx = x - cx;
                int halfV = (int) Math.sqrt(r * r - dx * dx);
                // The rim samples lie one pixel past the ends of the row and the column, clamped
                // into the window where the circle meets the bitmap edge.
                int xl = clamp(cx - half - 1, left, right), xr = clamp(cx + half + 1, left, right);
                int yt = clamp(cy - halfV - 1, top, bottom), yb = clamp(cy + halfV + 1, top, bottom);
                // th is x's place between the two rim pixels: with xl = 10, xr = 20 and x = 13 it
                // is 0.3, so the left colour weighs 0.7. Equal ends give 0.5 and avoid dividing by
                // zero.
                float th = xr == xl ? 0.5f : (x - xl) / (float) (xr - xl);
                float tv = yb == yt ? 0.5f : (y - yt) / (float) (yb - yt);
                int hc = blend(src[(y - top) * bw + xl - left], src[(y - top) * bw + xr - left], th);
                int vc = blend(src[(yt - top) * bw + x - left], src[(yb - top) * bw + x - left], tv);
                dst[(y - top) * bw + x - left] = blend(hc, vc, 0.5f);
            }
        }
        bmp.setPixels(dst, 0, bw, left, top, bw, bh);
        return true;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int blend(int c1, int c2, float t) {
        // Each 8-bit channel, alpha included, becomes c1*(1-t) + c2*t, rounded; t = 0 gives c1, t
        // = 1 gives c2.
        int a = Math.round(((c1 >>> 24) & 0xff) * (1 - t) + ((c2 >>> 24) & 0xff) * t);
        int r = Math.round(((c1 >> 16) & 0xff) * (1 - t) + ((c2 >> 16) & 0xff) * t);
        int g = Math.round(((c1 >> 8) & 0xff) * (1 - t) + ((c2 >> 8) & 0xff) * t);
        int b = Math.round((c1 & 0xff) * (1 - t) + (c2 & 0xff) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean isModified() {
        return mSpotCount > 0;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the count before the base class handles back, so isModified turns false.
        mSpotCount = 0;
        return super.onBackPressed();
    }

    @Override
    public void onDestory() {
        // Taps on the display stop reaching this tool once it is destroyed.
        mDispView.setOnTouchListener(null);
        super.onDestory();
    }
}
