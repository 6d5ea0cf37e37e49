package com.melmemex.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melmemex.frame.Frame;

/**
 * The view for show the frame result, be different from the FrameSurface, it
 * aimed to wrap the FrameSurface to use as a normal view which can use in
 * common layout.
 * 
 * 
 */
public class FrameView extends LinearLayout {

	private FrameSurface mFrameSurface;

	public FrameView(Context context) {
		super(context);
		init();
	}

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The surface is the only child; refreshLayout resizes and centres it through its margins.
		mFrameSurface = new FrameSurface(getContext());

		/*
		 * the real size of the FrameSurface will be changed when need layout
		 * the view. so this layout params is not important.
		 */
		LayoutParams params = new LayoutParams(1, 1);
		addView(mFrameSurface, 0, params);
	}

	/**
	 * Get the actual {@link FrameSurface} this {@link FrameView} wrapped
	 */
	public FrameSurface asFrameSurface() {
		return mFrameSurface;
	}

	/**
	 * This method is used to set the frame
	 */
	public void setFrame(Frame frame) {
		mFrameSurface.setFrame(frame);
		refreshLayout();
		mFrameSurface.requestRender();
	}

	/**
	 * This method is used for following the android life cycle. You should
	 * invoke in {@link Activity#onPause()}
	 */
	public void onPause() {
		mFrameSurface.onPause();
	}

	/**
	 * This method is used for following the android life cycle. You should
	 * invoke in {@link Activity#onResume()}
	 */
	public void onResume() {
		mFrameSurface.onResume();
	}

	/**
	 * Save the frame result to the given bitmap
	 */
	public void save(Bitmap saveBitmap) {
		mFrameSurface.save(saveBitmap);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLayout();
	}

	/**
	 * This method is used to refresh the layout, to ensure that show the frame
	 * result in the center.
	 */
	private void refreshLayout() {

		final int imageWidth = mFrameSurface.getImageWidth();
		final int imageHeight = mFrameSurface.getImageHeight();

		// Skips until both the image size and the view size are known; onSizeChanged calls this
		// again once they are.
		if (imageWidth == 0 || imageHeight == 0) {
			return;
		}

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}

		int realWidth = 0, realHeight = 0;
		// Uses the longer image side for both edges, e.g. 4000x3000 becomes a 4000x4000 square.
		if (imageWidth > imageHeight) {
			realWidth = imageWidth;
			realHeight = imageWidth;
		} else {
			realWidth = imageHeight;
			realHeight = imageHeight;
		}

		// Width and height are swapped, which has no effect because the rectangle is square.
		RectF rectF = new RectF(0, 0, realHeight, realWidth);
		RectF oRectF = new RectF(0, 0, viewWidth, viewHeight);

		/*
		 * The source is a square with the longer side of the image, so the
		 * surface fits the view whatever the orientation of the image is.
		 */
		Matrix matrix = new Matrix();
		// CENTER keeps the square's aspect, e.g. a 4000 square in a 1080x1920 view maps to
		// 1080x1080 with a top margin of 420.
		matrix.setRectToRect(rectF, oRectF, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(rectF);

		LayoutParams params = (LayoutParams) mFrameSurface.getLayoutParams();
		params.leftMargin = (int) rectF.left;
		params.topMargin = (int) rectF.top;
		params.width = (int) rectF.width();
		params.height = (int) rectF.height();

		// requestLayout is posted because onSizeChanged runs during a layout pass.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				mFrameSurface.requestLayout();
			}
		});
	}

}
