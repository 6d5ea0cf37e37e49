/*
 * A display view that pans and zooms whatever the parent draws by applying scaleMatrix to the
 * canvas before the parent's onDraw. One finger drags or taps, with a single tap held back in case
 * a second tap turns it into a double tap that toggles 3x zoom. Two fingers pan and pinch, capped
 * at 3x. baseMatrix, set by moveDisplay, is the resting fit that toggleZoom, ensureTransform and
 * onBackPressed return to. Every programmatic change goes through transformTo and matrixAnimation,
 * and touches are ignored while it runs.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class ScaledDisplayView extends DisplayView implements MatrixAnimation.OnRefreshListener {
	protected float lastX, lastY;
	protected float lastX2, lastY2;
	protected float downX, downY;
	protected Matrix scaleMatrix = null;
	protected Matrix baseMatrix = new Matrix();
	private int mOrigDx, mOrigDy;
	// 双击超时
	private final static int MAX_DCLICK_TIME = 300;
	// 双击放大倍数
	private final static float MAX_ZOOM = 3.0f;
	private boolean mIsSingleTouch = false;
	// 判断双击的变量
	private long mLastTapTime = 0;
	protected MatrixAnimation matrixAnimation = null;
	private static int MAX_DCLICK_DIS = 50;
	/**
	 * MAX_DCLICK_DIS is static, so it is passed through DensityUtil.dip2px only once, by the first
	 * instance. This flag keeps later instances from converting the already converted value again.
	 */
	private static boolean sNeedDipToPix = true;
	public ScaledDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleMatrix = new Matrix();
		matrixAnimation = new MatrixAnimation();
		if(sNeedDipToPix){
			MAX_DCLICK_DIS = DensityUtil.dip2px(getContext(), MAX_DCLICK_DIS);
			sNeedDipToPix = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Concatenating before super.onDraw means everything the parent draws is panned and zoomed
		// by scaleMatrix.
		canvas.concat(scaleMatrix);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;
		// Returns false while an animation runs, so gestures cannot change scaleMatrix under the
		// animator.
		if (matrixAnimation.isAnimating())
			return handle;
		if (super.onTouchEvent(event))
			return true;
		switch (event.getPointerCount()) {
		case 1:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// mIsSingleTouch is set only by a one-finger DOWN and cleared as soon as a second
				// finger appears. One-finger events left over after a pinch are then dropped until
				// the next fresh DOWN.
				mIsSingleTouch = true;
			} else {
				if (!mIsSingleTouch) {
					return handle;
				}
			}
			handle = handleSingleTouch(event);
			break;
		case 2:
			if (mIsSingleTouch) {
				mIsSingleTouch = false;
			}
			handle = handleMultiTouchEvent(event);
			break;

		}
		if (handle)
			invalidate();
		return handle;
	}

	/**
	 * Posted on tap release and removed again if a second tap lands in time, so onSingleClick
	 * fires only for taps that stay single.
	 */
	private Runnable mRunSingleClick = new Runnable() {
		@Override
		public void run() {
			// 单击处理
			onSingleClick();
		}
	};

	protected boolean onSingleClick() {
		return false;
	}

	protected boolean handleSingleTouch(MotionEvent event) {
		boolean handle = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second DOWN within 300 ms of the recorded tap and within MAX_DCLICK_DIS of the
			// last point counts as a double tap. The break skips updating lastX and lastY.
			if (event.getDownTime() - mLastTapTime < MAX_DCLICK_TIME
					&& Math.abs(lastX - event.getX(0)) < MAX_DCLICK_DIS 
					&& Math.abs(lastY - event.getY(0)) < MAX_DCLICK_DIS) {
				// 单击变双击，移除单击等待
				mHandler.removeCallbacks(mRunSingleClick);
				// 处理双击事件
				toggleZoom();
				break;
			} else {
				// 如果双击超时，则只能重新算起
				mLastTapTime = event.getDownTime();
			}
			lastX = downX = event.getX(0);
			lastY = downY = event.getY(0);
			break;

		case MotionEvent.ACTION_UP: // 弹起动作
			ensureTransform();
			if (event.getEventTime() - event.getDownTime() < MAX_DCLICK_TIME
					&& Math.abs(downX - event.getX(0)) < MAX_DCLICK_DIS
					&& Math.abs(downY - event.getY(0)) < MAX_DCLICK_DIS) {
				// The click is delayed by the double-tap timeout so that a following DOWN can
				// cancel it.
				mHandler.postDelayed(mRunSingleClick, MAX_DCLICK_TIME);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX(0);
			float currentY = event.getY(0);
			float dx = currentX - lastX;
			float dy = currentY - lastY;
			// Dragging pans by the change since the previous event, for example moving from x=100
			// to x=130 shifts the image 30 px right.
			scaleMatrix.postTranslate(dx, dy);
			lastX = currentX;
			lastY = currentY;
			break;
		default:
			handle = false;
		}
		return handle;
	}

	private boolean handleMultiTouchEvent(MotionEvent event) {
		boolean handle = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			ensureTransform();
			break;
		// Records both fingers as the baseline for the first pinch move, which avoids a jump from
		// stale one-finger coordinates.
		case MotionEvent.ACTION_POINTER_DOWN:
			lastX = event.getX(0);
			lastY = event.getY(0);
			lastX2 = event.getX(1);
			lastY2 = event.getY(1);
			break;
		case MotionEvent.ACTION_MOVE:

			float currentX = event.getX(0);
			float currentY = event.getY(0);
			float currentX2 = event.getX(1);
			float currentY2 = event.getY(1);

			// 移动
			float dx = ((currentX - lastX) + (currentX2 - lastX2)) / 2;
			float dy = ((currentY - lastY) + (currentY2 - lastY2)) / 2;
			scaleMatrix.postTranslate(dx, dy);
			float scale = getScale(currentX, currentY, currentX2, currentY2);
			// 缩放
			scaleMatrix.postScale(scale, scale, (currentX + currentX2) / 2, (currentY + currentY2) / 2);
			float currentScale = getScale(scaleMatrix);
			// Clamps the overall zoom: at a current scale of 3.6, a further scale of 3/3.6 ≈ 0.83
			// about the same midpoint brings it back to 3.0.
			if (currentScale > MAX_ZOOM) {
				scale = MAX_ZOOM / currentScale;
				scaleMatrix.postScale(scale, scale, (currentX + currentX2) / 2, (currentY + currentY2) / 2);
			}
			lastX = currentX;
			lastY = currentY;
			lastX2 = currentX2;
			lastY2 = currentY2;
			break;
		}
		return handle;
	}

	/** 以初始图片位置为基准切换图片大小 */
	protected boolean toggleZoom() {
		// At rest, builds a 3x scale about the display centre. setScale overwrites the copied
		// values, so the result is a pure scale rather than a change relative to the current pan.
		if (scaleMatrix.equals(baseMatrix)) {
			Matrix m = new Matrix(scaleMatrix);
			m.setScale(MAX_ZOOM, MAX_ZOOM, (getWidth() + mOrigDx) / 2.0f, (getHeight() + mOrigDy) / 2.0f);
			transformTo(m);
		} else {
			transformTo(baseMatrix);
		}
		return true;
	}

	/** 确保图片显示在指定范围内 */
	private void ensureTransform() {
		// The display rectangle is mapped through scaleMatrix followed by the inverse of
		// baseMatrix, which gives the current view in base coordinates.
		int dispWidth = getWidth() + mOrigDx, dispHeight = getHeight() + mOrigDy;
		float[] pos = { 0, 0, dispWidth, dispHeight };
		Matrix m = new Matrix(scaleMatrix);
		Matrix m2 = new Matrix();
		baseMatrix.invert(m2);
		m.postConcat(m2);
		m.mapPoints(pos);
		System.out.println("l=" + pos[0] + " t=" + pos[1] + " r=" + pos[2] + " b=" + pos[3]);
		// A mapped width below the display width means the view is zoomed out past the base fit,
		// so it animates back to baseMatrix. Otherwise it looks for gaps at the edges.
		if (dispWidth > pos[2] - pos[0]) {
			transformTo(baseMatrix);
		} else {
			float dx = 0, dy = 0;
			// Closes any gap at an edge. For example, pos[0]=20 leaves 20 px empty on the left, so
			// dx=-20 shifts the image back. The offset is applied to scaleMatrix itself.
			if (pos[0] > 0)
				dx = -pos[0];
			else if (pos[2] < dispWidth)
				dx = dispWidth - pos[2];

			if (pos[1] > 0)
				dy = -pos[1];
			else if (pos[3] < dispHeight)
				dy = dispHeight - pos[3];

			// 确保有移动才需要动画

			if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
				m = new Matrix(scaleMatrix);
				m.postTranslate(dx, dy);
				transformTo(m);
			}
		}
	}

	/**
	 * Returns the new finger distance divided by the baseline distance from lastX/lastY and
	 * lastX2/lastY2, for example 200 / 100 = 2x.
	 */
	private float getScale(float currentX, float currentY, float currentX2, float currentY2) {
		double oldDist = Math.sqrt((lastX - lastX2) * (lastX - lastX2) + (lastY - lastY2) * (lastY - lastY2));
		double newDist = Math.sqrt((currentX - currentX2) * (currentX - currentX2) + (currentY - currentY2)
				* (currentY - currentY2));
		return (float) (newDist / oldDist);
	}

	@Override
	public boolean onBackPressed() {
		if (matrixAnimation.isAnimating())
			return true;
		if (!scaleMatrix.equals(baseMatrix)) {
			transformTo(baseMatrix);
			return true;
		}
		return super.onBackPressed();
	}

	public float getScale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// Only the x scale is read, which matches the total zoom when the matrix holds just
		// translation and uniform scale, as this class's gestures produce.
		return v[Matrix.MSCALE_X];
	}

	public void moveDisplay(int dispWidth, int dispHeight) {
		Matrix m = new Matrix();
		int viewWidth = getWidth(), viewHeight = getHeight();
		RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
		RectF dispRect = new RectF(viewRect);
		dispRect.intersect(viewRect);
		EditBitmap b = mEngine.getEditBitmap();
		if (b != null) {
			RectF srcRect = new RectF(0, 0, b.getWidth(), b.getHeight());
			// ScaleToFit.CENTER fits the whole bitmap inside the view, keeping its aspect ratio
			// and centring it.
			m.setRectToRect(srcRect, dispRect, Matrix.ScaleToFit.CENTER);
		}
		// 把显示区域大小以外的比例剔除
		Matrix IMat = new Matrix();
		mEngine.setDispViewSize(viewWidth, viewHeight);
		mEngine.getImageMatrix().invert(IMat);
		// preConcat with the inverse of the engine's image matrix takes that matrix back out of
		// the fit. The result is the transform to apply on top of the engine's own drawing.
		m.preConcat(IMat);
		transformTo(m);

		// The new fit becomes the reference for toggleZoom, ensureTransform and onBackPressed.
		baseMatrix = m;
	}

	public void moveDisplayToIdentify() {
		Matrix m = new Matrix();
		// A fresh Matrix is already the identity, so this animates back to no pan or zoom without
		// touching baseMatrix.
		m.setScale(1.f,1.f);
		
		transformTo(m);
	}
	
	private void transformTo(Matrix m) {
		// scaleMatrix is handed to matrixAnimation together with the target and this view as the
		// refresh listener. onRefresh then requests a redraw.
		matrixAnimation.startAnimation(scaleMatrix, m, this);
	}

	public Matrix getScaleMatrix() {
		return scaleMatrix;
	}

	@Override
	public void onRefresh(Matrix m) {
		postInvalidate();
	}
}
