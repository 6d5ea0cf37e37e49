package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.cydelor.common.ui.editor.TransformDisplay;
import com.ixtanex.hz.selfportrait.editor.font.TextDisplay;

/**
 * One stamp or text on the photo: its display is moved by dragging, turned and sized with the
 * handle at its lower right corner or with two fingers, and removed with the handle at its upper
 * left corner. Coordinates are those of the canvas the engine draws on.
 */
public class CtrlTransWidget implements Widget {

    public interface OnButtonClickListener {
        void onDeleteClick(CtrlTransWidget widget);

        void onWidgetClick(CtrlTransWidget widget);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_CTRL = 2;
    private static final int MODE_PINCH = 3;

    private final TransformDisplay mDisplay;
    private final boolean mIsText;
    private final float mHandleRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowCtrl = false;
    private OnButtonClickListener mListener;

    private int mMode = MODE_NONE;
    private float mLastX, mLastY;
    private float mDownX, mDownY;
    private double mLastDist, mLastAngle;

    public CtrlTransWidget(Context context, Bitmap bmp) {
        this(context, new BitmapDisplay(context, bmp), false);
    }

    public CtrlTransWidget(Context context, String text) {
        this(context, new TextDisplay(context, text), true);
    }

    private CtrlTransWidget(Context context, TransformDisplay display, boolean isText) {
        mDisplay = display;
        mIsText = isText;
        mHandleRadius = 12 * context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2);
        mHandlePaint.setColor(Color.parseColor("#FF4081"));
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStrokeWidth(3);
    }

    /**
     * Places the display in the middle of the image area, at a third of its width.
     */
    public void setImageDispRect(RectF imageRect) {
        mDisplay.setDisplayRect(new RectF(imageRect));
        float width = Math.max(1, mDisplay.getOriginalWidth());
        float scale = imageRect.width() / 3f / width;
        if (mIsText) {
            scale = 1f;
        }
        mDisplay.scale(scale, scale);
        mDisplay.move(imageRect.centerX() - mDisplay.getCenterX(), imageRect.centerY() - mDisplay.getCenterY());
    }

    public TransformDisplay getDisplay() {
        return mDisplay;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public void showCtrl(boolean show) {
        mShowCtrl = show;
    }

    public boolean isCtrlShown() {
        return mShowCtrl;
    }

    public void setColor(int color) {
        if (mIsText) {
            mDisplay.setColor(color);
        }
    }

    public void setTypeface(Typeface tf) {
        if (mIsText && tf != null) {
            mDisplay.setTypeface(tf);
        }
    }

    public void setText(String text) {
        if (mIsText) {
            mDisplay.setText(text);
        }
    }

    /** The four corners of the display on the canvas: upper left, upper right, lower right, lower left. */
    private float[] corners() {
        RectF src = mDisplay.getOriginalRectF();
        float[] pts = {src.left, src.top, src.right, src.top, src.right, src.bottom, src.left, src.bottom};
        mDisplay.getDisplayMatrix().mapPoints(pts);
        return pts;
    }

    private boolean near(float x, float y, float px, float py) {
        float r = mHandleRadius * 1.5f;
        return (x - px) * (x - px) + (y - py) * (y - py) <= r * r;
    }

    @Override
    public void draw(Canvas canvas) {
        mDisplay.draw(canvas);
        if (!mShowCtrl) {
            return;
        }
        float[] c = corners();
        Path path = new Path();
        path.moveTo(c[0], c[1]);
        path.lineTo(c[2], c[3]);
        path.lineTo(c[4], c[5]);
        path.lineTo(c[6], c[7]);
        path.close();
        canvas.drawPath(path, mBorderPaint);
        // delete handle: a cross
        canvas.drawCircle(c[0], c[1], mHandleRadius, mHandlePaint);
        float h = mHandleRadius / 2;
        canvas.drawLine(c[0] - h, c[1] - h, c[0] + h, c[1] + h, mMarkPaint);
        canvas.drawLine(c[0] - h, c[1] + h, c[0] + h, c[1] - h, mMarkPaint);
        // turn and size handle: a ring
        canvas.drawCircle(c[4], c[5], mHandleRadius, mHandlePaint);
        canvas.drawCircle(c[4], c[5], h, mBorderPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX(0), y = event.getY(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                if (mShowCtrl && near(x, y, c[0], c[1])) {
                    mMode = MODE_NONE;
                    if (mListener != null) {
                        mListener.onDeleteClick(this);
                    }
                    return true;
                }
                if (mShowCtrl && near(x, y, c[4], c[5])) {
                    mMode = MODE_CTRL;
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
                if (mMode == MODE_NONE || event.getPointerCount() < 2) {
                    return false;
                }
                mMode = MODE_PINCH;
                mLastDist = distance(x, y, event.getX(1), event.getY(1));
                mLastAngle = angle(x, y, event.getX(1), event.getY(1));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    mDisplay.move(x - mLastX, y - mLastY);
                } else if (mMode == MODE_CTRL) {
                    turnAndSize(distance(x, y, mDisplay.getCenterX(), mDisplay.getCenterY()),
                            angle(mDisplay.getCenterX(), mDisplay.getCenterY(), x, y));
                } else if (mMode == MODE_PINCH && event.getPointerCount() >= 2) {
                    turnAndSize(distance(x, y, event.getX(1), event.getY(1)),
                            angle(x, y, event.getX(1), event.getY(1)));
                } else {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == MODE_PINCH) {
                    // the finger left keeps dragging
                    int left = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(left);
                    mLastY = event.getY(left);
                    mMode = MODE_NONE;
                    return true;
                }
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = mMode != MODE_NONE;
                if (mMode == MODE_MOVE && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(x - mDownX) < mHandleRadius && Math.abs(y - mDownY) < mHandleRadius
                        && mShowCtrl && mListener != null) {
                    mListener.onWidgetClick(this);
                }
                mMode = MODE_NONE;
                return handled;
            }
            default:
                return false;
        }
    }

    private void turnAndSize(double dist, double angle) {
        if (mLastDist > 0 && dist > 0) {
            float scale = (float) (dist / mLastDist);
            mDisplay.scale(scale, scale);
        }
        mDisplay.rotate((float) (angle - mLastAngle));
        mLastDist = dist;
        mLastAngle = angle;
    }

    private static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    private static double angle(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
