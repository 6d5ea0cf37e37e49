/*
 * Draws one bitmap inside a rectangular collage region and lets the user pan and pinch it while
 * the region stays covered. setRegion builds mMatCanvas from the bitmap size, orientation and
 * stored zoom so that the image covers the region, centred. onDrag and onZoom then change that
 * matrix through computeTranlation and computeScale, which record in mRevertValue whether the
 * image has stopped covering the region. ensureRevertOpt later reads that flag and either animates
 * back to the unzoomed fit or restores the matrix saved in mMatTransBorder. The draw methods all
 * clip to the region and reuse lazily created paints.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A cell of a collage which draws an image inside a rectangular region.
 */
public class Cell {
    /* Revert option type */
    private final int TYPE_NULLL_REVERT = 1;         // 未触发回复操作，或者触发后重置
    private final int TYPE_SCALE_REVERT = 2;         // 回复到最原始状态
    private final int TYPE_TRANS_REVERT = 3;         // 触发平移回复

    /* Used for revert option */
    private int mRevertValue = TYPE_NULLL_REVERT;

    /* Max scale value of image */
    private float MAX_SCALE = 3.0f;

    /* Resource bitmap and region */
    private Bitmap mImage = null;
    private Bitmap mCover = null;
    /**
     * Held by reference: setRegion stores the caller's RectF as is, and every bounds check reads
     * it.
     */
    private RectF mRegion = null;
    /**
     * Destination rectangle for drawCover; it is only set by setCoverRegion.
     */
    private RectF mCoverRegion = null;

    /* The bound of the image before mapping */
    private RectF mImageRect = new RectF();

    /* The width, height of image(0.0f, 0.0f, mImageWidth, mImageHeight) */
    private int mImageWidth = 0;
    /**
     * Filled by verifyImage from the current bitmap; these form the source rectangle mImageRect.
     */
    private int mImageHeight = 0;

    /* The width, height of display image */
    private int mDisplayWidth = 0;
    /**
     * Swapped with the image size when the orientation is 90 or 270, so fitting uses the rotated
     * footprint.
     */
    private int mDisplayHeight = 0;

    /* Paint of the selection frame */
    private Paint mSelectPaint = null;

    /* Paints and matrices used to draw the image in the rect mRegion */
    private Paint mPaintBound = null;
    private Paint mPaintDrag = null;
    private Paint mPaint = null;
    /**
     * Maps image coordinates (mImageRect) to canvas coordinates; gestures change it in place.
     */
    private Matrix mMatCanvas = new Matrix();
    /**
     * The fitted matrix before the zoom factor is applied; the scale revert animates back to it.
     */
    private Matrix mMatOrginalCanvas = new Matrix();
    /**
     * Snapshot of mMatCanvas taken the first time a drag leaves part of the region uncovered; it
     * stays null otherwise.
     */
    private Matrix mMatTransBorder = null;     // Used for translation revert
    /**
     * Absolute rotation in degrees; only 90, 180 and 270 get a corrective translation in
     * setRegion.
     */
    private int mOrientation = 0;

    /* State changing when event */
    private boolean mBlSelect = false;

    /* Used when drawing the dragged image */
    private Matrix mMatDrag = new Matrix();
    /**
     * Allocated on first drag draw and reused, so later frames allocate nothing.
     */
    private RectF mDragRegion = null;

    /* -----------------Using for touch event----------------- */
    private float mZoomValue = 1f;
    private MatrixAnimation mAnim = null;

    /* Various gesture mode */
    private final int NONE = 0;
    private final int ZOOM = 1;
    private final int DRAG = 2;
    /**
     * DRAG after onDown, ZOOM once two fingers are more than 5 px apart, NONE after onUp or a tap.
     */
    private int mGestureMode = NONE;

    /* Record the position, middle position, last distance of two fingers. */
    private PointF mPointStart = new PointF();
    private PointF mPointMid = new PointF();
    /**
     * Finger distance from the previous onZoom call; each pinch step scales by the ratio of new to
     * last.
     */
    private float mLastDistance = 0;

    /* Record whether the cell has been moved */
    private boolean mHasMoved = false;
    /* ----------------------End----------------------- */

    public Cell() {
        mZoomValue = 1f;
        mAnim = new MatrixAnimation();
    }

    /**
     * Clears zoom and rotation only; the matrix keeps its old values until setRegion runs again,
     * as setImage does after calling this.
     */
    public void reset() {
        mZoomValue = 1f;
        mOrientation = 0;
    }

    /**
     * Rebuilds the matrix from scratch, so any pan is lost while zoom and orientation are kept.
     * Region must be non-null. Example with a 400x300 image, orientation 0 and region
     * (0,0,200,200): scale = max(200/400, 200/300) = 0.667. The centring shift is (-100,-50), and
     * scaling about (100,100) gives image bounds x -33..233 and y 0..200, so the height fits
     * exactly and the width is cropped.
     */
    public void setRegion(RectF region) {
        mRevertValue = TYPE_NULLL_REVERT;
        mRegion = region;

        mMatCanvas.reset();
        mMatOrginalCanvas.reset();
        mMatTransBorder = null;

        verifyImage();
        // Rotating about the origin moves the image out of positive space. For 90 degrees a
        // 400x300 image lands at x -300..0, so a shift by the image height brings it back to
        // 0..300.
        mMatCanvas.postRotate(mOrientation);

        switch (mOrientation) {
            case 90:
                mMatCanvas.postTranslate(mImageHeight, 0);
                break;
            case 180:
                mMatCanvas.postTranslate(mImageWidth, mImageHeight);
                break;
            case 270:
                mMatCanvas.postTranslate(0, mImageWidth);
                break;
        }

        mMatCanvas.postTranslate(mRegion.left, mRegion.top);

        if (mImage != null) {
            float scale = Math.max(mRegion.width() / mDisplayWidth, mRegion.height() / mDisplayHeight);
            mMatCanvas.postTranslate((mRegion.width() - mDisplayWidth) / 2, (mRegion.height() - mDisplayHeight) / 2);
            mMatCanvas.postScale(scale, scale, mRegion.centerX(), mRegion.centerY());

            // Saved before the zoom factor is applied, so a scale revert returns to a plain cover
            // fit with zoom 1.
            mMatOrginalCanvas.set(mMatCanvas); // This is the original canvas, no any transferred
            mMatCanvas.postScale(mZoomValue, mZoomValue, mRegion.centerX(), mRegion.centerY());
        }
    }

    public RectF getRegion() {
        return mRegion;
    }

    /**
     * A null or recycled bitmap is ignored and the previous cover stays.
     */
    public void setCover(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            mCover = bitmap;
        }
    }

    /**
     * Set the image and keep the property of the cell, such as scale and rotate.
     */
    public void setImage(Bitmap image) {
        setImage(image, false);
    }

    /**
     * Set the image and optionally reset the property of the cell, such as scale and rotate.
     *
     * @param resetAttribute whether the scale and rotation are reset
     */
    public void setImage(Bitmap image, boolean resetAttribute) {
        // A null image is accepted; setRegion then skips the fitting step and draw skips the cell.
        mImage = image;
        if (resetAttribute) {
            reset();
        }

        // Before the first setRegion there is nothing to fit against, so the image is only stored.
        if (mRegion != null) {
            setRegion(mRegion);
        }
    }

    public Bitmap getImage() {
        return mImage;
    }

    /**
     * Draws a copy of the image shifted by (dx,dy), clipped to the region moved by the same
     * amount. A half-transparent black fill is laid over it. When a translation snapshot exists,
     * the copy starts from that covering position instead of the current one.
     */
    public void drawDragImage(Canvas canvas, float dx, float dy) {
        if (mPaintDrag == null) {
            mPaintDrag = new Paint();
            mPaintDrag.setColor(0x80000000);
            mPaintDrag.setStyle(Paint.Style.FILL);
            mPaintDrag.setAntiAlias(true);
        }

        if (mMatTransBorder == null) {
            mMatDrag.set(mMatCanvas);
        } else {
            mMatDrag.set(mMatTransBorder);
        }

        if (mImage != null && mRegion != null) {
            if (mDragRegion == null) {
                mDragRegion = new RectF();
            }
            mDragRegion.set(mRegion);
            mDragRegion.offset(dx, dy);
            // The layer bounds act as the clip, so the dragged copy keeps the cell's rectangle
            // shape.
            canvas.saveLayer(mDragRegion, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // Post-translating applies the offset in canvas coordinates, after the cell mapping.
            mMatDrag.postTranslate(dx, dy);
            canvas.concat(mMatDrag);
            // A null source rectangle uses the whole bitmap; the destination has the bitmap's own
            // size, so only the matrix decides placement.
            canvas.drawBitmap(mImage, null, mImageRect, mPaintDrag);
            // Darken the dragged image
            canvas.drawRect(mImageRect, mPaintDrag);
            canvas.restore();
        }
    }

    /**
     * The layer bounded by mRegion clips the transformed image to the cell. Restoring afterwards
     * undoes both the clip and the concat for later drawing on the same canvas.
     */
    public void draw(Canvas canvas) {
        try {
            if (mImage != null && !mImage.isRecycled() && mRegion != null) {
                // Region Image Dependent First
                canvas.saveLayer(mRegion, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.concat(mMatCanvas);
                // Created once and shared with drawCover.
                if (mPaint == null) {
                    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setAntiAlias(true);
                }

                canvas.drawBitmap(mImage, null, mImageRect, mPaint);
                canvas.restore();
            }

        } catch (NullPointerException e) {

        } catch (Exception e) {
        }
    }

    /**
     * Stretches the whole cover bitmap into mCoverRegion, which setCoverRegion must have set
     * before this is called.
     */
    public void drawCover(Canvas canvas) {
        if (mCover != null && !mCover.isRecycled()) {

            if (mPaint == null) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setAntiAlias(true);
            }

            Rect rSrc = new Rect(0, 0, mCover.getWidth(), mCover.getHeight());
            canvas.drawBitmap(mCover, rSrc, mCoverRegion, mPaint);
        }
    }

    /**
     * The rectangle is inset by half the stroke so the stroke lies fully inside the region. The
     * paint is built once, so the width from the first call is the one kept.
     */
    public void drawSelect(Canvas canvas, float paintWith) {
        if (mBlSelect) {
            if (mSelectPaint == null) {
                mSelectPaint = new Paint();
                mSelectPaint.setAntiAlias(true);
                mSelectPaint.setStyle(Paint.Style.STROKE);
                mSelectPaint.setStrokeWidth(paintWith);
                mSelectPaint.setColor(Color.parseColor("#ff3c5e"));
            }
            canvas.drawRect(mRegion.left + paintWith / 2,
                    mRegion.top + paintWith / 2,
                    mRegion.right - paintWith / 2,
                    mRegion.bottom - paintWith / 2,
                    mSelectPaint);
        }

    }

    /**
     * Only edges lying on the outer bound are inset by half the stroke. Inner edges straddle the
     * shared line, so neighbouring cells each paint half of it. With width 4, an outer left edge
     * at 0 is drawn at 2 and covers 0..4; an inner edge at 200 covers 198..202.
     */
    public void drawBounder(Canvas canvas, float borderWidth, RectF boundRect) {
        if (borderWidth == 0 || mRegion == null || boundRect == null) {
            return;
        }

        if (mPaintBound == null) {
            mPaintBound = new Paint();
            mPaintBound.setAntiAlias(true);
            mPaintBound.setStyle(Paint.Style.STROKE);
            mPaintBound.setStrokeWidth(borderWidth);
            mPaintBound.setColor(Color.WHITE);

        } else {
            // Unlike the select paint, the border width is refreshed on every call.
            mPaintBound.setStrokeWidth(borderWidth);
        }

        float l = mRegion.left;
        float t = mRegion.top;
        float r = mRegion.right;
        float b = mRegion.bottom;

        if (mRegion.left == boundRect.left) {
            l = mRegion.left + borderWidth / 2;
        }

        if (mRegion.top == boundRect.top) {
            t = mRegion.top + borderWidth / 2;
        }

        if (mRegion.right == boundRect.right) {
            r = mRegion.right - borderWidth / 2;
        }
        if (mRegion.bottom == boundRect.bottom) {
            b = mRegion.bottom - borderWidth / 2;
        }
        canvas.drawRect(l, t, r, b, mPaintBound);
    }

    /**
     * Gesture Processing
     */

    public void onDown(float x, float y) {
        // The start point is recorded, and the mode becomes DRAG, so that onDrag moves the image.
        mPointStart.set(x, y);
        mGestureMode = DRAG;
    }

    /**
     * The cell is marked selected and moved even when locked. Movement happens only in DRAG mode,
     * so once a pinch has switched to ZOOM, drags are ignored until onDown sets DRAG again.
     */
    public void onDrag(float dx, float dy, boolean isLocked) {
        mBlSelect = true;
        mHasMoved = true;
        if (!isLocked) {
            // if this cell can move
            if (mGestureMode == DRAG) {
                computeTranlation(mMatCanvas, dx, dy);
            }
        }
    }

    /**
     * On the first qualifying event the last distance is set from that same event, so the first
     * step scales by 1. After that, a spread from 100 to 120 px scales by 1.2 about the finger
     * midpoint.
     */
    public void onZoom(MotionEvent event, boolean isLocked) {
        if (mGestureMode != ZOOM) {
            mLastDistance = spacing(event);
            if (mLastDistance > 5f) {
                mGestureMode = ZOOM;
            }
        }

        mBlSelect = true;
        mHasMoved = true;

        if (!isLocked) {
            if (mGestureMode == ZOOM) {
                float newDist = spacing(event);
                // When fewer than two pointers can be read, spacing returns 0, which stays under
                // this threshold and skips the step.
                if (newDist > 5f) {
                    midPoint(mPointMid, event);
                    float scale = newDist / mLastDistance;
                    mLastDistance = newDist;
                    computeScale(mMatCanvas, scale, mPointMid.x, mPointMid.y);
                }
            }
        }

    }

    /**
     * Does nothing while a scale animation runs. A scale flag animates back to the saved fit. A
     * translation flag, or a leftover snapshot with no flag, snaps the matrix straight back to the
     * snapshot and asks the listener to redraw.
     */
    public void ensureRevertOpt(final Collage.CollageListener listener) {
        if (mAnim.isAnimating()) {
            return;
        }

        switch (mRevertValue) {
            case TYPE_NULLL_REVERT:
                // No mReverting undo option is triggered when this cell is releasing
                // If the translation is revertTriggered for a long time, we'll call
                // onRefreshView here.
                if (mMatTransBorder != null) {
                    mMatCanvas = mMatTransBorder;
                    mMatTransBorder = null;
                    if (listener != null) {
                        listener.onRefreshView();
                    }
                }
                break;

            case TYPE_SCALE_REVERT:
                // Each callback checks that the flag is still set, so frames stop being applied
                // once the flag is cleared, for example by setRegion.
                mAnim.startAnimation(mMatCanvas, mMatOrginalCanvas, new MatrixAnimation.OnRefreshListener() {
                    @Override
                    public void onRefresh(Matrix m) {
                        if (mRevertValue != TYPE_NULLL_REVERT) {
                            mMatCanvas = m;
                            if (listener != null) {
                                listener.onRefreshView();
                            }
                        }
                    }

                    @Override
                    public void onEnd(Matrix m) {
                        if (mRevertValue != TYPE_NULLL_REVERT) {
                            mRevertValue = TYPE_NULLL_REVERT;
                            mMatCanvas = m;
                            // Zoom returns to 1 because the target matrix was saved before any
                            // zoom was applied.
                            mZoomValue = 1f;
                            if (listener != null) {
                                listener.onRefreshView();
                            }
                        }
                    }
                });
                break;

            // No animation here: the snapshot becomes the live matrix at once and is released.
            case TYPE_TRANS_REVERT:
                if (mMatTransBorder != null && mRevertValue != TYPE_NULLL_REVERT) {
                    mRevertValue = TYPE_NULLL_REVERT;
                    mMatCanvas = mMatTransBorder;
                    mMatTransBorder = null;
                    if (listener != null) {
                        listener.onRefreshView();
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Selection is cleared after a move or an auto fill; a plain press-and-release keeps it. Mode
     * and move flag are reset for the next gesture.
     */
    public void onUp(boolean isAutoFill) {
        /* Two condition could make the mBlSelect false
         * 1.hasMoved
         * 2.This is the auto fill
         */
        if (mHasMoved || isAutoFill) {
            mBlSelect = false;
        }

        mHasMoved = false;
        mGestureMode = NONE;
    }

    /**
     * Toggles selection and returns the new state.
     */
    public boolean onSingleTapUp() {
        mBlSelect = !mBlSelect;
        mHasMoved = false;
        mGestureMode = NONE;

        return mBlSelect;
    }

    public void onSelect() {
        mBlSelect = true;
    }

    /**
     * Scale the canvas matrix around (ax, ay). If the scaled image no longer
     * covers the whole region, a scale revert is triggered.
     */
    private void computeScale(Matrix canvasMatrix, float dScale, float ax,
                              float ay) {
        // Coverage is tested with the requested factor before the clamp, so the flag can be set by
        // a step that is then dropped. Example: zoom 2.5 with a step of 1.3 gives 3.25, which is
        // at least 3, so the step becomes 1. Zoom only grows while the image covers the region,
        // though the matrix scales either way.
        float scale = dScale;
        if (mImage != null) {
            RectF prectB = new RectF(mImageRect);
            Matrix tempMatrix = new Matrix(canvasMatrix);
            tempMatrix.postScale(scale, scale, ax, ay);
            tempMatrix.mapRect(prectB);

            /*
             * The operation does not trigger a revert only if the scaled image
             * still covers the whole region.
             */
            if (prectB.left > mRegion.left || prectB.right < mRegion.right ||
                    prectB.top > mRegion.top || prectB.bottom < mRegion.bottom) {
                mRevertValue = TYPE_SCALE_REVERT;

            } else {
                mRevertValue = TYPE_NULLL_REVERT;
            }

            if ((mZoomValue * scale) >= MAX_SCALE) {
                scale = 1;
            }

            if (TYPE_NULLL_REVERT == mRevertValue) {
                mZoomValue *= scale;
            }

            canvasMatrix.postScale(scale, scale, ax, ay);
        }
    }

    /**
     * Translate the canvas matrix. Movement along an axis where the image would
     * leave the region is dropped; otherwise a translation revert is triggered
     * and the matrix before it is kept to revert later.
     */
    private void computeTranlation(Matrix canvasMatrix, float dx, float dy) {
        // Image bounds after the proposed move decide which axis to keep. If the image would
        // expose a gap horizontally but still covers vertically, dx is dropped; the vertical case
        // drops dy. Gaps on both axes raise the translation flag. With bounds x -33..233 and y
        // 0..200 in a region 0..200, dx = 50 would put the left edge at 17, so dx is zeroed.
        if (mImage != null) {
            RectF prectB = new RectF(mImageRect);
            Matrix tempMatrix = new Matrix(canvasMatrix);
            tempMatrix.mapRect(prectB);
            prectB.offset(dx, dy);

            if ((prectB.left >= mRegion.left || prectB.right <= mRegion.right) && prectB.top <= mRegion.top &&
                    prectB.bottom >= mRegion.bottom) {
                dx = 0;
                mRevertValue = TYPE_NULLL_REVERT;

            } else if ((prectB.top >= mRegion.top || prectB.bottom <= mRegion.bottom) &&
                    prectB.left <= mRegion.left && prectB.right >= mRegion.right) {
                dy = 0;
                mRevertValue = TYPE_NULLL_REVERT;

            } else {
                mRevertValue = TYPE_TRANS_REVERT;
            }

            // The image covers the region on every side, so no revert is needed
            if (prectB.left < mRegion.left && prectB.right > mRegion.right &&
                    prectB.top < mRegion.top && prectB.bottom > mRegion.bottom) {
                mRevertValue = TYPE_NULLL_REVERT;
            }

            // Only the first matrix that led to a gap is kept, so a revert returns to the last
            // covering position.
            if (TYPE_TRANS_REVERT == mRevertValue && mMatTransBorder == null) {
                mMatTransBorder = new Matrix(canvasMatrix);
            }

            // Applied to the field, which is the same matrix onDrag passes in, using the possibly
            // zeroed deltas.
            mMatCanvas.postTranslate(dx, dy);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1. If reading them throws, 0 is returned.
     */
    private float spacing(MotionEvent event) {
        float x;
        float y;

        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Average of the first two pointers, used as the pinch anchor.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void printLog() {
        if (mImage != null) {
            Log.d("xuan", "bmpSize=" + mImage.getWidth() + "x" + mImage.getHeight());
        }

        if (mRegion != null) {
            Log.d("xuan", "mRegion=" + mRegion + ", size="
                    + mRegion.width() + "x" + mRegion.height());
        }
    }

    /**
     * Edges count as inside. A miss also clears the selection as a side effect; with no region it
     * returns false and changes nothing.
     */
    public boolean isInRect(float x, float y) {
        boolean rlt = false;

        if (mRegion != null) {
            rlt = mRegion.left <= x && mRegion.right >= x &&
                    mRegion.top <= y && mRegion.bottom >= y;

            if (!rlt) {
                mBlSelect = false;
            }
        }

        return rlt;
    }

    /**
     * Rotate the cell view.
     * @param orientation rotation in degrees (0, 90, 180 or 270)
     * @return always false
     */
    public boolean rotate(int orientation) {
        // The angle replaces the old one instead of adding to it. With no image the call is
        // ignored. setRegion rebuilds the fit, so zoom is kept but any pan is discarded.
        if (mImage != null) {
            mOrientation = orientation;
            setRegion(mRegion);
        }
        return false;
    }

    /**
     * Must run before the rotation step in setRegion, which reads the sizes this sets.
     */
    private void verifyImage() {
        if (mImage != null) {
            mImageWidth = mImage.getWidth();
            mImageHeight = mImage.getHeight();
            mDisplayWidth = mImageWidth;
            mDisplayHeight = mImageHeight;
            mImageRect.set(0, 0, mImageWidth, mImageHeight);

            if (mOrientation == 90 || mOrientation == 270) {
                mDisplayWidth = mImageHeight;
                mDisplayHeight = mImageWidth;
            }
        }
    }

    public void setCoverRegion(RectF coverRegion) {
        mCoverRegion = coverRegion;
    }
    /**
     * Captures zoom, orientation and the bitmap reference; the pan offset is not part of it.
     */
    public CellProperty getCellProperty() {
        return new CellProperty(mZoomValue, mOrientation, mImage);
    }

    /**
     * Zoom and orientation are set first, then setImage is called without resetting them, so
     * setRegion reapplies both.
     */
    public void setCellProperty(CellProperty property) {
        if (property != null) {
            mZoomValue = property.zoomValue;
            mOrientation = property.orientation;
            setImage(property.image);
        }
    }

    /**
     * Plain holder passed between getCellProperty and setCellProperty.
     */
    class CellProperty {
        float zoomValue;    // The zoom value of the cell
        int orientation;    // The orientation of the cell
        Bitmap image;       // The image of the cell

        public CellProperty (float zoom, int orientation, Bitmap  image) {
            this.zoomValue = zoom;
            this.orientation = orientation;
            this.image = image;
        }
    }

    /**
     * True while the last drag step left part of the region uncovered.
     */
    public boolean isTransRevertTriggered() {
        return mRevertValue == TYPE_TRANS_REVERT;
    }

    /**
     * Returns the absolute angle last set by rotate or setCellProperty.
     */
    public int getRotate() {
        return mOrientation;
    }
}
