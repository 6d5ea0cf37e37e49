/*
 * Variant of FilterView whose layout, when openEffect is false, pins the preview to fixed
 * positions above a bottom band instead of only centering it, and reports the chosen rectangle to
 * the display-rect listener. It repeats the base aspect fit in float arithmetic, then overrides
 * displayRect for 3:4, square and landscape results.
 */
package com.melmemex.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;

public class PreviewEditorFilterView extends FilterView {

	public float mAspect = 3.f/4;
	public PreviewEditorFilterView(Context context) {
		super(context);
	}

	public PreviewEditorFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setmAspect(float mAspect) {
		this.mAspect = mAspect;
	}
	@Override
	protected boolean computeLayout(boolean flag) {
		if(openEffect){
			return super.computeLayout(flag);
		}
		float imageWidth = mFilterView.getImageWidth();
		float imageHeight = mFilterView.getImageHeight();
		if(! (imageWidth != 0 && imageHeight != 0)){
			return false;
		} 
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if(!(viewWidth != 0 && viewHeight != 0)){
			return false;
		}
		

		RectF source = null;	
		if (mFilterView.getAspect() != 3.f/4) {
			if(CommonUtil.is169Ratio(mFilterView.getAspect())){
				if (imageWidth < imageHeight) {
					imageWidth = CommonUtil.getScreenRatio(context) * imageHeight;
				} else {
					imageHeight = CommonUtil.getScreenRatio(context) * imageWidth;
				}
			} else if (imageWidth < imageHeight) {
				imageWidth = mFilterView.getAspect() * imageHeight;
			} else {
				imageHeight = mFilterView.getAspect() * imageWidth;
			}
		}
		
		if(mFilterView.getImageRotation() % 180 != 0){
			float tmp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tmp;
		}
		
		displayRect = new RectF(0, 0, imageWidth,imageHeight);
		RectF to = new RectF(0, 0, viewWidth, viewHeight);
		Matrix tmpMatrix = new Matrix();

		Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.CENTER;
		tmpMatrix.setRectToRect(displayRect, to, scaleType);
		tmpMatrix.mapRect(displayRect);
		// aspect is width over height of the centered fit; bottomTab and tmpTop are 111dp and 46dp
		// in pixels, the band kept free below the preview and the smallest top it may start at.
		float aspect = displayRect.width() * 1.f / displayRect.height();
		int bottomTab = DensityUtil.dip2px(context, 111);
		int tmpTop = DensityUtil.dip2px(context, 46);
		
		// 3:4 and square fits end bottomTab above the view's bottom and are 4/3 of the width tall.
		// Example at 3x density in 1080x1920: top = 1920 - 333 - 1440 = 147, giving
		// 0,147,1080,1587; a square fit is then centered in it as 0,327,1080,1407.
		if(Math.abs(aspect - 0.75) < 0.01 || Math.abs(aspect - 1) < 0.01){
			int top = (int) (viewHeight - bottomTab - viewWidth/(3.f/4));
			// If top would fall under tmpTop the rectangle starts at 0 instead, with height
			// viewHeight - bottomTab - top.
			if(top < tmpTop){
				source = new RectF(0 , 0 , viewWidth,viewHeight - bottomTab - top);
				displayRect.set(0,0,viewWidth,viewHeight - bottomTab - top);
			} else {
				source = new RectF(0 , top , viewWidth,viewHeight - bottomTab);
				displayRect.set(0,top,viewWidth,viewHeight - bottomTab);
			}
			if(Math.abs(aspect - 1) < 0.01){
				int squareTop = (int) (displayRect.top + (displayRect.height() - displayRect.width())/2);
				displayRect.set(0, squareTop, viewWidth, squareTop + viewWidth);
			}
		} else if(imageWidth > imageHeight){
			int top = ((int) (viewHeight - bottomTab - viewWidth / aspect) - tmpTop )/2 + tmpTop;			
			displayRect.set(0,top,viewWidth,top + viewWidth / aspect);
			aspect = -1.f;
		}
		
		if(previewDisplayRectDoneListener != null){
			// source is passed only when aspect is exactly 1, which can only happen in the first
			// branch, where source is always set.
			previewDisplayRectDoneListener.onSetDisplayRectDone(aspect != 1.f? displayRect : source);
		}
		return true;
	}

}
