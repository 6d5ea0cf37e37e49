/*
 * Works out the camera preview's display rectangle from the image size, its rotation and the view
 * size. With the effect off it is a unit rectangle. A portrait image with crop-to-fit gets a
 * centred 3:4 crop on the first layout and later a band above a bottom bar, and that band is
 * reported to the listener.
 */
package com.melmemex.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melmemex.util.DensityUtil;

public class CameraFilterView extends FilterView {

	@Override
	protected boolean computeLayout(boolean isFirst) {
		if(!this.openEffect){
			displayRect = new RectF(0, 0, 1 , 1);
			return true;
		}
		int w = mFilterView.getImageWidth();
		int h = mFilterView.getImageHeight();
		// Returning false means layout can't be done yet because the image or the view has no
		// size.
		if (w == 0 || h == 0) return false;
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) return false;
		if (mFilterView.getImageRotation() % 180 != 0) {
			int tmp = w; w = h; h = tmp;
		}

		displayRect = new RectF(0, 0, w, h);
		if (!cropToFit || w > h) {
			return true;
		}
		
		if(isFirst){
			int cropWidth = height * 3/4;
			displayRect.set((width - cropWidth) / 2, 0, (width + cropWidth) / 2, height);
		}else{
			int bottomBarHeight = DensityUtil.dip2px(context, 111);
			int cameraBarHeight = height - bottomBarHeight;
			// Space left above the image once it is scaled to view width; e.g. width 1080 and a
			// 3:4 image give 1440, so a 1600 bar leaves 160.
			int hideHeight = cameraBarHeight - (width*h/w);
			if(hideHeight < DensityUtil.dip2px(context, 46)){
				displayRect.set(0, 0, width, cameraBarHeight - hideHeight);
			}else{
				int defalutLeftY = hideHeight;
				int defalutRightY = cameraBarHeight;
				displayRect.set(0, defalutLeftY, width, defalutRightY);
			}
			
			if(w == h){
				displayRect.offset(0, -width/6);
			}
		}
		
		if (previewDisplayRectDoneListener != null) {
			previewDisplayRectDoneListener.onSetDisplayRectDone(displayRect);
		}
		return true;
		
	}

	public CameraFilterView(Context context) {
		super(context);
	}
	
	public CameraFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
