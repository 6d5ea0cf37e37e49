/*
 * Builds a shop preview screen for one resource package. It swaps the base layout's bottom bar for
 * the one in the simple preview layout, sizes a blurred backdrop, positions the content and bottom
 * bar by screen width, and sets the bottom bar from the package's download status. When the
 * package has an index image URL, it shows a loading dialog, downloads the image, puts it in the
 * content view and builds a blurred copy with a white shaded band for the backdrop. initPreview
 * must set mBlurRatio before any download callback, because createBlurBmp reads it.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.util.BitmapUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

public class PreviewMakeupViewMode extends PreviewBaseViewMode{
	
	private ImageView mIvBlur 			 = null;//模糊背景
	private ImageView mIvContentBg	 	 = null;//内容背景
	private ImageView mIvContent		 = null;//预览内容
	private Dialog mLoadingDialog		 = null;
	/**
	 * Width-to-height ratio of the blur view, set in initPreview; createBlurBmp divides the source
	 * width by it to get the composite's height.
	 */
	private float mBlurRatio			 = 1.f;
	public PreviewMakeupViewMode(Activity activity, ShopResourcePackageV2 resourcePackage) {
		super(activity, resourcePackage);
		initPreview();
	}
	
	protected void initPreview() {
		// The base bottom bar is emptied and detached; bottomLayout is then reassigned to the bar
		// inside the newly inflated layout, and describeText, progressView, useImage and useLayout
		// are rebound to that bar's children.
		bottomLayout.removeAllViews();
	    mainLayout.removeView(bottomLayout);
	    
		View.inflate(activity, R.layout.main_rl_preview_simple, mainLayout);
		mIvBlur 		= (ImageView) mainLayout.findViewById(R.id.iv_blur);
		ViewGroup.LayoutParams params = mIvBlur.getLayoutParams();
		params.width  = ScreenSizeUtil.getScreenWidth();
		// Height follows a 720:814 aspect plus 13dp: a 720px screen at density 2 gives 720*814/720
		// + 26 = 840px, so mBlurRatio = 720/840 ≈ 0.857.
		params.height = ScreenSizeUtil.getScreenWidth() * 814/720 + DensityUtil.dip2px(activity, 13);
		mBlurRatio	  = 1.f * params.width/params.height;
		mIvBlur.setLayoutParams(params);
		mIvContentBg	= (ImageView) mainLayout.findViewById(R.id.iv_content_bg);
	    mIvContent		= (ImageView) mainLayout.findViewById(R.id.iv_content);
	    bottomLayout   = (RelativeLayout)rootView.findViewById(R.id.rl_preview_simple_bottom);
	    describeText = (TextView)bottomLayout.findViewById(R.id.tv_preview_base_describe);
	    progressView =   (PreviewBottomProgressView)bottomLayout.findViewById(R.id.progress_preview_bottom_downloading);
        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5));
        useImage	=   (ImageView)bottomLayout.findViewById(R.id.use_image);
		useLayout	= (LinearLayout)bottomLayout.findViewById(R.id.preview_use_ll);
		titleText.setText(resourcePackage.getTitle());
		useLayout.setOnClickListener(useClickListener);
		// Runs after bottomLayout is rebound, so the margins apply to the new bar.
		initTopMargin();
		// STATUS_DOWNLOADING starts a download at once, STATUS_DOWNLOADED shows "use" or
		// "download" from the local files; any other status leaves the bottom bar unchanged.
		int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
	    switch(status){
	    case ShopResourceManager.STATUS_DOWNLOADING:
	    	startDownload(status);
	    	break;
	    case ShopResourceManager.STATUS_DOWNLOADED:
	    	mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
	    	exchangeBottomLayout( mBooleanResourceDownloaded );
	    	break;
	    default:
	    	break;
	    }
		if(!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())){
			showLoading();
			downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getIndexImgUrl(), new Downloader.CallBack() {
				@Override
				public void onCallback(Bitmap bmp, String url) {
					// Only a callback for this package's index image URL updates the views and
					// closes the loading dialog.
					if(resourcePackage.getIndexImgUrl().equals(url)){
						setImageBitmap(bmp);
						dismissLoading();
					}
				}
			});
		}
	}
	
	private void initTopMargin(){
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mIvContentBg.getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
		int screenWidth = ScreenSizeUtil.getScreenWidth();
		// Widths of exactly 720 or 1080 fall through to the middle branch.
		if(screenWidth < 720){//小于720的屏幕
			containerParams.topMargin = DensityUtil.dip2px(activity, 25);
			bottomParams.topMargin = DensityUtil.dip2px(activity, 345);
		}else if(screenWidth > 1080){//大于1080的屏幕
			containerParams.topMargin = DensityUtil.dip2px(activity, 68);
			bottomParams.topMargin = DensityUtil.dip2px(activity, 455);
		}else{//720-1080的屏幕
			containerParams.topMargin = DensityUtil.dip2px(activity, 42);
			bottomParams.topMargin = DensityUtil.dip2px(activity, 385);
		}
		mIvContentBg.setLayoutParams(containerParams);
		bottomLayout.setLayoutParams(bottomParams);
	}
	
	@Override
	public void exchangeBottomLayout( boolean isDownloadSucess ){
		 useLayout.setOnClickListener(useClickListener);
		 progressView.setVisibility(View.GONE);
		 useImage.setVisibility( isDownloadSucess ? View.VISIBLE : View.GONE  );
	     
		 if(isDownloadSucess){
			        useLayout.setBackgroundResource(R.drawable.shoppreview_use_bottom_style_v2_selector);
			        describeText.setText(R.string.preview_bottom_use_it);
			}else{
				describeText.setText(R.string.preview_bottom_download);
			    useLayout.setBackgroundResource(R.drawable.shoppreview_unlock_bottom_style_v2_selector);
			}
	}
	
	private void showLoading(){
		// A dialog that is already showing is kept, so repeated calls open at most one.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return;
		}
		// The dialog is created only while the activity is alive: not destroyed on API 17 and up,
		// not finishing below it.
		boolean flag = activity != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing());
		if(flag) {
			Dialog dialog = new Dialog (activity, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			try {
				dialog.show();
			} catch (Exception e) {
				 e.printStackTrace();
			}
			// Stored even if show() threw, so dismissLoading's isShowing check decides what
			// happens to it.
			mLoadingDialog = dialog;
		 }
	}
	
	private void dismissLoading(){
		// Dismisses and clears mLoadingDialog only when it is showing and the activity is alive;
		// otherwise the reference is left as is.
		boolean flag = mLoadingDialog != null && mLoadingDialog.isShowing() && activity != null && 
				   (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing());
		if (flag) {
			  try {
				  mLoadingDialog.dismiss();
				  mLoadingDialog = null;
			  } catch (Exception e) {
				 e.printStackTrace();
			 }
		}
	}
	
	private void setImageBitmap(Bitmap bmp){
		// A null bitmap from the downloader is ignored, leaving both image views unchanged.
		if(bmp != null){
			mIvContent.setImageBitmap(bmp);
			Bitmap blurBmp = createBlurBmp(bmp);
			if(blurBmp != null && !blurBmp.isRecycled()){
				mIvBlur.setImageBitmap(blurBmp);
				// The backdrop is drawn at 75% opacity behind the content.
				mIvBlur.setAlpha(0.75f);
			}
		}
	}
	
	private Bitmap createBlurBmp(Bitmap srcBmp){
		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();
		
		//构造源图
		int partHeight = srcWidth * 814/720;
		int partWidth = (int)(srcWidth/mBlurRatio);
		int compensateHeight = partWidth - partHeight;
		Bitmap compoundBmp = Bitmap.createBitmap(srcWidth, partWidth, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs in canvas coordinates from transparent at y=0 to opaque white at
        // y=compensateHeight*3. With CLAMP, any pixel below that line takes the white end colour.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, compensateHeight*3,
        		0x00000000, 0xffffffff, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        Canvas canvas = new Canvas(compoundBmp);
        // Centre-crops a band partHeight tall from the source and draws it at the top of the
        // composite.
        canvas.drawBitmap(srcBmp, new Rect(0, (srcHeight - partHeight)/2, srcWidth, (srcHeight + partHeight)/2), 
    			new Rect(0, 0, srcWidth, partHeight), null);
        // Paints the shaded band from partHeight-2*compensateHeight down to the composite's
        // bottom, e.g. 762 to 840 in the example above. The band covers the bottom of the crop and
        // the extra strip.
        canvas.drawRect(0, partHeight-compensateHeight*2, srcWidth, partWidth, paint);
        Bitmap blurBmp = BitmapUtil.fastNoMaskblur(activity, compoundBmp, 8);
        
        // The composite is recycled once the blur call returns; only blurBmp is handed on.
        if (null != compoundBmp && !compoundBmp.isRecycled()) {
        	compoundBmp.recycle();
		}
        
        return blurBmp;
	}

	@Override
    public void resume() {
    }
    
    @Override
	public void destroy() {
		super.destroy();
	}

}
