/*
 * Renders a photo collage: each bitmap is stretched into its cell rectangle, an optional cover
 * bitmap per cell is drawn over it, and optional borders, a fading-in watermark and a selection
 * highlight go on top. Cell rectangles come from a Collage in units where the collage is
 * mAspectRatio wide and 1 tall, and mCellWidth turns those units into pixels, which mMatFitIn then
 * maps into the view. setCollage must run before setImages, because setImages reads mCells. Taps
 * are mapped back through the inverted matrix to pick a cell, and save or saveAsBitmap redraw the
 * same composition untransformed into a full-size bitmap.
 */
package com.melmemex.collage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cam001.util.BitmapUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;

public class CollageView extends View{
	private Collage mCollage = null;
	/**
	 * Border style chosen by enableBorder: 0 draws no border, 1 and 2 pick fixed widths, and any
	 * other value falls through to the widest.
	 */
	private int mIndex;
	/**
	 * Cell bitmaps in the same order as mCells; composeCollage reads one per cell, so this array
	 * must be at least as long as mCells, and null or recycled entries are left empty.
	 */
	private Bitmap[] mBmpCells = null;
	/**
	 * Maps collage pixels into view pixels; reset to null whenever the collage or images change,
	 * so onDraw rebuilds it for the new size.
	 */
	private Matrix mMatFitIn = null;
	private Paint mBorderPaint = null;
	/**
	 * Selected cell index, or -1 for none; a selected cell is drawn with an outline and a retake
	 * bar.
	 */
	private int mSelectIndex = -1;
	private Paint mSelectPaint = null;
	private Bitmap mBmpRetake = null;
	private Paint mAntiAliasPaint = null;
	private PaintFlagsDrawFilter mAnitiAliasFilter = null;	
	private Watermark mWartermark = null;
	private Paint mTextPaint = null;
	private String mStrRetake = null;
	private Paint mBgPaint = null;
	/**
	 * Cell rectangles in collage units; multiplying by mCellWidth gives collage pixels.
	 */
	private RectF[] mCells = null;
	private Bitmap[] mMasks = null;
	/**
	 * Pixel size of one collage unit, which is also the output height; 0 until setImages runs.
	 */
	private float mCellWidth = 0;
	private float mAspectRatio = 1.0f;
	
	/**
	 * Current watermark alpha, raised by mAnimAlphaStep every mAnimTimeStep ms while the fade-in
	 * runs.
	 */
	private int mAnimAlpha = 0;
	private final int mAnimAlphaStep = 24;
	private final int mAnimTimeStep = 50;
	
	/**
	 * True while the watermark fade-in is running; the start and stop methods flip it under
	 * mAnimLock.
	 */
	private boolean isStartingAnim = false;
	
	private Object mAnimLock = new Object();
	
	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CollageView(Context context){
		super(context);
		init();
	}

	private void init(){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mAntiAliasPaint = new Paint();
		mAntiAliasPaint.setAntiAlias(true);
		mAnitiAliasFilter=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		mBgPaint = new Paint();
		mBgPaint.setColor(0xffffffff);
		mBgPaint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Synchronized with onDraw and onTouchEvent so a draw or tap never sees cells from one collage
	 * and covers from another.
	 */
	public synchronized void setCollage(Collage collage){
		mCollage = collage;
		mMatFitIn = null;
		mCells = mCollage.getCells();
		mMasks = mCollage.createCovers();
		mAspectRatio = (float)mCollage.getAspectRatio();
		this.postInvalidate();
	}
	
	public Collage getCollage(){
		return mCollage;
	}
	
	public synchronized void setImages(Bitmap[] images){
		mBmpCells = images;
		mMatFitIn = null;
		// The scale comes from the first image: a 600 px wide bitmap in a cell 0.5 units wide
		// gives mCellWidth 1200, so the collage renders 1200 px tall and 1200 times the aspect
		// ratio wide.
		mCellWidth = mBmpCells[0].getWidth() / mCells[0].width();
		this.postInvalidate();
	}
	
	public void enableBorder(int index){
		mIndex = index;
		this.postInvalidate();
	}
	
	public void initWaterMark(Watermark wartermark){
		mWartermark = wartermark;
		startWatermarkAlphaAnim();
	}
	
	
	/**
	 * Restarts the fade from fully transparent; the repeating steps are driven from onDraw, not
	 * from here.
	 */
	private void startWatermarkAlphaAnim(){
		synchronized (mAnimLock) {
			isStartingAnim = true;
			mAnimAlpha = 0;
			this.postInvalidate();
		}
		
		
	}
	
	/**
	 * Called at the end of every onDraw: while the fade runs and alpha is below 254, the next step
	 * is scheduled 50 ms later, so each drawn frame queues the following step.
	 */
	private void handleWatermarkAlphaAnim(){
		
		synchronized (mAnimLock) {
			if (!isStartingAnim)
				return;
		}
		
		if (mAnimAlpha < 254){
			getHandler().postDelayed(mAlphaAnimTask, mAnimTimeStep);
		}
	}
	
	/**
	 * Setting alpha to 254 makes the threshold check in handleWatermarkAlphaAnim stop scheduling
	 * steps.
	 */
	private void stopWatermarkAlphaAnim(){
		synchronized (mAnimLock) {
			isStartingAnim = false;
			mAnimAlpha = 254;
		}
	}
	
	/**
	 * One fade step: alpha goes 0, 24, 48 up to 240, then 264, which clamps to 255 and stops the
	 * fade, leaving mAnimAlpha at 254; that is eleven steps, about 550 ms plus draw time.
	 */
	Runnable mAlphaAnimTask = new Runnable(){

		@Override
		public void run() {
			mAnimAlpha += mAnimAlphaStep;
			
			if (mAnimAlpha > 255){
				mAnimAlpha = 255;
				stopWatermarkAlphaAnim();
			}
				
			
			CollageView.this.postInvalidate();
		}
		
	};
	
	public void setWaterMark(Watermark wartermark){
		if(wartermark == mWartermark) return;
		mWartermark = wartermark;
		this.postInvalidate();
	}
	
	private float mDownX=0.0f,mDownY=0.0f;
	/**
	 * Fits the whole collage into the view, centered and with its aspect kept, leaving 5 dp free
	 * at top and bottom. Before layout the width is 0 and the matrix stays null, so onDraw tries
	 * again on the next draw.
	 */
	private void resetTransform(){
		
		if (this.getWidth() == 0)
			return;
		int padding = DensityUtil.dip2px(getContext(), 5);
		RectF rcScreen = new RectF(0,padding, getWidth(), getHeight()-padding);
		RectF rcCanvas = calcCollageRange();
		mMatFitIn = new Matrix();
		mMatFitIn.setRectToRect(rcCanvas, rcScreen, Matrix.ScaleToFit.CENTER);
		
	}
	
	/**
	 * Collage bounds in pixels: mAspectRatio units wide and one unit tall.
	 */
	private RectF calcCollageRange(){
		return new RectF(0,0,mCellWidth*mAspectRatio, mCellWidth);
	}
	
	/**
	 * Background and border are drawn with the transform concatenated onto the canvas, while cell
	 * frames are mapped by the matrix directly and rounded to integer rectangles; a null transform
	 * draws at collage pixel size for saving.
	 */
	private void composeCollage(Canvas canvas, Matrix transform){
		
		canvas.save();
		if(transform != null)
			canvas.concat(transform);
		drawBackground(canvas);
		canvas.restore();
		
		for(int i=0;i<mCells.length;++i){	
						
			Bitmap bmp = mBmpCells[i];
			RectF cell = mCells[i];
			RectF frame = new RectF(cell);
			// Scale unit coordinates to collage pixels before the view transform is applied.
			frame.left  *= mCellWidth; 
			frame.top   *= mCellWidth; 
			frame.right *= mCellWidth; 
			frame.bottom*= mCellWidth;
			if(transform != null){
				transform.mapRect(frame);
			}
			Rect rsCell = CommonUtil.RectFtoRect(frame);
			if(bmp != null && !bmp.isRecycled()){
				canvas.drawBitmap(bmp, null, rsCell, null);
			}
			// The cover is drawn after the photo so it sits on top; the draw filter turns on
			// anti-aliasing and bitmap filtering for the scaled cover.
			if(mMasks != null && mMasks[i] != null){
				canvas.setDrawFilter(mAnitiAliasFilter);
				canvas.drawBitmap(mMasks[i], null, rsCell, null);
			}
		}
		if(mIndex != 0){
			canvas.save();
			if(transform != null)
				canvas.concat(transform);
			drawBorder(canvas,mIndex);
			canvas.restore();
		}
	}
	
	private void drawBackground(Canvas canvas){
		canvas.drawRect(0, 0, 
				(int)(mCellWidth*mAspectRatio), (int)mCellWidth, mBgPaint);
	}
	
	/**
	 * Border width is a fraction of the output width, forced odd: width 1280 with index 1 gives
	 * 1280/128 = 10, bumped to 11. Each cell gets all four lines, so an edge shared by two cells
	 * is drawn twice at the same place.
	 */
	private void drawBorder(Canvas canvas, int index){
		int width =  (int)(mCellWidth * mAspectRatio);
		int height = (int)mCellWidth;
		
		int bw = 0;
		
		if (index == 1){
			bw =width  / 128;
		}else if(index == 2){
			bw =width  / 80;
		}else{//3
			bw =width  / 50;
		}
		
		if(bw % 2 == 0) bw += 1;
		if(mBorderPaint == null){
			mBorderPaint = new Paint();
		}
		mBorderPaint.setColor(0xffffffff);
		mBorderPaint.setStrokeWidth(bw);
		for(int i=0;i<mCells.length;++i){
			RectF cell = mCells[i];
			
			float left = cell.left *mCellWidth;
			float right = cell.right * mCellWidth;
			float top = cell.top * mCellWidth;
			float bottom = cell.bottom * mCellWidth;
			
			// Outer edges are pulled in by half the stroke so the line, centered on its
			// coordinate, stays fully inside the canvas; inner edges keep their exact position.
			float outerLeft  = Math.max(left  ,bw/2);
			float outerTop   = Math.max(top   ,bw/2);
			float outerRight = Math.min(right ,width -bw/2);
			float outerBottom= Math.min(bottom,height-bw/2);
			canvas.drawLine(left, outerTop, right, outerTop, mBorderPaint);
			canvas.drawLine(left, outerBottom , right, outerBottom, mBorderPaint);
			canvas.drawLine(outerLeft, top, outerLeft, bottom, mBorderPaint);
			canvas.drawLine(outerRight, top, outerRight, bottom, mBorderPaint);
		}		
	}
	
	
	/**
	 * Decodes the watermark icon on every call and places it with WatermarkUtil in collage pixels,
	 * mapping that rectangle through transform when drawing on screen.
	 */
	private void drawWaterMark(Canvas canvas, Watermark wartermark,
			Matrix transform, int alpha) {
		int iconId = wartermark.mImageResId;

		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), iconId);

		canvas.setDrawFilter(mAnitiAliasFilter);

		RectF pos = WatermarkUtil.getCollageWatermarkPosition((int)mCellWidth, mAspectRatio, wartermark,
				getContext().getResources());

		if (transform != null) {
			transform.mapRect(pos);
		}

		Paint paint = new Paint();
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		canvas.drawBitmap(bmp, null, pos, paint);
	}
	
	/**
	 * Used for export: ends any running fade and draws fully opaque at collage size.
	 */
	private void drawWaterMark(Canvas canvas, Watermark wartermark){	
		
		stopWatermarkAlphaAnim();
		drawWaterMark(canvas, wartermark, null, 255);
	}
	
	public void save(String savePath)
	{
		save(savePath, mWartermark);
	}
	
	/**
	 * Renders at full collage resolution, independent of the view's size, so it works before
	 * layout; width and height come from mCellWidth and must be positive for createBitmap.
	 */
	public void save(String savePath, Watermark wartermark){
		int width =  (int)(mCellWidth * mAspectRatio);
		int height = (int)mCellWidth;
		// An OutOfMemoryError from allocation is passed on to the caller.
		Bitmap bmpCollage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpCollage);
		
		composeCollage(canvas, null);
		if (wartermark != null)
			drawWaterMark(canvas, wartermark);
		BitmapUtil.saveBmp(bmpCollage, savePath);
	}

	/**
	 * Same rendering as save, but the bitmap is returned to the caller; returns null while no
	 * images have set mCellWidth.
	 */
	public Bitmap saveAsBitmap(){
		Bitmap shot = null;
		if(mCellWidth <= 0){
			return null;
		}
		int width =  (int)(mCellWidth * mAspectRatio);
		int height = (int)mCellWidth;
		shot = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		composeCollage(canvas, null);
		if(mWartermark != null)
			drawWaterMark(canvas, mWartermark);
		return shot;
	}
	
	/**
	 * Reports the collage size to the listener through a posted runnable, so the listener runs
	 * later on the UI thread, outside this layout callback.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (mOnLayoutParamsDoneListener != null) {
			

			getHandler().post(new Runnable() {

				@Override
				public void run() {
					mOnLayoutParamsDoneListener.OnLayoutParamsDoneListener((int)mCellWidth,
							mAspectRatio);
				}
			});


		}
	}
	
	/**
	 * Nothing is drawn until both a collage and images are set; the watermark and selection
	 * overlay are drawn after the cells so they appear on top.
	 */
	@Override
	public synchronized void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(mCollage == null || mBmpCells == null)
			return;
		if(mMatFitIn == null)
			resetTransform();
		
		composeCollage(canvas, mMatFitIn);
		
		if (mWartermark != null){
			drawWaterMark(canvas, mWartermark, mMatFitIn, mAnimAlpha);
		}
			
		if(mSelectIndex > -1){
			drawSelectCover(canvas, mSelectIndex);
		}
		
		// Runs last so the next fade step is only scheduled once this frame has drawn with the
		// current alpha.
		handleWatermarkAlphaAnim();
	}
	
	/**
	 * Selecting -1 reports an empty tap, and selecting the index that is already selected reports
	 * a click, so the first tap on a cell highlights it and a second tap on the same cell reports
	 * it. The retake icon is decoded once, on first use.
	 */
	public void select(int index){
		if(index == -1&&mlCollageClick != null){
			mlCollageClick.onNullItemSelect();
		}
		if(mSelectIndex==index&&index>-1&&mlCollageClick != null){
			mlCollageClick.onCollageClick(this, index);
		}
		mSelectIndex = index;
		if(mBmpRetake == null){
			Resources res = getResources();			
			mBmpRetake = BitmapFactory.decodeResource(res, R.mipmap.collage_btn_retake);
		}
		this.postInvalidate();
	}
	
	private void drawSelectCover(Canvas canvas, int index){
		RectF cell = mCells[index];
		RectF frame = new RectF(cell);
		frame.left  *= mCellWidth; 
		frame.right *= mCellWidth; 
		frame.top   *= mCellWidth; 
		frame.bottom*= mCellWidth;
		// Mapped through mMatFitIn directly, so this needs resetTransform to have built the matrix
		// already.
		mMatFitIn.mapRect(frame);
		int penWidth = DensityUtil.dip2px(getContext(), 3);
		int btnHeight = DensityUtil.dip2px(getContext(), 40);
		// Inset by half the pen width so the stroked outline stays inside the cell.
		float left  = frame.left  + penWidth/2;
		float top   = frame.top   + penWidth/2;
		float right = frame.right - penWidth/2;
		float bottom= frame.bottom- penWidth/2;
		if(mSelectPaint == null){
			mSelectPaint = new Paint();
			mSelectPaint.setStrokeWidth(penWidth);
			mSelectPaint.setColor(Color.parseColor("#90FF3C5F"));
		}
		if(mTextPaint == null){
			int fontSize = DensityUtil.dip2px(getContext(), 16);
			mTextPaint = new Paint();
			mTextPaint.setColor(0xffffffff);
			mTextPaint.setTextSize(fontSize);
		}
		mSelectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, mSelectPaint);
		mSelectPaint.setStyle(Paint.Style.FILL);
		// A filled bar 40 dp tall along the bottom of the cell holds the retake icon and label.
		canvas.drawRect(left, bottom-btnHeight, right, bottom, mSelectPaint);
		if(mStrRetake == null){
			mStrRetake = getContext().getString(R.string.collage_cell_retake);
		}
		Rect txtBounds = new Rect();
		mTextPaint.getTextBounds(mStrRetake, 0, mStrRetake.length(), txtBounds);

		// Centers icon plus label horizontally: it starts at the cell center, then moves left by
		// two thirds of the icon width (integer math, so 60 px gives 40) and by half the text
		// width; the label starts right after the icon.
		float x = left + frame.width()/2-mBmpRetake.getWidth()/3*2
				- txtBounds.width()/2;
		float y = bottom - btnHeight / 2 - mBmpRetake.getHeight() / 2;
		canvas.drawBitmap(mBmpRetake, x, y, null);
		// A baseline at the bar's center plus half the text height centers the label vertically in
		// the bar.
		canvas.drawText(mStrRetake, x + mBmpRetake.getWidth(), bottom - btnHeight / 2 + txtBounds.height()/2, mTextPaint);
	}
	
	private OnCollageClickListener mlCollageClick=null;
	private float[] mTmp=new float[2];
	/**
	 * Only single-pointer gestures select cells; a gesture counts as a tap when the finger moves
	 * less than 20 dp on both axes between down and up.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event){

		int posCount=event.getPointerCount();
		if(posCount>1) return false;
		 switch(event.getAction()){
		 case MotionEvent.ACTION_DOWN:
			 mDownX=event.getX();;
			 mDownY=event.getY();
			 break;
		 case MotionEvent.ACTION_UP:
			 // Before the first layout there is no transform to invert, so the tap is consumed
			 // without selecting anything.
			 if(mMatFitIn==null)return true;
			 int touchSlop=DensityUtil.dip2px(getContext(), 20);
			 float deltaX=Math.abs(mDownX-event.getX());
			 float deltaY=Math.abs(mDownY-event.getY());
			 if(deltaX>=touchSlop||deltaY>=touchSlop) return true;
			 mTmp[0]=event.getX();mTmp[1]=event.getY();
			 
			 // map the touch point back into collage coordinates
			 Matrix mat = new Matrix();
			 mMatFitIn.invert(mat);
			 mat.mapPoints(mTmp);
			 int x=(int)mTmp[0],y=(int)mTmp[1];
			 // Points left of or above the collage clear the selection; points past the right or
			 // bottom edge match no cell in the loop and clear it as well.
			 if(x<0||y<0){
				 select(-1);
				 return true;
			 }
			 	boolean hasSel=false;
			 	// Searched from the last cell down, so where cells overlap the one drawn later, on
			 	// top, wins.
			 	for(int i=mCells.length-1;i>-1;--i){
			 		RectF cell = mCells[i];
			 		float left = cell.left *mCellWidth;
			 		float right = cell.right * mCellWidth;
			 		float top = cell.top * mCellWidth;
			 		float bottom = cell.bottom * mCellWidth;
			 		RectF rectArea=new RectF(left,top,right,bottom);
			 		if(rectArea.contains(x, y)){
			 			hasSel=true;
			 			select(i);
			 			break;
			 		}
			 	}
			 	if(!hasSel){
			 		select(-1);
			 	}
			 
			 break;
		 }
		return true;
	}
	
	public void setOnCollageClickListener(OnCollageClickListener l){
		mlCollageClick=l;
	}
	
	public interface OnCollageClickListener{
		public void onCollageClick(CollageView v,int index);
		public void onNullItemSelect();
	}
	
	public interface OnLayoutParamsDoneListener{
		
		public void OnLayoutParamsDoneListener(int cellWidth, float aspectRation);
		
	
		
	}
	
	private OnLayoutParamsDoneListener mOnLayoutParamsDoneListener;

	public void setOnLayoutParamsDoneListener(OnLayoutParamsDoneListener listener){
		
		mOnLayoutParamsDoneListener = listener;
		
	}
}
