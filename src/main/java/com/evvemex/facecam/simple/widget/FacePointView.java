/*
 * Draws points stored as photo-pixel x,y pairs over the photo by mapping them through mDrawMatrix,
 * which is the fit-to-view matrix followed by an optional zoom. Touch works the other way round: a
 * down picks the nearest point on screen, each move maps the finger back through the inverse
 * matrix into photo pixels, and release reports the final array. The fit is recomputed whenever
 * the bitmap or the view size changes, and the zoom is kept across those changes.
 */
package com.evvemex.facecam.simple.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo with the face's adjustable points (x,y pairs in the photo's pixels) and lets the
 * user drag one: down reports the point's index, the drag follows the finger, and on release the
 * index and then all points are reported. transformTo zooms in on a point of the photo,
 * transformToIdentify shows the whole photo again.
 */
public class FacePointView extends ImageView {

    public interface OnFacePointChangeListenter {
        void onFacePointChange(float[] points);

        void onFacePointUp(int index);

        void onFacePointMove(float x, float y);

        void onFacePointDown(int index);
    }

    private static final float ZOOM = 2.0f;

    /**
     * Flat array in which point k sits at [2k] and [2k+1]; a trailing odd value is never drawn.
     */
    private float[] mPoints = new float[0];
    private OnFacePointChangeListenter mListener;
    /**
     * Maps photo pixels to view pixels so that the whole photo is shown, centred.
     */
    private final Matrix mFitMatrix = new Matrix();
    /**
     * Applied after the fit; the identity shows the whole photo.
     */
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    /**
     * Index of the point being dragged, or -1 when no drag is under way.
     */
    private int mTouchIndex = -1;

    public FacePointView(Context context) {
        this(context, null);
    }

    public FacePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with setImageMatrix, which applyMatrix
        // relies on.
        setScaleType(ScaleType.MATRIX);
        float density = context.getResources().getDisplayMetrics().density;
        // A dot radius of 5dp in pixels, which also sets the unit for the touch radius.
        mRadius = 5 * density;
        mPointPaint.setColor(0xFFFF4081);
    }

    public void setOnFacePointChangeListener(OnFacePointChangeListenter listener) {
        mListener = listener;
    }

    /** May be called off the main thread (the makeup screen sets the points from its worker). */
    public void setFacePoints(float[] points) {
        // Cloned so that dragging never changes the caller's array; postInvalidate lets this run
        // off the main thread.
        mPoints = points.clone();
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // Skipped until a drawable and a laid-out size both exist; the other callback runs it
        // later.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // Example: a 2000x1000 photo in a 1000x1000 view is scaled by 0.5 to 1000x500 and shifted
        // down 250 to centre it.
        mFitMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mFitMatrix);
        // postConcat applies the zoom after the fit, so the zoom works in view pixels.
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
        invalidate();
    }

    /** Zooms in with the photo's point (x, y) at the view's centre. */
    public void transformTo(float x, float y) {
        float[] pt = {x, y};
        // The photo point is first taken into view pixels, where the zoom is defined.
        mFitMatrix.mapPoints(pt);
        mZoomMatrix.setScale(ZOOM, ZOOM, pt[0], pt[1]);
        // Example: in a 1000x1000 view, a point at view (300,400) stays at (300,400) when scaled
        // about itself, then moves by (200,100) to the centre at (500,500).
        mZoomMatrix.postTranslate(getWidth() / 2f - pt[0], getHeight() / 2f - pt[1]);
        applyMatrix();
    }

    public void transformToIdentify() {
        mZoomMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.length == 0) {
            return;
        }
        // A copy is mapped, so mPoints stays in photo pixels.
        float[] onScreen = mPoints.clone();
        mDrawMatrix.mapPoints(onScreen);
        for (int i = 0; i + 1 < onScreen.length; i += 2) {
            canvas.drawCircle(onScreen[i], onScreen[i + 1], mRadius, mPointPaint);
        }
    }

    /** The index of the point nearest to the touch on screen, within three radii; -1 for none. */
    private int findPoint(float x, float y) {
        float[] onScreen = mPoints.clone();
        mDrawMatrix.mapPoints(onScreen);
        int best = -1;
        // Squared distances avoid a square root, and the starting value limits a hit to within
        // three radii.
        float bestDist = (3 * mRadius) * (3 * mRadius);
        for (int i = 0; i + 1 < onScreen.length; i += 2) {
            float dx = onScreen[i] - x;
            float dy = onScreen[i + 1] - y;
            float d = dx * dx + dy * dy;
            // Because of <=, a later point wins a tie with an earlier one.
            if (d <= bestDist) {
                bestDist = d;
                // Array position 2k holds point k, so halving the position gives the point's
                // index.
                best = i / 2;
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchIndex = findPoint(event.getX(), event.getY());
                if (mTouchIndex < 0) {
                    // Returning false on the down means this view gets no further events from this
                    // gesture.
                    return false;
                }
                if (mListener != null) {
                    mListener.onFacePointDown(mTouchIndex);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchIndex >= 0) {
                    Matrix inverse = new Matrix();
                    // The inverse turns the finger's view position back into photo pixels, so the
                    // stored point stays correct at any zoom.
                    mDrawMatrix.invert(inverse);
                    float[] pt = {event.getX(), event.getY()};
                    inverse.mapPoints(pt);
                    // Only the touched pair changes, and the listener receives the new photo
                    // coordinates.
                    mPoints[mTouchIndex * 2] = pt[0];
                    mPoints[mTouchIndex * 2 + 1] = pt[1];
                    invalidate();
                    if (mListener != null) {
                        mListener.onFacePointMove(pt[0], pt[1]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel ends the drag just as a release does, so the listener still hears the final
            // points.
            case MotionEvent.ACTION_CANCEL:
                if (mTouchIndex >= 0 && mListener != null) {
                    mListener.onFacePointUp(mTouchIndex);
                    // Passes a clone, so the listener cannot change the view's own points.
                    mListener.onFacePointChange(mPoints.clone());
                }
                mTouchIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
