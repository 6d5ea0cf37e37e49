/*
 * Fits the bitmap into the view with a margin of half the touch slop, records where it lands in
 * mImageRect (view coordinates), and keeps the crop frame mCrop inside that rectangle. A touch
 * down decides once what the gesture moves: edges, the whole frame, or nothing. Each move passes
 * the finger's change to drag, which clamps it to the photo and a minimum size and, with a fixed
 * ratio, derives one side from the other. Layout resets the frame, so a new bitmap or a size
 * change discards the user's frame.
 */
package com.ixtanex.hz.selfportrait.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo with a crop frame over it. The frame's corners and edges are dragged to size it
 * and its inside to move it; with a fixed aspect ratio it keeps that ratio. getTransformRectF
 * gives the frame in the photo's pixels.
 */
public class CropImageView extends View {

    /** Guidelines: never, while touching, always. */
    public static final int GUIDELINES_OFF = 0, GUIDELINES_ON_TOUCH = 1, GUIDELINES_ON = 2;

    /**
     * Edges are bit flags that combine, e.g. LEFT|TOP = 6 for the top-left corner. MOVE is set
     * only on its own, never together with an edge.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private Bitmap mBitmap = null;
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mCrop = new RectF();
    private boolean mFixedAspectRatio = false;
    /**
     * Kept at 1 or more by setAspectRatio, so the ratio divisions never divide by zero.
     */
    private int mAspectX = 1, mAspectY = 1;
    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private int mEdges = NONE;
    /**
     * Moves are applied as the difference from the last event, not from the down point.
     */
    private float mLastX, mLastY;
    /**
     * 24 dp. Besides being the grab distance, half of it is the image margin and twice it is the
     * smallest frame side.
     */
    private final float mTouchSlop;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = 24 * context.getResources().getDisplayMetrics().density;
        mShadePaint.setColor(Color.parseColor("#99000000"));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
        mGuidePaint.setColor(Color.parseColor("#AAFFFFFF"));
        mGuidePaint.setStrokeWidth(1);
    }

    public void setImageBitmap(Bitmap bmp) {
        mBitmap = bmp;
        layoutImage();
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        if (!fixed) {
            mCrop.set(mImageRect);
        } else {
            applyAspectRatio();
        }
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        // Values below 1 become 1, so (0, 3) is treated as 1:3.
        mAspectX = Math.max(1, aspectX);
        mAspectY = Math.max(1, aspectY);
        if (mFixedAspectRatio) {
            applyAspectRatio();
        }
        invalidate();
    }

    /** The crop frame in the photo's pixels. */
    public RectF getTransformRectF() {
        // mCrop is in view coordinates, and the inverse matrix takes it to bitmap pixels: a bitmap
        // shown at half size turns a 200 px frame into 400 px. If the matrix can't be inverted,
        // the view rectangle is used unchanged.
        RectF rect = new RectF(mCrop);
        Matrix inverse = new Matrix();
        if (mMatrix.invert(inverse)) {
            inverse.mapRect(rect);
        }
        if (mBitmap != null) {
            rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        // The view has no size before layout, so onSizeChanged repeats this once it does.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pad = mTouchSlop / 2;
        // CENTER keeps proportions: a 1000x500 bitmap in a 600x600 area becomes 600x300, centred
        // vertically.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(pad, pad, getWidth() - pad, getHeight() - pad), Matrix.ScaleToFit.CENTER);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        mCrop.set(mImageRect);
        if (mFixedAspectRatio) {
            applyAspectRatio();
        }
    }

    /** The largest frame of the ratio in the middle of the photo. */
    private void applyAspectRatio() {
        if (mImageRect.isEmpty()) {
            return;
        }
        float ratio = mAspectX / (float) mAspectY;
        // Starts from the full width and switches to the full height when that is too tall. A
        // 600x300 photo at 1:1 gives h = 600 > 300, so the frame becomes 300x300 in the middle.
        float w = mImageRect.width(), h = w / ratio;
        if (h > mImageRect.height()) {
            h = mImageRect.height();
            w = h * ratio;
        }
        mCrop.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        // Full-width strips above and below the frame, then strips to its left and right only
        // between its top and bottom, so no area is shaded twice.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCrop.top, mShadePaint);
        canvas.drawRect(mImageRect.left, mCrop.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, mCrop.top, mCrop.left, mCrop.bottom, mShadePaint);
        canvas.drawRect(mCrop.right, mCrop.top, mImageRect.right, mCrop.bottom, mShadePaint);
        canvas.drawRect(mCrop, mFramePaint);
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mEdges != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = mCrop.left + mCrop.width() * i / 3, y = mCrop.top + mCrop.height() * i / 3;
                canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mGuidePaint);
                canvas.drawLine(mCrop.left, y, mCrop.right, y, mGuidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mEdges = NONE;
                // Left is tested before right and top before bottom, so on a frame narrower than
                // two slops the left or top edge wins. Each test uses one axis only, so a touch
                // level with the left line but far above the frame still grabs that edge.
                if (Math.abs(x - mCrop.left) < mTouchSlop) mEdges |= LEFT;
                else if (Math.abs(x - mCrop.right) < mTouchSlop) mEdges |= RIGHT;
                if (Math.abs(y - mCrop.top) < mTouchSlop) mEdges |= TOP;
                else if (Math.abs(y - mCrop.bottom) < mTouchSlop) mEdges |= BOTTOM;
                if (mEdges == NONE && mCrop.contains(x, y)) {
                    mEdges = MOVE;
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                // A miss returns false, which gives up the gesture, so no moves follow.
                return mEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mEdges == NONE) {
                    return false;
                }
                drag(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEdges = NONE;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void drag(float dx, float dy) {
        if (mEdges == MOVE) {
            // Limited so the frame stays on the photo: with 10 px left to the right edge, a 25 px
            // drag moves it 10.
            dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, dx));
            dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, dy));
            mCrop.offset(dx, dy);
            return;
        }
        // Each dragged edge stops at the photo's border and keeps the frame at least twice the
        // slop across.
        float min = mTouchSlop * 2;
        RectF r = new RectF(mCrop);
        if ((mEdges & LEFT) != 0) r.left = Math.max(mImageRect.left, Math.min(r.right - min, r.left + dx));
        if ((mEdges & RIGHT) != 0) r.right = Math.min(mImageRect.right, Math.max(r.left + min, r.right + dx));
        if ((mEdges & TOP) != 0) r.top = Math.max(mImageRect.top, Math.min(r.bottom - min, r.top + dy));
        if ((mEdges & BOTTOM) != 0) r.bottom = Math.min(mImageRect.bottom, Math.max(r.top + min, r.bottom + dy));
        if (mFixedAspectRatio && (mEdges & (LEFT | RIGHT)) == 0) {
            // a top or bottom edge alone: the width follows the height, from the left edge
            r.right = r.left + r.height() * mAspectX / mAspectY;
            if (r.right > mImageRect.right) {
                return;
            }
        } else if (mFixedAspectRatio) {
            // the height follows the width, from the edge that stays
            float h = r.width() * mAspectY / mAspectX;
            if ((mEdges & TOP) != 0) r.top = r.bottom - h;
            else r.bottom = r.top + h;
            if (r.top < mImageRect.top || r.bottom > mImageRect.bottom) {
                return;
            }
        }
        mCrop.set(r);
    }
}
