/*
 * Shows a photo scaled to fit the screen with a transparent cover bitmap on top, and turns touch
 * strokes into drawing on that cover. Each gesture becomes a DrawPath. In the two stamping modes
 * it is a list of points where paint bitmaps are drawn in turn; in the other modes it is a
 * smoothed Path drawn with a tiled bitmap shader or, for erasing, a clearing paint. Undo and redo
 * rebuild the cover by clearing it and replaying every stored stroke with its own Paint.
 * setOrigBitmap must run before touches, since it sizes the view and creates the cover canvas, and
 * setMode must choose a mode before touches are accepted.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melmemex.util.DensityUtil;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦
 */
public class GraffitiView extends View {

	public static final int MODE_ERASE = 0;
	public static final int MODE_ERASE_DRAW = 1;
	public static final int MODE_DRAW = 2;
	public static final int MODE_MUILT_GRAFFITI_DRAW = 3;
	public static final int MODE_MOSAIC = 4;
	private final float DEFAULT_PAINT_WIDTH;

	private GraffitiCallback mCallback;    //涂鸦状态变化监听回调
	private Bitmap mOrigBitmap;            //原图
	private Bitmap mCoverBitmap;        //涂鸦层
	private Canvas mCanvas;
	private Paint mPaint, mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private Path mPath;
	/**
	 * Minimum movement in pixels along either axis before a move is handled; smaller moves are
	 * dropped without updating mX and mY, so the distance keeps building from the last handled
	 * point.
	 */
	private final float TOUCH_TOLERANCE = 4;
	private float mX = -1, mY = -1;
	private int mWidth, mHeight;
	/**
	 * Strokes now on the cover, oldest first; mUnDoPathList holds undone strokes, newest last, and
	 * is emptied whenever a new stroke starts.
	 */
	private List<DrawPath> mPathList = new ArrayList<DrawPath>();
	private List<DrawPath> mUnDoPathList = new ArrayList<DrawPath>();

	private DrawPath mDrawPath;
	private Bitmap[] mPaintBmp;

	private final int MODE_UNKNOW = -1;
	private int mMode = MODE_UNKNOW;        //当前的涂鸦模式
	private long mLastDrawTime = System.currentTimeMillis();

	private boolean mOnLayout = false;

	private int mPaintPos = 0;            //画笔图位置

	private List<String> mListUsedTemplateName = new ArrayList<String>(); //用户使用过的模板名字（有多个情况）
	private String mCurrentTemplateName = null;

	public GraffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
		this.DEFAULT_PAINT_WIDTH = DensityUtil.dip2px(context, 18);
		initPaint();
		setVisibility(View.INVISIBLE);
		// setOrigBitmap changes the layout params without requesting a layout, so the view stays
		// hidden and this delayed call applies any such change made by then before showing it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLayout();
				setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * Only the first non-null bitmap sets the view size and creates the cover; later calls only
	 * swap the bitmap, which onDraw then scales into the same box.
	 */
	public void setOrigBitmap(Bitmap origBitmap) {
		mOrigBitmap = origBitmap;

		if(mOnLayout == true || mOrigBitmap == null) return;

		mOnLayout = true;
		mWidth = UIUtils.getScreenWidth(getContext());
		mHeight = UIUtils.getScreenHeight(getContext() ) - UIUtils.dp2px(getContext(), 140);
		float width = mWidth;
		float height = mHeight;
		// Fits the bitmap into a box of screen width by screen height minus 140 dp and shrinks the
		// side that has room to spare. Example: a 1080 by 2000 box and a 2000 by 1000 bitmap give
		// scale min(0.54, 2) = 0.54, so the height becomes 540 and the width stays 1080.
		float scale = Math.min(width / mOrigBitmap.getWidth(), height / mOrigBitmap.getHeight());
		if(mOrigBitmap.getHeight() * scale < mHeight){
			mHeight = (int) (scale * mOrigBitmap.getHeight());
			getLayoutParams().height = mHeight;
		}else if(mOrigBitmap.getWidth() * scale < mWidth){
			mWidth = (int) (scale * mOrigBitmap.getWidth());
			getLayoutParams().width = mWidth;
		}

		mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mCoverBitmap);

	}

	public void setCallback(GraffitiCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mOrigBitmap != null) {               //画原图
			canvas.drawBitmap(mOrigBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
		}
		if (mCoverBitmap != null) {            //画涂鸦层
			canvas.drawBitmap(mCoverBitmap, 0, 0, mBitmapPaint);
		}
	}

	/**
	 * Builds a new Paint for the current mode and paint bitmaps but keeps the current stroke
	 * width, or the 18 dp default when there is no paint yet; strokes already stored keep the old
	 * Paint object.
	 */
	private void initPaint() {
		float paintWidth = DEFAULT_PAINT_WIDTH;
		if (mPaint != null) {
			paintWidth = mPaint.getStrokeWidth();
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintWidth);

		if (mMode == MODE_ERASE) {
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			// In mosaic mode this is a mosaic of the picture as it looks right now, made at cover
			// size, so the repeating shader lines up with the image pixel for pixel; it is only
			// made when mPaintBmp is set.
			Bitmap paintBmp = getPaintBmp();
			if (paintBmp != null) {
				BitmapShader shader = new BitmapShader(paintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mPaint.setShader(shader);
			}
		}
	}

	private void touchDown(float x, float y) {
		mPaintPos = 0;
		mUnDoPathList.clear();
		mDrawPath = new DrawPath();
		mDrawPath.paint = mPaint;
		mDrawPath.bitmaps = mPaintBmp;
		// In the stamping modes the first point is stamped at once; in the other modes a new path
		// starts here.
		if (mMode == MODE_DRAW || mMode == MODE_MUILT_GRAFFITI_DRAW) {    //画小圆图，不是连续的图形
			Point point = new Point((int) x, (int) y);
			mDrawPath.points.add(point);
			drawOnPoint(point.x, point.y);
		} else {      //其它画连续图形
			mPath = new Path();
			mDrawPath.path = mPath;
			mPath.moveTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
		}
		mX = x;
		mY = y;
	}

	private void touchMove(float x, float y) {
		if(!TextUtils.isEmpty(mCurrentTemplateName) && !mListUsedTemplateName.contains(mCurrentTemplateName)){
			Log.e("GraffitiView", "graffiti add "+mCurrentTemplateName);
			mListUsedTemplateName.add(mCurrentTemplateName);
		}

		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);
		if (!(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)) {
			return;
		}
		if (mMode == MODE_DRAW  || mMode == MODE_MUILT_GRAFFITI_DRAW) {      //画小圆图，不是连续的图形
			// Stamps are spaced in time and in space: at least 50 ms since the last stamp and a
			// Manhattan distance of at least the stroke width. Example: with width 54, a move of
			// 30 and 20 sums to 50 and is skipped.
			if (System.currentTimeMillis() - mLastDrawTime < 50) {
				return;
			}
			if (Math.abs(mX - x) + Math.abs(mY - y) < getPaintWidth()) {
				return;
			}
			mLastDrawTime = System.currentTimeMillis();
			Point point = new Point((int) x, (int) y);
			mDrawPath.points.add(point);
			drawOnPoint(point.x, point.y);
		} else {      //其它画连续图形
			if(mPath != null){
				// Curves through the previous point to the midpoint between it and the new one,
				// which smooths the stroke; the whole path is redrawn onto the cover each time.
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mCanvas.drawPath(mPath, mPaint);
			}			
		}
		mX = x;
		mY = y;
	}

	private void touchUp(float x, float y) {
        if (mMode == MODE_DRAW  || mMode == MODE_MUILT_GRAFFITI_DRAW) {      //画小圆图，不是连续的图形
            Point point = new Point((int) x, (int) y);
            mDrawPath.points.add(point);
            drawOnPoint(point.x, point.y);
        } else {      //其它画连续图形
            // Ends the path at the last handled point, not at the lift position.
            mPath.lineTo(mX, mY);
        	mCanvas.drawPath(mPath, mPaint);	
        }
		mPathList.add(mDrawPath);
		if (mCallback != null) {
			mCallback.onPathListChange();
		}
		mPath = null;
		mX = -1;
		mY = -1;
		mPaintPos = 0;
	}
	
	/**
	 * Draws the current paint bitmap scaled into a square whose side is the stroke width, centred
	 * on the point, then moves to the next bitmap and wraps to 0. Example: with three bitmaps,
	 * five stamps use 0, 1, 2, 0, 1.
	 */
	private void drawOnPoint(int x, int y) {       //在点上画图
		Bitmap bitmap = getPaintBmp();
		if (bitmap == null || mCanvas == null || mPaint == null) {
			return;
		}
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float dx = mPaint.getStrokeWidth()/2;
		float dy = dx;
		RectF rectF = new RectF(x-dx, y-dy, x + dx, y + dy);
		mCanvas.drawBitmap(bitmap, rect, rectF, mPaint);
		mPaintPos++;
		if (mPaintPos >= mPaintBmp.length) {
			mPaintPos = 0;
		}
	}

	/**
	 * The paint is rebuilt first, so strokes already stored keep their own width when replayed.
	 */
	public void setPaintWidth(float width){
		initPaint();
		mPaint.setStrokeWidth(width);
	}

	public float getPaintWidth(){
		return mPaint.getStrokeWidth();
	}

	public boolean canUnDo() {
		return mPathList.size() > 0;
	}

	public boolean canReDo() {
		return mUnDoPathList.size() > 0;
	}

	/**
	 * Swaps in a new blank cover of the same size instead of erasing pixels; does nothing before
	 * setOrigBitmap has made a cover.
	 */
	public void reset() {
		if (mCoverBitmap != null) {
			mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mCoverBitmap);
			invalidate();
		}
	}

	public void clear() {
		reset();
		mPathList.clear();
		mUnDoPathList.clear();
	}

	/**
	 * Clears the cover, moves the newest stroke to the redo list and replays the rest in order,
	 * each with its own paint, so earlier erasures are applied again.
	 */
	public void undo() {
		reset();
		if (mPathList.size() <= 0) {
			return;
		}
		mUnDoPathList.add(mPathList.get(mPathList.size() - 1));
		mPathList.remove(mPathList.size() - 1);
		for (DrawPath path : mPathList) {
			if(path.path != null){
				mCanvas.drawPath(path.path, path.paint);
			}

			// Stamp bitmaps cycle from index 0, the same order drawOnPoint used while the stroke
			// was drawn.
			int index = 0;
			for (Point point : path.points) {
				Rect rect = new Rect(0, 0, path.bitmaps[index].getWidth(), path.bitmaps[index].getHeight());
				float dx = path.paint.getStrokeWidth()/2;
				float dy = dx;
				RectF rectF = new RectF(point.x -dx, point.y - dy, point.x +dx, point.y +dy);
				mCanvas.drawBitmap(path.bitmaps[index], rect, rectF, path.paint);
				index++;
				if (index >= path.bitmaps.length) {
					index = 0;
				}
			}
		}
		invalidate();
	}

	/**
	 * Mirrors undo, but leaves the cover untouched when nothing can be redone.
	 */
	public void redo() {
		if (mUnDoPathList.size() <= 0) {
			return;
		}
		reset();
		mPathList.add(mUnDoPathList.get(mUnDoPathList.size() - 1));
		mUnDoPathList.remove(mUnDoPathList.size() - 1);
		for (DrawPath path : mPathList) {
			if(path.path != null){
				mCanvas.drawPath(path.path, path.paint);
			}

			int index = 0;
			for (Point point : path.points) {
				Rect rect = new Rect(0, 0, path.bitmaps[index].getWidth(), path.bitmaps[index].getHeight());
				float dx = path.paint.getStrokeWidth()/2;
				float dy = dx;
				RectF rectF = new RectF(point.x -dx, point.y - dy, point.x +dx, point.y +dy);
				mCanvas.drawBitmap(path.bitmaps[index], rect, rectF, path.paint);
				index++;
				if (index >= path.bitmaps.length) {
					index = 0;
				}
			}
		}
		invalidate();
	}

	public interface GraffitiCallback {
		public void onPathListChange();
	}

	/**
	 * With no mode set, returns false so touches are not consumed; otherwise every event is
	 * consumed, and an exception thrown while handling it is only printed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MODE_UNKNOW == mMode) {
			return false;
		}
		try {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDown(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touchUp(x, y);
					invalidate();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void setThumb(Bitmap[] thumb) {
		mPaintBmp = thumb;
		mPaintPos = 0;
		initPaint();
	}

	public void setMode(int mode) {
		if (mMode != mode) {
			mMode = mode;
			initPaint();
		}
	}

	/**
	 * One stroke: in the stamping modes points holds the stamp centres and path stays null; in the
	 * other modes path is set and points stays empty. bitmaps is the array that was current when
	 * the stroke began.
	 */
	private static class DrawPath {
		Paint paint;
		Path path;
		Bitmap[] bitmaps;
		List<Point> points = new ArrayList<Point>();
	}

	/**
	 * Flattens the scaled photo and the cover into one bitmap at view size; before setOrigBitmap
	 * has sized the view it returns the original bitmap as it is.
	 */
	public Bitmap getGraffitiBitmap() {
		Bitmap graffitiBitmap = null;
		if (mWidth > 0 && mHeight > 0) {
			graffitiBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(graffitiBitmap);
			canvas.drawBitmap(mOrigBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
			canvas.drawBitmap(mCoverBitmap,0,0,mBitmapPaint);
		} else {
			graffitiBitmap = mOrigBitmap;
		}
		return graffitiBitmap;
	}

	public List<String> getListUsedTemplateName(){
		return mListUsedTemplateName;
	}

	public void setGraffitiName(String name){
		mCurrentTemplateName = name;
	}

	/**
	 * Returns null when no paint bitmaps are set, which leaves the paint without a shader and
	 * makes drawOnPoint skip the stamp.
	 */
	private Bitmap getPaintBmp() {
		Bitmap bitmap = null;
		if (mPaintBmp != null) {
			if(mMode == MODE_MOSAIC){
				bitmap = Mosaic.createMosaic(getContext(), mOrigBitmap, mCoverBitmap, mWidth, mHeight);
			}else{
				if (mPaintBmp.length > mPaintPos) {
					bitmap = mPaintBmp[mPaintPos];
				}
			}
		}
		return bitmap;
	}

}
