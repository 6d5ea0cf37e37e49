/*
 * Reuses the ads row setup and only pushes the camera entry down with a 7.5 dp top margin.
 */
package com.melmemex.gallery.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmemex.util.DensityUtil;

public class SingleCameraViewHolder extends AdsViewHolder{
	public SingleCameraViewHolder(Context context, View view) {
		super(context,view);
		// This cast requires the camera view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGoToCamera.getLayoutParams();
		params.topMargin = DensityUtil.dip2px(context, 7.5f);
	}
}
