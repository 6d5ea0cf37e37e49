/*
 * Holds a TransformDisplay (a bitmap, plain text or stroked text) and works on it only through its
 * matrix. corners() maps the display's original rectangle through the display matrix, and both
 * draw and the button hit tests use those mapped corners, so the buttons follow the widget as it
 * turns or mirrors. dispatchTouchEvent is a small state machine: the down picks a button, a drag
 * or nothing; a second finger switches to a pinch; the up ends the gesture and may report a tap.
 * Delete and copy are only reported to the listener; the widget neither removes nor adds itself.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * A sticker or text on the editor: its display, and the buttons around it when it is selected
 * (delete at the upper left corner, copy at the upper right, mirror at the lower left, and the turn
 * and size control at the lower right; a button without a bitmap is not there). One finger drags it
 * or works a button, two fingers turn and size it.
 */
public class CtrlTransWidget implements Widget {

    public interface OnButtonClickListener {
        void onDeleteClick(CtrlTransWidget widget);

        void onCopyClick(CtrlTransWidget widget);

        void onWidgetClick(CtrlTransWidget widget);
    }

    /**
     * The current gesture in mMode: NONE is not handled, MOVE is a one-finger drag, CTRL turns and
     * sizes about the centre from the lower right button, PINCH uses two fingers.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_CTRL = 2;
    private static final int MODE_PINCH = 3;
    /** A new widget with auto size takes this part of the image width. */
    private static final float AUTO_SIZE_PART = 1 / 3f;

    private final Context mContext;
    private TransformDisplay mDisplay;
    private final Bitmap mBmpCtrl;
    private final Bitmap mBmpDel;
    private final Bitmap mBmpCpy;
    private final Bitmap mBmpMir;
    private final boolean mStrokeEnable;
    private final float mTouchRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Set by setImageDispRect; this class only carries it over to copies.
     */
    private RectF mImageRect;
    /**
     * The area the display's centre is clamped into while dragging; null means no limit.
     */
    private RectF mCtrlRect;
    /**
     * Read only in setImageDispRect, so it has to be set before that call to take effect.
     */
    private boolean mAutoSize = false;
    private boolean mShowCtrl = false;
    private boolean mShowBorder = false;
    /**
     * Turns the frame off even when mShowBorder asks for it; the buttons are still drawn.
     */
    private boolean mBorderEnable = true;
    private OnButtonClickListener mListener;

    private int mMode = MODE_NONE;
    /**
     * mLastX/mLastY are the previous finger position for drag deltas, and mDownX/mDownY are where
     * the gesture began, for the tap test. mLastDist/mLastAngle are the previous distance and
     * angle, in degrees, of a control or pinch gesture.
     */
    private float mLastX, mLastY;
    private float mDownX, mDownY;
    private double mLastDist, mLastAngle;

    public CtrlTransWidget(Context context, Bitmap bmpDisp, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
        // A bitmap widget is never stroked.
        this(context, new BitmapDisplay(context, bmpDisp), bmpCtrl, bmpDel, bmpCpy, bmpMir, false);
    }

    public CtrlTransWidget(Context context, String text, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir,
                           boolean strokeEnable) {
        // strokeEnable picks the stroked text display. It is also kept so that copies are rebuilt
        // with the same flag.
        this(context, strokeEnable ? new StrokeTextDisplay(context, text) : new TextDisplay(context, text),
                bmpCtrl, bmpDel, bmpCpy, bmpMir, strokeEnable);
    }

    protected CtrlTransWidget(Context context, TransformDisplay display, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy,
                              Bitmap bmpMir, boolean strokeEnable) {
        mContext = context;
        mDisplay = display;
        mBmpCtrl = bmpCtrl;
        mBmpDel = bmpDel;
        mBmpCpy = bmpCpy;
        mBmpMir = bmpMir;
        mStrokeEnable = strokeEnable;
        // 18 dp in pixels, e.g. 54 px at a density of 3. It is both the hit radius of a button and
        // the most a finger may travel for a tap.
        mTouchRadius = 18 * context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        // 2 pixels, not scaled by density.
        mBorderPaint.setStrokeWidth(2);
    }

    public TransformDisplay getDisplay() {
        return mDisplay;
    }

    public void setDisplay(TransformDisplay display) {
        mDisplay = display;
    }

    public void setOnDeleteClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public void setAutoSize(boolean autoSize) {
        mAutoSize = autoSize;
    }

    public void setShowBorderEnable(boolean enable) {
        mBorderEnable = enable;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setHint(CharSequence hint) {
        mDisplay.setHint(hint);
    }

    public void setColor(int color) {
        mDisplay.setColor(color);
    }

    public void setTypeface(Typeface tf) {
        // A null typeface is ignored and the current one kept.
        if (tf != null) {
            mDisplay.setTypeface(tf);
        }
    }

    public void setText(String text) {
        mDisplay.setText(text);
    }

    public void scale(float scaleX, float scaleY) {
        mDisplay.scale(scaleX, scaleY);
    }

    /** The image area the display is clipped to; with auto size it takes a third of its width. */
    public void setImageDispRect(RectF imageRect) {
        // Copied, so later changes to the caller's rect do not move the clip area.
        mImageRect = new RectF(imageRect);
        mDisplay.setDisplayRect(mImageRect);
        // A zero original width is left unscaled, avoiding a division by zero.
        if (mAutoSize && mDisplay.getOriginalWidth() > 0) {
            // An image 900 px wide and a display 150 px wide originally give 900 / 3 / 150 = 2.
            float scale = imageRect.width() * AUTO_SIZE_PART / mDisplay.getOriginalWidth();
            mDisplay.scale(scale, scale);
        }
    }

    public void setDisplayRect(RectF ctrlRect, int gravity) {
        setDisplayRect(ctrlRect, gravity, false);
    }

    /**
     * The area the widget is placed and kept in: at its centre when toCenter, else against the
     * side gravity names (CtrlTransEditorView.TOP, LEFT, RIGHT, BOTTOM or CENTER).
     */
    public void setDisplayRect(RectF ctrlRect, int gravity, boolean toCenter) {
        if (ctrlRect == null) {
            // A null area leaves both the old control area and the position as they were.
            return;
        }
        mCtrlRect = new RectF(ctrlRect);
        // Bounds of the turned display, so an aligned widget's outermost corner just touches the
        // named side.
        RectF bounds = displayBounds();
        float targetX = ctrlRect.centerX();
        float targetY = ctrlRect.centerY();
        if (!toCenter) {
            switch (gravity) {
                case CtrlTransEditorView.TOP:
                    // With an area top of 100 and a display height of 60, the centre y is 130, so
                    // the top edge sits at 100; x stays at the area's centre.
                    targetY = ctrlRect.top + bounds.height() / 2;
                    break;
                case CtrlTransEditorView.BOTTOM:
                    targetY = ctrlRect.bottom - bounds.height() / 2;
                    break;
                case CtrlTransEditorView.LEFT:
                    targetX = ctrlRect.left + bounds.width() / 2;
                    break;
                case CtrlTransEditorView.RIGHT:
                    targetX = ctrlRect.right - bounds.width() / 2;
                    break;
                // CENTER and unknown values keep the area's centre on both axes.
                default:
                    break;
            }
        }
        // move takes an offset, so the target is turned into its distance from the current centre.
        mDisplay.move(targetX - mDisplay.getCenterX(), targetY - mDisplay.getCenterY());
    }

    /** controls: the buttons; border: the frame of a selected widget. */
    public void showCtrl(boolean controls, boolean border) {
        mShowCtrl = controls;
        mShowBorder = border;
    }

    /** A new widget with the same display, buttons and settings, its controls hidden. */
    public CtrlTransWidget copy() {
        // The display is cloned, so the two widgets move apart. The rects are shared with the copy
        // rather than copied; this class only ever replaces them. mShowBorder also starts false in
        // the copy.
        CtrlTransWidget copy = new CtrlTransWidget(mContext, mDisplay.clone(), mBmpCtrl, mBmpDel, mBmpCpy, mBmpMir,
                mStrokeEnable);
        copy.mImageRect = mImageRect;
        copy.mCtrlRect = mCtrlRect;
        copy.mAutoSize = mAutoSize;
        copy.mBorderEnable = mBorderEnable;
        copy.mBorderPaint.setColor(mBorderPaint.getColor());
        copy.mListener = mListener;
        return copy;
    }

    public void destroy() {
        // Only the listener is dropped, so later taps report nothing; the bitmaps are not
        // recycled.
        mListener = null;
    }

    /** The four corners on the canvas: upper left, upper right, lower right, lower left. */
    private float[] corners() {
        RectF src = mDisplay.getOriginalRectF();
        // Taken from the unturned rectangle, so after a mirror the mapped upper left point can sit
        // on the right on screen, and the delete button goes with it.
        float[] pts = {src.left, src.top, src.right, src.top, src.right, src.bottom, src.left, src.bottom};
        mDisplay.getDisplayMatrix().mapPoints(pts);
        return pts;
    }

    private RectF displayBounds() {
        float[] c = corners();
        // Starts as a zero-size rect at the first corner and grows by union, since a turned
        // display's corners come in any order.
        RectF r = new RectF(c[0], c[1], c[0], c[1]);
        for (int i = 2; i < c.length; i += 2) {
            r.union(c[i], c[i + 1]);
        }
        return r;
    }

    private boolean near(float x, float y, float px, float py) {
        // Squared distances avoid a square root: with a radius of 54, a point 30 across and 40
        // down (distance 50) is near.
        return (x - px) * (x - px) + (y - py) * (y - py) <= mTouchRadius * mTouchRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        mDisplay.draw(canvas);
        // With neither a border nor buttons asked for, only the display is drawn.
        if (!mShowBorder && !mShowCtrl) {
            return;
        }
        float[] c = corners();
        // The frame runs through the four mapped corners, so it turns with the widget and is not
        // an upright box.
        if (mBorderEnable) {
            Path path = new Path();
            path.moveTo(c[0], c[1]);
            path.lineTo(c[2], c[3]);
            path.lineTo(c[4], c[5]);
            path.lineTo(c[6], c[7]);
            path.close();
            canvas.drawPath(path, mBorderPaint);
        }
        if (mShowCtrl) {
            // Each button is centred on its corner, the same point the hit test in
            // dispatchTouchEvent uses.
            drawButton(canvas, mBmpDel, c[0], c[1]);
            drawButton(canvas, mBmpCpy, c[2], c[3]);
            drawButton(canvas, mBmpCtrl, c[4], c[5]);
            drawButton(canvas, mBmpMir, c[6], c[7]);
        }
    }

    private void drawButton(Canvas canvas, Bitmap bmp, float cx, float cy) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f, mButtonPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first pointer drives button hits and drags; the second is read just for
        // pinches.
        float x = event.getX(0), y = event.getY(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Checked in the order delete, copy, mirror, control, so when buttons overlap on a
                // small widget the first match wins.
                float[] c = corners();
                if (mShowCtrl && mBmpDel != null && near(x, y, c[0], c[1])) {
                    // A button tap ends the gesture at once, so the following moves and the up do
                    // nothing and no widget click is reported.
                    mMode = MODE_NONE;
                    if (mListener != null) {
                        mListener.onDeleteClick(this);
                    }
                    return true;
                }
                if (mShowCtrl && mBmpCpy != null && near(x, y, c[2], c[3])) {
                    mMode = MODE_NONE;
                    if (mListener != null) {
                        mListener.onCopyClick(this);
                    }
                    return true;
                }
                if (mShowCtrl && mBmpMir != null && near(x, y, c[6], c[7])) {
                    mMode = MODE_NONE;
                    // The mirror is applied on the down itself, and no listener is called.
                    mDisplay.mirror(true, false);
                    return true;
                }
                if (mShowCtrl && mBmpCtrl != null && near(x, y, c[4], c[5])) {
                    mMode = MODE_CTRL;
                    // The finger's distance and angle from the display's centre are the starting
                    // point for turning and sizing.
                    mLastDist = distance(x, y, mDisplay.getCenterX(), mDisplay.getCenterY());
                    mLastAngle = angle(mDisplay.getCenterX(), mDisplay.getCenterY(), x, y);
                } else if (mDisplay.isPointInDisp(x, y)) {
                    mMode = MODE_MOVE;
                } else {
                    mMode = MODE_NONE;
                    return false;
                }
                mLastX = mDownX = x;
                mLastY = mDownY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() < 2) {
                    return false;
                }
                // A second finger switches to a pinch whatever the first finger was doing, a drag
                // or the control button included.
                mMode = MODE_PINCH;
                // The distance and angle between the first two pointers are the starting point of
                // the pinch.
                mLastDist = distance(x, y, event.getX(1), event.getY(1));
                mLastAngle = angle(x, y, event.getX(1), event.getY(1));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    // The delta is taken from the previous event, so each move adds only the new
                    // travel.
                    moveInside(x - mLastX, y - mLastY);
                } else if (mMode == MODE_CTRL) {
                    turnAndSize(distance(x, y, mDisplay.getCenterX(), mDisplay.getCenterY()),
                            angle(mDisplay.getCenterX(), mDisplay.getCenterY(), x, y));
                } else if (mMode == MODE_PINCH && event.getPointerCount() >= 2) {
                    turnAndSize(distance(x, y, event.getX(1), event.getY(1)),
                            angle(x, y, event.getX(1), event.getY(1)));
                } else {
                    // Moves of an unhandled gesture are not consumed.
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == MODE_PINCH) {
                    // The finger that stays is index 1 when pointer 0 lifts, else 0. The drag
                    // continues from its position, so the widget does not jump.
                    int left = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(left);
                    mLastY = event.getY(left);
                    mMode = MODE_MOVE;
                    return true;
                }
                // Lifting an extra finger in any other handled mode keeps the gesture going.
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = mMode != MODE_NONE;
                // A tap is a drag that ended within the touch radius of its start on each axis:
                // with a radius of 54 px, a travel of 20 across and 10 down counts. A cancel never
                // counts.
                if (mMode == MODE_MOVE && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(x - mDownX) < mTouchRadius && Math.abs(y - mDownY) < mTouchRadius
                        && mListener != null) {
                    mListener.onWidgetClick(this);
                }
                mMode = MODE_NONE;
                return handled;
            }
            default:
                return false;
        }
    }

    /** Moves the display, keeping its centre inside the control area. */
    private void moveInside(float dx, float dy) {
        if (mCtrlRect != null) {
            // With an area from 0 to 500, a centre at 490 and a dx of 30, cx is clamped to 500, so
            // dx becomes 10.
            float cx = Math.max(mCtrlRect.left, Math.min(mCtrlRect.right, mDisplay.getCenterX() + dx));
            float cy = Math.max(mCtrlRect.top, Math.min(mCtrlRect.bottom, mDisplay.getCenterY() + dy));
            dx = cx - mDisplay.getCenterX();
            dy = cy - mDisplay.getCenterY();
        }
        mDisplay.move(dx, dy);
    }

    private void turnAndSize(double dist, double angle) {
        // A zero distance, with the finger on the centre, would give a scale of 0 or infinity, so
        // sizing is skipped for that step while the turn still applies.
        if (mLastDist > 0 && dist > 0) {
            // A finger moving from 100 px to 150 px from the centre gives a scale of 1.5 for this
            // step.
            float scale = (float) (dist / mLastDist);
            mDisplay.scale(scale, scale);
        }
        // The difference in degrees. Crossing the ±180 line, e.g. from 179 to -179, gives -358,
        // which leaves the widget where a turn of +2 would.
        mDisplay.rotate((float) (angle - mLastAngle));
        mLastDist = dist;
        mLastAngle = angle;
    }

    private static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    private static double angle(float x1, float y1, float x2, float y2) {
        // atan2 with screen y growing downward, so positive angles turn clockwise on screen: a
        // point straight below the first gives 90.
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
