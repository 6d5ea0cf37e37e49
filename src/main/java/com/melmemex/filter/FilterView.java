/*
 * Hosts a FilterSurface that renders images or preview frames with filters, an animation view
 * stacked above it, and a full-size cover ImageView on top, and hands most editing calls (filter,
 * strength, beauty, rotation, saving) straight to the surface. Image setters give data to the
 * surface, then refreshLayout asks computeLayout for displayRect, the aspect-fitted area inside
 * this view, and onLayout places the surface and the animation view there. A cover bitmap built by
 * setCoverImage is kept in the static coverCache, cropped to the aspect and shown by showCover,
 * and dropped once the surface reports creation after a layout with a non-empty rectangle.
 * startAnimation hides the cover once the surface hands back an effected bitmap.
 */
package com.melmemex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cam001.util.BeautyUtil;
import com.cam001.util.BitmapUtil;
import com.melmemex.filter.animation.FilterAnimationView;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.util.YuvUtil;
import com.cydelor.watermark.Watermark;

import java.lang.ref.SoftReference;

public class FilterView extends RelativeLayout {

	/**
	 * Static, so a cover built by one instance is seen by every instance; the soft reference lets
	 * the collector reclaim the bitmap under memory pressure, and the field itself is also set to
	 * null in places, so readers check both the field and get().
	 */
	protected static SoftReference<Bitmap> coverCache = new SoftReference<Bitmap>(null);
	/**
	 * Called from PreviewEditorFilterView.computeLayout with the rectangle it settles on for the
	 * preview.
	 */
	public interface onSetPreviewDisplayRectDoneListener {
		public void onSetDisplayRectDone(RectF rect);
	}
	/**
	 * Called on the UI thread with displayRect once the surface reports it was created after a
	 * layout with a non-empty rectangle.
	 */
	public interface OnImageLayoutDoneListener {
		public void onImageLayoutDone(RectF rect);
	}
	protected onSetPreviewDisplayRectDoneListener previewDisplayRectDoneListener;
    protected OnImageLayoutDoneListener imageLayoutDoneListener;
	protected ImageView coverView;
	protected FilterAnimationView animationView;
	
	protected Context context = null;
	public FilterSurface mFilterView = null;
	/**
	 * Size of the last raw frame passed to setImage(byte[], int, int); only a change in it
	 * triggers a relayout there.
	 */
	protected int lastImageWidth = 0;
	protected int lastImageHeight = 0;
	protected boolean cropToFit = false;
	/**
	 * When false, PreviewEditorFilterView replaces the plain centered fit with its own fixed
	 * placement.
	 */
	protected boolean openEffect = true;
	/**
	 * Last flag given to refreshLayout, reused by onSizeChanged so a resize repeats the same kind
	 * of layout.
	 */
	protected boolean relayoutOnSize = false;

	public FilterView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public void onDestroy(){
		if(mFilterView != null) mFilterView.onDestroy();
	}
	public void setOpenEffect(boolean openEffect) {
		this.openEffect = openEffect;
	}
	public void setPreviewDisplayRectDoneListener(onSetPreviewDisplayRectDoneListener previewDisplayRectDoneListener) {
		this.previewDisplayRectDoneListener = previewDisplayRectDoneListener;
	}
	public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener imageLayoutDoneListener) {
		this.imageLayoutDoneListener = imageLayoutDoneListener;
	}
	/**
	 * Children are added bottom to top (surface, animation view, cover), so the cover hides the
	 * rendered image until it is made invisible; the surface and animation view start at 0x0 and
	 * get their real size from refreshLayout.
	 */
	protected void initViews() {
		mFilterView = new FilterSurface(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		addView(mFilterView, params);
		// Returning false leaves the touch unconsumed by this listener, so it goes on to the
		// surface's own touch handling.
		mFilterView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		animationView = new FilterAnimationView(context);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(0, 0);
		addView(animationView, params3);
		
		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.addRule(CENTER_IN_PARENT, TRUE);
		addView(coverView, params2);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {	
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change recomputes displayRect; computeLayout returns false while the view is
		// still 0x0, so the first real size is what makes a layout possible.
		refreshLayout(relayoutOnSize);
	}
	
	public boolean isCropToFit() {
		return cropToFit;
	}
	
	public void setScaleToFit(boolean crop) {
		cropToFit = crop;
	}
	
    /**
     * The surface and the animation view are placed at displayRect, the cover view over the whole
     * view.
     */
    @Override  
    protected void onLayout(boolean changed,int l,int t,int r,int b){  
		// Coordinates are truncated to ints; until computeLayout first succeeds displayRect is
		// empty, so both children sit at 0,0 with no size.
		mFilterView.layout((int)displayRect.left, (int)displayRect.top,(int)displayRect.right, (int)displayRect.bottom);
		animationView.layout((int)displayRect.left, (int)displayRect.top,(int)displayRect.right, (int)displayRect.bottom);
		coverView.layout(0, 0, r - l, b - t);
    }
	
	/**
	 * In this view's own coordinates; replaced, not mutated, by each successful computeLayout, and
	 * read by onLayout and by the surface-created callback.
	 */
	RectF displayRect = new RectF();
	/**
	 * Does nothing when computeLayout fails for lack of an image size or a view size. Otherwise it
	 * sizes the surface and animation view to displayRect, arms the surface-created callback and
	 * posts a layout request so onLayout places them.
	 */
	public void refreshLayout(boolean isFull){
		//refresh FilterSurface and animationView layout
		relayoutOnSize = isFull;
		if(computeLayout(isFull)){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFilterView.getLayoutParams();
			lp.width = (int) displayRect.width();
			lp.height = (int) displayRect.height();

			RelativeLayout.LayoutParams animationViewParams = (RelativeLayout.LayoutParams)animationView.getLayoutParams();
			animationViewParams.width = (int) displayRect.width();
			animationViewParams.height = (int) displayRect.height();
			if(displayRect.width() > 0 && displayRect.height() > 0){
				// Armed only for a non-empty rectangle; the callback is posted to this view's
				// handler so the listener runs on the UI thread, and the cover cache is dropped
				// there.
				mFilterView.surfaceCreatedListener = new FilterSurface.OnSurfaceCreatedListener() {
					@Override
					public void callback() {
						FilterView.this.getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								if (FilterView.this.imageLayoutDoneListener != null) {
									FilterView.this.imageLayoutDoneListener.onImageLayoutDone(displayRect);
								}
								coverCache = null;
							}
						});
					}
				};
			}
			// Posted rather than called directly so the request is made after the current
			// size-change or layout pass has finished.
			this.post(new Runnable() {
				
				@Override
				public void run() {
					mFilterView.requestLayout();
				}
			});
		}
	}

	/**
	 * Returns false, leaving displayRect unchanged, if the image or the view has a zero dimension;
	 * otherwise fits the image into the view keeping its aspect, centered.
	 */
	protected boolean computeLayout(boolean cropToFit) {
		int imageWidth = mFilterView.getImageWidth();
		int imageHeight = mFilterView.getImageHeight();
		if(! (imageWidth != 0 && imageHeight != 0)){
			return false;
		} 
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if(!(viewWidth != 0 && viewHeight != 0)){
			return false;
		}
		
		// Only an aspect exactly equal to 3/4 keeps the image size; any other aspect sets the
		// short side to the long side times the aspect (times the screen ratio for a 16:9 aspect).
		// Example: a 1080x1440 image with aspect 1 becomes 1440x1440.
		if (mFilterView.getAspect() != 3.f/4) {
			if(CommonUtil.is169Ratio(mFilterView.getAspect())){
				if (imageWidth < imageHeight) {
					imageWidth = (int) (imageHeight * CommonUtil.getScreenRatio(context));
				} else {
					imageHeight = (int) (imageWidth * CommonUtil.getScreenRatio(context));
				}
			} else if (imageWidth < imageHeight) {
				imageWidth = (int) (imageHeight * mFilterView.getAspect());
			} else {
				imageHeight = (int) (imageWidth * mFilterView.getAspect());
			}
		}
		
		// A 90 or 270 degree rotation swaps width and height so the fit uses the orientation shown
		// on screen.
		if(mFilterView.getImageRotation() % 180 != 0){
			int tmp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tmp;
		}
		
		displayRect = new RectF(0, 0, imageWidth,imageHeight);
		RectF to = new RectF(0, 0, viewWidth, viewHeight);
		Matrix tmpMatrix = new Matrix();

		// CENTER scales by the smaller of the two ratios and centers the result. Example:
		// 1440x1440 into a 1080x1920 view scales by 0.75 to 1080x1080 with its top at 420.
		Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.CENTER;
		tmpMatrix.setRectToRect(displayRect, to, scaleType);
		tmpMatrix.mapRect(displayRect);
		return true;
	}
	
	public boolean setImage(Uri uri) {
		String mimeType;
		// file URIs get the MIME type from the path extension; other schemes ask the content
		// resolver, which may give null, and a null type takes the non-JPEG path.
		if (uri.toString().startsWith("file")){
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}else {
			mimeType = getContext().getContentResolver().getType(uri);	
		}
		
		byte[] bitmapData = null;
		// JPEG bytes go to the surface as read; any other type is decoded through
		// BitmapUtil.getBitmap with 1024, 1024 and re-encoded as JPEG, and the temporary bitmap is
		// recycled.
		if("image/jpeg".equalsIgnoreCase(mimeType)){
			bitmapData = CommonUtil.readBuffer(context, uri);
		} else {
			Bitmap bitmap = BitmapUtil.getBitmap(uri, getContext(), 1024, 1024);
			bitmapData = BitmapUtil.SaveBitmapToMemory(bitmap, Bitmap.CompressFormat.JPEG);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}			
		}
		
		// false means no bytes were produced and the surface was left untouched.
		if(bitmapData != null){
			setImage(bitmapData);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Only builds the cover and stores it in coverCache; nothing is shown until showCover. A null
	 * URI or unreadable JPEG bytes return with the cache unchanged.
	 */
	public void setCoverImage(Uri uri){
		if(null == uri || uri.toString() == null){
			return;
		}
		String mimeType;
		if (uri.toString().startsWith("file")){
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}else {
			mimeType = getContext().getContentResolver().getType(uri);	
		}
		
		Bitmap bitmap;
		
		if("image/jpeg".equalsIgnoreCase(mimeType)){
			byte[] bitmapData = CommonUtil.readBuffer(context, uri);
			if(null == bitmapData) return;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory decodes at a quarter of each side, so 4000x3000 becomes 1000x750; the
			// EXIF orientation is applied afterwards because the raw decode does not apply it.
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
			int rotation =  ExifUtil.getOrientation(bitmapData);
			if(null != bitmap &&  0 != rotation) {
				bitmap = BitmapUtil.rotate(bitmap, rotation);
			}
		} else {
			bitmap = BitmapUtil.getBitmap(uri, getContext(), 1024, 1024);		
		}
		
		Matrix matrix = new Matrix();
		// A scale of -1 on x flips the cover horizontally when the save output is mirrored;
		// otherwise the matrix is identity.
		matrix.postScale(this.isSaveMirror() ? -1 : 1, 1);
		if(null != bitmap){
			coverCache = new SoftReference<Bitmap>(Bitmap.createBitmap(bitmap,0 ,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false));
		}
	}
	/**
	 * Shows the cached cover, first cropping it around its center to the surface aspect unless
	 * that aspect is exactly 3/4; returns without change when the cache is null, cleared or
	 * recycled.
	 */
	public void showCover(){
		if(null != coverCache && coverCache.get() != null){
			if( null == coverCache.get()|| coverCache.get().isRecycled() ){
				return;
			}
			Bitmap cropBitmap = coverCache.get();
			if(getAspect() != 3.f/4){
				int width = 0, height = 0;
				int x = 0, y = 0;
				// Portrait: width is capped at height times aspect, then height is derived back
				// from that width. Example: 750x1000 with aspect 0.5625 gives width 562, height
				// 999, x 94, y 0.
				if(cropBitmap.getHeight() > cropBitmap.getWidth()){
					width = Math.min(cropBitmap.getWidth(), (int) (cropBitmap.getHeight() * getAspect()));
					height = Math.min(cropBitmap.getHeight(), (int) ( width / getAspect()));
					x = (cropBitmap.getWidth() - width ) / 2;
					y = (cropBitmap.getHeight() - height ) / 2;
				} else {
					// Landscape or square: height from width times aspect, width from height over
					// aspect; 1000x750 with aspect 1 gives 750x750 at x 125, y 0.
					height = Math.min(cropBitmap.getHeight(), (int) (cropBitmap.getWidth() * getAspect()));
					width = Math.min(cropBitmap.getWidth(), (int) ( height/ getAspect()));
					x = (cropBitmap.getWidth() - width )/2;
					y = (cropBitmap.getHeight() - height ) / 2;
				}
				if(width > 0 && height > 0){
					cropBitmap = Bitmap.createBitmap(cropBitmap, x, y, width, height);
					
					try {
						// The source bitmap is recycled after the crop, so only the cropped copy
						// stays alive. A crop of the whole bitmap is the source itself and is kept.
						if(cropBitmap != coverCache.get()) coverCache.get().recycle();
					} catch (Exception e) {
					}
					coverCache = new SoftReference<Bitmap>(cropBitmap);			
				} else {
					// A zero-sized crop clears the cache, and the null bitmap below clears the
					// cover view.
					coverCache = null;
					cropBitmap = null;
				}
			}
			
			coverView.setImageBitmap(cropBitmap);
		}		
	}
	
	/**
	 * Whole encoded image: always relayouts, since the new image may have a different size.
	 */
	public void setImage(byte[] data) {
		mFilterView.setImage(data);
		refreshLayout(relayoutOnSize);
		mFilterView.requestRender();
	}
	
    public void setImage(Bitmap texture) {
    	// Masking with 0xFFFFFFFE clears the low bit so both sides are even (1081 becomes 1080),
    	// because NV21 chroma is sampled per 2x2 block.
    	int width = texture.getWidth() & 0xFFFFFFFE;
    	int height = texture.getHeight() & 0xFFFFFFFE;
    	byte[] rawData = BeautyUtil.BitmapToNV21(texture);
        byte[] coverData = YuvUtil.nv21Align4(rawData, width, height);
        setImage(coverData,width,height);
    }
	
	/**
	 * Per-frame path: relayouts only when the frame size changes, so a stream of equal-sized
	 * frames lays out once, while a render is requested for every frame.
	 */
	public void setImage(byte[] data, int width, int height) {
		mFilterView.setImage(data, width, height);

		if(width != lastImageWidth || height != lastImageHeight){
			lastImageWidth = width;
			lastImageHeight = height;
			refreshLayout(relayoutOnSize);
		}
		mFilterView.requestRender();
	}
	
	public void setOverlay(byte[] data, int width, int height){
		mFilterView.setOverlay(data, width, height);
	}
	
	public void setRotation(int cameraID, boolean isMirrorPreview, boolean isMirrorSave) {
		mFilterView.setRotation(cameraID, isMirrorPreview, isMirrorSave);
	}
	
	public void setPreviewRotation(int ccw){
		LogUtil.logV("setPreviewRotation", "rotation:"+ccw);
		mFilterView.setPreviewRotation(ccw);
	}
	
	public void switchBlingType(int type){
		mFilterView.switchBlingEffect(type);
	}
	
	public void resetLastBlingType(){
		mFilterView.resetLastBlingType();
	}
	
	public void uninitBlingEffect(){
		mFilterView.uninitBlingEffect();
	}
	
	public int getImageRotation(){
		return mFilterView.getImageRotation();
	}
	
	public int getImageWidth(){
		return mFilterView.getImageWidth();
	}
	
	public int getImageHeight(){
		return mFilterView.getImageHeight();
	}
	
	public int getOutWidth(){
		return mFilterView.getOutWidth();
	}
	
	public int getOutHeight(){
		return mFilterView.getOutHeight();
	}
	
	public void setCorection(int value) {
		mFilterView.setCorection(value);
	}
	
	public void setFilter(Filter filter) {
		setFilter(filter, 0);
	}

	/**
	 * The three bling roots select switch values 0, 2 and 1, and every other filter gets -1; the
	 * switch happens before the filter is set on the surface.
	 */
	public void setFilter(Filter filter, int what){
		if(filter.mRoot.equals("filters/bling/Gold")){
			switchBlingType(0);
		} else if(filter.mRoot.equals("filters/bling/Multi")){
			switchBlingType(2);
		}else if(filter.mRoot.equals("filters/bling/Origin")){
			switchBlingType(1);
		} else {
			switchBlingType(-1);
		}

		mFilterView.setFilter(filter, what);
		mFilterView.requestRender();		
	}
	
	public boolean isBlingFilter(String filterRoot){
		// Matches the same three roots that setFilter checks.
		return filterRoot.equals("filters/bling/Gold") || filterRoot.equals("filters/bling/Multi") || filterRoot.equals("filters/bling/Origin");
	}

	public Filter getFilter() {
		return mFilterView.getFilter();
	}
	
	/**
	 * Effect setters end with requestRender so the change appears at once; setAspect, setCorection
	 * and setFaceRect do not render.
	 */
	public void setStrength(float strength) {
		mFilterView.setStrength(strength);
		mFilterView.requestRender();
	}
	
	public float getStrength() {
		return mFilterView.getStrength();
	}
	
	public void setVignette(float vignette) {
		mFilterView.setVignette(vignette);
		mFilterView.requestRender();
	}
	
	public float getVignette() {
		return mFilterView.getVignette();
	}
	
	public void setBlur(float blur) {
		mFilterView.setBlur(blur);
		mFilterView.requestRender();
	}
	
	public float getBlur() {
		return mFilterView.getBlur();
	}
	
	public void setBrightness(float brightness){
		mFilterView.setBrightness(brightness);
		mFilterView.requestRender();
	}
	
	public float getBrightness(){			
		return mFilterView.getBrightness();
	}
	
	public void setBeauty(float value) {
		mFilterView.setBeauty(value);
		mFilterView.requestRender();
	}
	
	public void setFaceRect(RectF faceRect)
	{
		mFilterView.setFaceRect(faceRect);
	}
	
	public RectF getFaceRect()
	{
		return mFilterView.getFaceRect();
	}
	
	public boolean isPreviewMirror()
	{
		return mFilterView.isPreviewMirror();
	}
	
	public boolean isSaveMirror()
	{
		return mFilterView.isSaveMirror();
	}
	
	public float getBeauty() {
		return mFilterView.getBeauty();
	}
	
	public void setAspect(float value) {
		// Neither relayouts nor renders; displayRect reflects the new aspect only after the next
		// refreshLayout or size change.
		mFilterView.setAspect(value);
	}
	
	public float getAspect() {
		return mFilterView.getAspect();
	}
	
	public void showOriginalImg(){
		mFilterView.showOriginalImg();
		mFilterView.requestRender();	
	}
	
	public void showEffectImg(){
		mFilterView.showEffectImg();
		mFilterView.requestRender();
	}
	
	public void setParticles(float[] particles){
		mFilterView.setParticles(particles);
		mFilterView.requestRender();
	}
	
	public float[] getParticles(){
		return mFilterView.getParticles();
	}

	public void startParticleAnimation(){
		mFilterView.startParticleAnimation();
	}
	
	public void stopParticleAnimation(){
		mFilterView.stopParticleAnimation();
	}
	
	public void onPause(){
		mFilterView.onPause();
	}
	
	public void onResume(){
		mFilterView.onResume();
	}
	
	public void save(Bitmap containWatermarker){
        mFilterView.save(containWatermarker);
	}
	
	public void save(Bitmap nowatermark, Bitmap watermark){
		mFilterView.save(nowatermark, watermark);
	}

	public void save(Bitmap nowatermark, Watermark watermark){
        mFilterView.save(nowatermark, watermark);
	}
	
	public Point save(String path) {
		return mFilterView.save(path);
	}
	
	public Point save(String path, Watermark watermark) {
		// Delegates with null data to the three-argument save.
		return save(null, path, watermark);
	}
	
	public Point save(byte[] data, String path, Watermark watermark) {
		return mFilterView.save(data, path, watermark);
	}
	
	public boolean isModified() {
		return mFilterView.isModified();
	}
	
	public void setModified(boolean value) {
		mFilterView.setModified(value);
	}

	public void changeWatermark(int type) {
		mFilterView.changeWatermark();	
	}
	
	public boolean isReady() {
		return mFilterView.isReady();
	}
	
	public void addonSizeChangeListener(FilterSurface.onSizeChangedListener l){
		mFilterView.addonSizeChangeListener(l);
	}
	
	/**
	 * Installs the surface's effect-prepared callback: with a usable bitmap the animation view
	 * plays it over the surface with the cover hidden and the surface renders when it ends; with
	 * none the cover is hidden and the surface renders at once. Nothing animates until the surface
	 * fires this callback.
	 */
	public void startAnimation(Uri filterUri){
		if(mFilterView != null){
			mFilterView.effectedPreparedListener = new FilterSurface.OnEffectedPreparedListener() {
				
				@Override
				public void onEffectedPrepared(Bitmap bit, Bitmap mask) {
					if(bit != null && !bit.isRecycled()){
						animationView.setBitmap(bit, mask);
						coverView.setVisibility(View.GONE);
						animationView.startAnimation(new FilterAnimationView.OnAnimationEndListener() {
							
							@Override
							public void onAnimationEnd() {
								mFilterView.requestRender();
							}
						});	
					} else {
						coverView.setVisibility(View.GONE);
						mFilterView.requestRender();
					}
				}
			};
		}
	}
}
