/*
 * A custom View that shows a Collage template and passes size changes, touches, rotation and
 * spacing changes on to it. Each change is followed by postInvalidate. onDraw paints the margins
 * outside the collage region in gray and then lets the Collage draw itself. Collage callbacks are
 * relayed to an optional CellListener, and save renders a 1440-pixel-wide export. setCollage must
 * run before any setImage or onExChangeImage call, because those dereference mCollage without a
 * null check.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melmemex.util.DensityUtil;
import com.cydelor.assets.TemplateCollage;

public class CollageView extends View implements Collage.CollageListener {

	/**
	 * Both sizes stay 0 until the first onSizeChanged, and callers treat 0 as "not measured yet"
	 * so they skip setRegion.
	 */
	private int mViewW = 0;				//view宽度
	private int mViewH = 0;				//view高度

	private Collage mCollage = null;
	private Paint mPaintBg = new Paint();				//绘制背景色
	/**
	 * May stay null; every relay callback checks it before forwarding.
	 */
	private CellListener mCellListener = null;			//控制器监听器
	
	public CollageView(Context context) {
		super(context);
		initControls();
	}


	public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initControls();
	}

	public CollageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initControls() {
		//画笔背景色，默认灰色
		mPaintBg.setAntiAlias(true);
		// Light gray fills the area outside the collage region in drawBg.
		mPaintBg.setColor(Color.parseColor("#e7e7e7"));
	}

	/**
	 * 设置模板，返回false，表示设置的模板和之前的一样，没必要重新加载图片等操作
	 * @param tCollage
	 * @return
	 */
	public boolean setCollage(TemplateCollage tCollage) {
		// Detach and release the old collage when the template changes, so its callbacks stop
		// reaching this view.
		if (mCollage != null && !mCollage.isSameTemplate(tCollage)) {
			// When the template differs, the listener is cleared before release so the discarded
			// collage can no longer call back into this view.
			mCollage.setListener(null);
			mCollage.release();
			mCollage = null;
		}

		// A fresh Collage is created here whenever there is none yet or the old one was just
		// dropped for a different template.
		if (mCollage == null)
			mCollage = new Collage();
		mCollage.setListener(this);

		//判断是否是相同模板  false替换成功
		boolean result = false;
		// Same template: only a redraw is scheduled and false is returned, leaving images and
		// region untouched.
		if (mCollage.isSameTemplate(tCollage)) {
			postInvalidate();
		} else {
			// The region is reapplied only if the view already has a size; otherwise the next
			// onSizeChanged sets it.
			mCollage.setTemplate(tCollage);
			//onSize的postInvalidate会不起作用，所以需要手动设置
			if (mViewW != 0 || mViewH != 0)
				mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));
			
			postInvalidate();
			result = true;
		}
		
		return result;
	}

	/**
	 * 为某个图片设置bitmap
	 * 
	 * @param bitmap	设置的bitmap
	 * @param index		图片索引（从0开始）
	 * @param draw		是否在设置完图片后立即绘制更新
	 */
	public void setImage(Bitmap bitmap, int index, boolean draw) {
		// The third argument is false here and true in onExChangeImage, and the redraw depends
		// only on the draw flag.
		mCollage.setImage(bitmap, index, false);
		if (draw)
			postInvalidate();
	}

	public void setImage(Bitmap bitmap, int index) {
		setImage(bitmap, index, true);
	}

	public void onExChangeImage(Bitmap bitmap, int index) {
		mCollage.setImage(bitmap, index, true);
		postInvalidate();
	}

	/**
	 * 为对应的所有图片设置生成好的bitamp
	 * 
	 * @param bitmaps
	 */
	public void setImage(Bitmap[] bitmaps) {
		// After bulk images are set, the region is reapplied with the current size for the same
		// reason as in setCollage.
		mCollage.setImage(bitmaps);
		
		//onSize的postInvalidate会不起作用，所以需要手动设置
		if (mViewW != 0 || mViewH != 0)
			mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));

		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("CollageView", "onSizeChanged wxh=" + w + "x" + h);

		// Stored before the collage check, so a collage set later can still receive the size.
		mViewW = w;
		mViewH = h;

		//设置模板显示区域
		if (mCollage != null) {
			// The region passed in always spans the whole view; onDraw reads the collage's
			// resulting region back through getRegion.
			mCollage.setRegion(new RectF(0, 0, mViewW, mViewH));
			postInvalidate();
		}
	}

	/**
	 * 绘制：底色、画框
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (mCollage == null)
			return;

		//绘制背景框
		RectF region = mCollage.getRegion();
		// The background is drawn first so that the collage paints over it.
		drawBg(canvas, region);
		
		//绘制拼图
		mCollage.draw(canvas);
	}
	
	/**
	 * 仅绘制模板周围的背景
	 * @param canvas
	 * @param region
	 */
	private void drawBg(Canvas canvas, RectF region) {
		if (mCollage == null || region == null)
			return;
		
		// A region smaller than 1 px in either dimension is skipped.
		if (region.width() < 1 || region.height() < 1)
			return;
		
		// A positive left edge means the margins are left and right; otherwise they are top and
		// bottom, e.g. view 1080x1920, region top 420 bottom 1500 gives gray bands 0–420 and
		// 1500–1920.
		if (region.left > 0)  { //横屏，即仅Y轴居中
			canvas.drawRect(0, 0, region.left, mViewH, mPaintBg);
			canvas.drawRect(region.right, 0, mViewW, mViewH, mPaintBg);
			
		} else { // 竖屏
			canvas.drawRect(0, 0, mViewW, region.top, mPaintBg);
			canvas.drawRect(0, region.bottom, mViewW, mViewH, mPaintBg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCollage != null) {
			// Every event is forwarded and true is returned, so the view keeps receiving the rest
			// of the gesture.
			mCollage.onTouchEvent(event);
			postInvalidate();
		}
		return true;
	}

	/**
	 * 旋转图片
	 * 
	 * @param degree 增量的旋转角度
	 * @return true-旋转了一定角度，false无变化。
	 */
	public boolean setRotate(int degree) {
		boolean result = false;
		if (mCollage != null) {
			// The result is true only when the collage reports a change, but a redraw is scheduled
			// whenever a collage exists.
			boolean bool = mCollage.setRotate(degree);
			if (bool) result = true ;
			postInvalidate();
		}
		return result ;
	}

	public void setOnCellListener(Object tListener) {
		// Arguments that are not a CellListener are ignored, and any previous listener is kept.
		if (tListener instanceof CellListener)
			mCellListener = (CellListener)tListener;
	}

	/**
	 * 设置图片的间隔
	 * @param bounder
	 */
	public void setBounder(int bounder) {
		if (mCollage != null)
			mCollage.setBounder(bounder);
		postInvalidate();
	}

	@Override
	public void onRefreshView() {
		postInvalidate();
	}

	@Override
	public void onCellIndexListen(int index) {
		if (mCellListener != null)
			mCellListener.onCellIndexListen(index);
	}

	@Override
	public void onCellOptionListen(boolean b, RectF tCellRegion) {
		if (mCellListener != null)
			mCellListener.onCellOptionListen(b, tCellRegion);		
	}
	
	public interface CellListener {
		public void onCellIndexListen(int index);
		public void onCellOptionListen(boolean isOneType, RectF tRegion);
		public void onStatusChanged(boolean showFloatView);
		public void onCellExChange(int formIndex, int toIndex);
	}
	
	public Bitmap save() {
		Bitmap saveAllBm = null;

		if (mCollage != null) {
			// The export width is fixed at 1440 px: scale = 1440 / mViewW, so a 1080x1920 view
			// gives scale ≈1.333 and a 1440x2560 first bitmap.
			float tWidth = 1440;
			float scale = tWidth / (float) mViewW;
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			try {
				Bitmap bitmap = Bitmap.createBitmap(1440,
						(int) (scale * mViewH), Bitmap.Config.ARGB_8888);

				Canvas tCanvas = new Canvas(bitmap);
				tCanvas.concat(m);
				tCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG
								| Paint.FILTER_BITMAP_FLAG));
				tCanvas.drawColor(Color.WHITE);
				mCollage.draw(tCanvas, true);

				// The final output is always a 1440x1440 white square.
				Bitmap allBm = Bitmap.createBitmap(1440,
						1440, Bitmap.Config.ARGB_8888);
				Canvas tCanvasAll = new Canvas(allBm);
				tCanvasAll.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG
								| Paint.FILTER_BITMAP_FLAG));
				tCanvasAll.drawColor(Color.WHITE);
				
				RectF tCollageRectF = new RectF(mCollage.region());
				RectF targetRectF = new RectF();
				// The collage region is scaled into the first bitmap's pixels to form the copy
				// source, e.g. (0,420,1080,1500) becomes (0,560,1440,2000).
				m.mapRect(targetRectF, tCollageRectF);

				// The destination starts at the origin and has the collage's width and height,
				// scaled the same way.
				RectF realRectF = new RectF(0, 0, mCollage.width(), mCollage.height());
				m.mapRect(realRectF);
				tCanvasAll.drawBitmap(
						bitmap,
						new Rect((int) targetRectF.left, (int) targetRectF.top,
								(int) targetRectF.right, (int) targetRectF.bottom),
						realRectF, null);
				if (bitmap != null && !bitmap.isRecycled()) {
					// Only the square bitmap survives; the intermediate one is recycled after the
					// copy.
					bitmap.recycle();
					bitmap = null;
				}
				saveAllBm = allBm;
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError, save returns null.
				e.printStackTrace();
			}
		}
		return saveAllBm;
	}

	public int getRotate() {
		int result = 0;
		if (mCollage != null)
			result = mCollage.getRotate();
		return result;
	}

	public void onDestroy() {
		// After this, setImage and onExChangeImage need a new setCollage first.
		if (mCollage != null) {
			mCollage.release();
			mCollage = null;
		}
	}
	
	public void onUp() {
		if (mCollage != null) {
			mCollage.onUp();
		}
		postInvalidate();
	}

	@Override
	public float onRefreshBounderStrokeW(float cellBounder) {
		// A zero border returns 0 without conversion; any other value is converted from dip to px.
		if (cellBounder == 0)
			return 0;
		else
			return DensityUtil.dip2px(getContext(), cellBounder);
	}

	@Override
	public void onStatusChanged(boolean showFloatView) {
		if (mCellListener != null)
			mCellListener.onStatusChanged(showFloatView);
	}

	@Override
	public void onCellExChange(int formIndex, int toIndex) {
		if (mCellListener != null)
			mCellListener.onCellExChange(formIndex, toIndex);
	}
}
