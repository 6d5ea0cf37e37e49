/*
 * A finger-painting surface that paints strokes with a shader tiling mPaintBmp, so each stroke
 * reveals that texture over a copy of the source image. setThumb sets the texture, by default a
 * mosaic built from the first composed bitmap. The source is drawn scaled into an offscreen
 * bitmap, and each finished stroke is stamped onto it and stored in mPathList. reset, undo,
 * initLastRecord and setThumb all redraw the source onto a fresh bitmap and then replay the stored
 * strokes, which is how undo works without erasing pixels.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SketchView extends View {
	// 画布大小
	private int width, height;
	private Bitmap mBitmap;
	// 画布
	private Canvas mCanvas;

	/**
	 * Finished strokes in drawing order, each holding its own Path and the Paint that was current
	 * when it started.
	 */
	private List<UmFunc.DrawPath> mPathList;
	// 当前的线径
	private UmFunc.DrawPath mDrawPath;
	
	// 画原图用的画笔
	private Paint mBitmapPaint;
	// 记录触点的x，y坐标
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	// 原图
	private Bitmap mDrawBmp;
	private Bitmap mOrginBmp;
	private Matrix mDrawnMatrix;
	public static final float DEFAULT_PAINT_WIDTH = 6;
	public List<UmFunc.DrawPath> getmPathList() {
		return mPathList;
	}

	public SketchView(Context context, int dstWidth, int dstHeight, Bitmap bmp, float originWidth) {
		super(context);
		width = dstWidth;
		height = dstHeight;
		mDrawBmp = bmp;
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mDrawnMatrix = new Matrix();
		
		// originWidth is used as a uniform scale factor for drawing bmp into the width by height
		// canvas.
		mDrawnMatrix.setScale(originWidth, originWidth);
		mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);
		// Keeps the first canvas bitmap. reset later points mCanvas at new bitmaps, so strokes
		// drawn after a reset do not reach this one.
		mOrginBmp = mBitmap;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		initPaint();
		// Strokes start 24 px wide.
		mPaint.setStrokeWidth(24.0f);
		mPathList = new ArrayList<UmFunc.DrawPath>();
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// mPath is non-null only between DOWN and UP, so the unfinished stroke is drawn live on
		// top of the committed bitmap.
		if (mPath != null) {
			BitmapShader mBitmapShader = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(mBitmapShader);
			canvas.drawPath(mPath, mPaint);
		}
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public static interface OnSketchTouchListener {
		void onTouch(float x, float y);
	}

	// 真实的路径
	private Path mPath;

	private void touchDown(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Smooths the stroke with a quadratic curve whose control point is the previous touch
			// and whose end is the midpoint. From (0,0) to (10,2) this gives quadTo(0,0,5,1).
			// Moves under 4 px on both axes are ignored.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touchUp() {
		mPath.lineTo(mX, mY);
		BitmapShader mBitmapShader = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPaint.setShader(mBitmapShader);
		// Stamps the finished stroke into the offscreen bitmap and records it. Setting mPath to
		// null stops onDraw from drawing it live again.
		mCanvas.drawPath(mPath, mPaint);
		mPathList.add(mDrawPath);
		mPath = null;
	}

	// 画笔
	private Paint mPaint;

	public void setPaintWidth(float width) {
		int color = mPaint.getColor();
		// A new Paint is built instead of changing the old one, because stored strokes hold a
		// reference to the old Paint and must keep their width. Only the colour is carried over.
		initPaint();
		mPaint.setStrokeWidth(width);
		mPaint.setColor(color);
	}
	
	public float getPaintWidth(){
		return mPaint.getStrokeWidth();
	}

	public List<UmFunc.DrawPath> getPathList() {
		return mPathList;
	}

	public void setPathList(List<UmFunc.DrawPath> mPathList) {
		this.mPathList = mPathList;
	}

	/**
	 * Replays a list given through setPathList onto a freshly reset canvas, using each stroke's
	 * own paint.
	 */
	public void initLastRecord() {
		reset();
		if (mPathList == null || mPathList.isEmpty())
			return;
		Iterator<UmFunc.DrawPath> iterator = mPathList.iterator();
		while (iterator.hasNext()) {
			UmFunc.DrawPath dp = iterator.next();
			mCanvas.drawPath(dp.path, dp.paint);
		}
		invalidate();
	}

	public void reset() {
		// A new bitmap is allocated instead of clearing the old one, and the canvas is moved onto
		// it before the source image is redrawn. Stored strokes are kept.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);
		invalidate();
	}

	public void clear() {
		reset();
		mPathList.clear();
	}

	public void undo() {
		reset();
		if (mPathList != null && mPathList.size() > 0) {
			// Drops the newest stroke and replays the rest over the clean source.
			mPathList.remove(mPathList.size() - 1);
			Iterator<UmFunc.DrawPath> iterator = mPathList.iterator();
			while (iterator.hasNext()) {
				UmFunc.DrawPath dp = iterator.next();
				mCanvas.drawPath(dp.path, dp.paint);
			}
			invalidate();
		}
	}

	private OnSketchTouchListener touchListener;
	private Bitmap mPaintBmp;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (touchListener != null) {
			// The listener gets the raw touch coordinates of every event before drawing happens.
			touchListener.onTouch(x, y);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mDrawPath = new UmFunc.DrawPath();
			mDrawPath.path = mPath;
			mDrawPath.paint = mPaint;
			touchDown(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			invalidate();
			break;
		}
		// Always returns true, so the view keeps receiving MOVE and UP after the DOWN.
		return true;
	}

	public void setOnTouchListener(OnSketchTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	public void setThumb(Bitmap thumb, Bitmap blank){
		// With no thumb, a mosaic of the first composed bitmap is built, using blank when it is
		// given.
		if (null == thumb){
		    if(blank == null)
	        {
	            thumb = BitmapUtil.makeMosaicBitmap(mOrginBmp, null);
            }else{
                thumb = BitmapUtil.makeMosaicBitmap(mOrginBmp, blank);
            }
            
		}
		mPaintBmp = thumb;
		reset();
		if (mPathList != null && mPathList.size() > 0) {
			Iterator<UmFunc.DrawPath> iterator = mPathList.iterator();
			while (iterator.hasNext()) {
				UmFunc.DrawPath dp = iterator.next();
				// Every stored stroke gets a shader over the new texture before it is replayed, so
				// earlier strokes switch texture as well.
				BitmapShader mBitmapShader = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				dp.paint.setShader(mBitmapShader);
				mCanvas.drawPath(dp.path, dp.paint);
			}
			invalidate();
		}
	}

}
