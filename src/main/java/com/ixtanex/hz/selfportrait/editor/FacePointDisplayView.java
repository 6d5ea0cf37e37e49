/*
 * Keeps three face points, two eyes and a mouth, in photo pixels. They come from the edit bitmap's
 * first detected face, or from a default face when none was found. Enabled points are drawn over
 * the photo and can be dragged one at a time with one finger. Each move maps the touch back to
 * photo pixels, and the drop reports the face built from the points. Touches that miss an enabled
 * point, and all touches while the points are hidden, go to the zooming display underneath.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.face.FacePointUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;

/**
 * The display of the face tools: it shows the eye and mouth points of the face the tool works
 * on, lets the user drag them where the face really is, and reports the face they give.
 */
public class FacePointDisplayView extends ScaledDisplayView {

    public interface OnFacePointChangeListenter {
        void onFacePointChange(FaceInfo faceInfo);
    }

    /**
     * Indexes into mPoints: point i sits at mPoints[2i] and mPoints[2i+1].
     */
    private static final int EYE1 = 0, EYE2 = 1, MOUTH = 2;

    private boolean mEyesEnabled = false;
    private boolean mMouthEnabled = false;
    private boolean mShow = false;
    private float[] mPoints = null; // x,y of eye1, eye2, mouth in photo pixels
    /**
     * -1 when no point is being dragged; set on a down over a point and cleared on up or cancel.
     */
    private int mDragged = -1;
    private OnFacePointChangeListenter mListener = null;
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
        mPointPaint.setColor(Color.parseColor("#80FF4081"));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3);
        mRingPaint.setColor(Color.WHITE);
    }

    public void enableFacePoint(boolean enable) {
        enableFacePoint(enable, enable);
    }

    /** Shows the points that may be moved: those of the eyes, of the mouth. */
    public void enableFacePoint(boolean eyes, boolean mouth) {
        mEyesEnabled = eyes;
        mMouthEnabled = mouth;
        mShow = eyes || mouth;
        // Points are read from the photo only the first time they are shown, so later enable calls
        // keep the positions the user dragged.
        if (mShow && mPoints == null) {
            initPoints();
        }
        invalidate();
    }

    public void showFacePoint(boolean show) {
        // Does not change which points are enabled; showing works only when some are.
        mShow = show && (mEyesEnabled || mMouthEnabled);
        invalidate();
    }

    public void setOnFacePointChangeListener(OnFacePointChangeListenter listener) {
        mListener = listener;
    }

    private void initPoints() {
        EditBitmap bmp = mEngine == null ? null : mEngine.getEditBitmap();
        // With no engine or bitmap yet, mPoints stays null, so drawing and touch handling skip the
        // points until a later enableFacePoint.
        if (bmp == null) {
            return;
        }
        FaceInfo[] faces = bmp.getFaces();
        FaceInfo face = faces.length > 0 ? faces[0] : FacePointUtil.createDefaultFace(bmp.getWidth(), bmp.getHeight());
        mPoints = new float[]{face.eye1.exactCenterX(), face.eye1.exactCenterY(), face.eye2.exactCenterX(),
                face.eye2.exactCenterY(), face.mouth.exactCenterX(), face.mouth.exactCenterY()};
    }

    /** Photo pixels to view coordinates. */
    private Matrix toView() {
        // The image matrix followed by the zoom, because touches arrive in view coordinates.
        Matrix m = new Matrix(mEngine.getImageMatrix());
        m.postConcat(scaleMatrix);
        return m;
    }

    private boolean enabled(int point) {
        return point == MOUTH ? mMouthEnabled : mEyesEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShow || mPoints == null || mEngine == null) {
            return;
        }
        // the canvas is already zoomed: draw in the engine's display coordinates
        float[] pts = mPoints.clone();
        mEngine.getImageMatrix().mapPoints(pts);
        for (int i = 0; i < 3; i++) {
            if (enabled(i)) {
                canvas.drawCircle(pts[2 * i], pts[2 * i + 1], mRadius, mPointPaint);
                canvas.drawCircle(pts[2 * i], pts[2 * i + 1], mRadius, mRingPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two or more fingers always go to the display, so pinch-zoom works even over a point.
        if (!mShow || mPoints == null || mEngine == null || event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }
        float[] pts = mPoints.clone();
        Matrix toView = toView();
        toView.mapPoints(pts);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = -1;
                for (int i = 0; i < 3; i++) {
                    float dx = event.getX() - pts[2 * i], dy = event.getY() - pts[2 * i + 1];
                    // A down grabs a point within twice the drawn radius: at density 2 mRadius is
                    // 20 px, so a touch up to 40 px away counts. The first enabled point in the
                    // order eye1, eye2, mouth wins.
                    if (enabled(i) && dx * dx + dy * dy <= 4 * mRadius * mRadius) {
                        mDragged = i;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragged >= 0) {
                    Matrix toImage = new Matrix();
                    // The touch is mapped back to photo pixels, so the point stays under the
                    // finger at any zoom.
                    toView.invert(toImage);
                    float[] p = {event.getX(), event.getY()};
                    toImage.mapPoints(p);
                    mPoints[2 * mDragged] = p[0];
                    mPoints[2 * mDragged + 1] = p[1];
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged >= 0) {
                    mDragged = -1;
                    // The listener hears only about finished drags, not each move; a cancel also
                    // reports the last position.
                    if (mListener != null) {
                        mListener.onFacePointChange(getFace());
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** The face the points give. */
    public FaceInfo getFace() {
        // mPoints must be set. The arguments go as eye2 x,y, then eye1 x,y, then mouth x,y, each
        // cut to an int.
        return FacePointUtil.createFace((int) mPoints[2 * EYE2], (int) mPoints[2 * EYE2 + 1],
                (int) mPoints[2 * EYE1], (int) mPoints[2 * EYE1 + 1], (int) mPoints[2 * MOUTH],
                (int) mPoints[2 * MOUTH + 1]);
    }
}
