/*
 * Shows a sticker package preview as one tall image, with the thumbnail stacked above the detail
 * image. A composite already in diskCache is shown at once. Otherwise both images are downloaded
 * into mBmps, and each callback calls ensureBmpValide, which builds, caches and shows the
 * composite only once both slots hold live bitmaps. A loading dialog covers the downloads and
 * closes when the composite is shown, when either download returns null, or right away when either
 * URL is empty. destroy recycles the downloaded pair.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmemex.onevent.OnEvent_2_51;
import com.melmemex.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class PreviewStickerViewMode extends PreviewBaseViewMode {
	
	private ImageView mCollectVeiw 		= null;
	/**
	 * Slot 0 holds the thumbnail and slot 1 the detail image; both must be set before a composite
	 * is built.
	 */
	private Bitmap[] mBmps 				= new Bitmap[2];
	private Dialog mLoadingDialog 		=  null;
	
	
	public PreviewStickerViewMode(Activity activity, ShopResourcePackageV2 resourcePackage) {
		super(activity, resourcePackage);
		initPreview();
	}

	protected void initPreview() {
		View.inflate(activity, R.layout.main_rl_preview_sticker, mainLayout);
		mCollectVeiw = (ImageView)rootView.findViewById(R.id.vertical_scroll_imageview);
		String key = generationCacheKey(resourcePackage);
		boolean isCached = diskCache.containsKey(key);
		if(isCached){
			Bitmap bmp = diskCache.get(key);
			if (bmp != null && !bmp.isRecycled()) {
				setImageBitmap(bmp);
				// A usable cached composite skips the loading dialog and both downloads.
				return;
			}
		}
		showLoading();
		// Counts the downloads started; with fewer than 2 the composite can never form, so the
		// dialog is closed at the end.
		int loadedCount = 0;
		//加载缩略图
		if(!TextUtils.isEmpty(resourcePackage.getThumburl())){
			downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getThumburl(), new Downloader.CallBack() {
				@Override
				public void onCallback(Bitmap bmp, String url) {
					if(resourcePackage.getThumburl().equals(url)){
						mBmps[0] = bmp;
						// A failed download closes the dialog; the other callback then finds a
						// null slot and draws nothing.
						if(bmp == null){
							dismissLoading();
						}
						ensureBmpValide();
					}
				}
			});
			loadedCount++;
		}
		//加载预览图
		if(!TextUtils.isEmpty(resourcePackage.getDetailImgUrl())){
			mCollectVeiw.setVisibility(View.VISIBLE);
			downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getDetailImgUrl(), new Downloader.CallBack() {
				@Override
				public void onCallback(Bitmap bmp, String url) {
					if(resourcePackage.getDetailImgUrl().equals(url)){
						mBmps[1] = bmp;
						if(bmp == null){
							dismissLoading();
						}
						ensureBmpValide();
					}
				}
			});
			loadedCount++;
		}
		if(loadedCount != mBmps.length){
			dismissLoading();
		}
		
	}
	
	private void showLoading(){
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return;
		}
		boolean flag = activity != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing());
		if(flag) {
			Dialog dialog = new Dialog (activity, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			try {
				dialog.show();
			} catch (Exception e) {
				 e.printStackTrace();
			}
			mLoadingDialog = dialog;
		 }
	}
	
	private void dismissLoading(){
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
	
    private String generationCacheKey( ShopResourcePackageV2 packageInfo ){
    	if(packageInfo != null){
    		// Category 3 with id 57 gives "3_57"; a null package gives the empty string.
    		return packageInfo.getCategory() + "_" + packageInfo.getId();
    	}
    	return ""; 
    }
    
	private void ensureBmpValide(){
		// If either slot is missing or recycled, the other download is still pending or has
		// failed, so nothing is drawn yet.
		if( mBmps[0] == null || mBmps[0].isRecycled() ||
			mBmps[1] == null || mBmps[1].isRecycled()){
			return;
		}
		Bitmap bmp = createCollectedBmp(mBmps);		
		setImageBitmap(bmp);
		dismissLoading();
	}
	
	private void setImageBitmap(Bitmap bmp){
		if(bmp != null){
			Display display = activity.getWindowManager().getDefaultDisplay();
			int sourceWidth = bmp.getWidth();
			int sourceHeight = bmp.getHeight();
			// Scales the view height to fill the display width at the bitmap's aspect: a 720x2400
			// composite on a 1080px display gets 2400*1080/720 = 3600.
			int bitmapHeight = sourceHeight * display.getWidth() / sourceWidth;
			ViewGroup.LayoutParams para = mCollectVeiw.getLayoutParams();
			para.height = bitmapHeight;
			mCollectVeiw.setImageBitmap(bmp);
		}
	}
	
	private Bitmap createCollectedBmp(Bitmap[] bmps){
			  // Stacks vertically, taking the width from the thumbnail and summing the heights:
			  // 720x400 over 720x2000 gives 720x2400. A wider detail image is clipped at the
			  // right.
			  int height = bmps[0].getHeight() +bmps[1].getHeight();
			  int width  = bmps[0].getWidth();
		      Bitmap bmp = null;
		      try{
		    	  bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		      }catch(OutOfMemoryError e){
		    	  e.printStackTrace();
		      }
		      if(bmp != null){
		    	  Canvas canvas = new Canvas(bmp);
	    		  canvas.drawBitmap(bmps[0], 0, 0, null);
	    		  canvas.drawBitmap(bmps[1], 0,  bmps[0].getHeight(), null);
	    		  if (null != bmp && !bmp.isRecycled()) {
	        		 try {
						// Stored so the next preview of this package loads from the cache in
						// initPreview; a failed put is only logged.
						diskCache.put(generationCacheKey(resourcePackage), bmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
	       		  }
		      }
		      return bmp;
		}

	@Override
    public void resume() {
    	// 事件
		String eventId = "shop_sticker_detail_view";
		// Logs a detail-view event carrying the package id on each resume.
		OnEvent_2_51.onEventWithArgs(activity, eventId, "sticker_id", "" + resourcePackage.getId());
    }
    
    @Override
	public void destroy() {
		super.destroy();
		// Only the two downloaded bitmaps are recycled; the composite is left to the view and
		// diskCache.
		if( mBmps != null ){
			for(Bitmap bmp : mBmps){
				if(null  != bmp && !bmp.isRecycled()  ){
					bmp.recycle();
				}
			}
		}
	}

}
