/*
 * Holds a list row whose height is half the screen width less 5 dp. The row holds a two-column
 * photo grid, an ads container given that same height, and a camera entry view.
 */
package com.melmemex.gallery.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmemex.gallery.GridLayoutManagerPlus;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.gallery.R;

public class AdsViewHolder extends RecyclerView.ViewHolder{
	public final RecyclerView rv_photo;
	public final RelativeLayout mAdsContainer;
    public final RelativeLayout mGoToCamera;
    
	private Context mContext = null;
	
	public AdsViewHolder(Context context, View view) {
		super(view);
		mContext = context;
		// Integer division truncates: on a 1080 px wide screen where 5 dp is 15 px, the row is
		// (1080 - 15) / 2 = 532 px tall.
		view.getLayoutParams().height = (ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(view.getContext(), 5)) / 2;
 		
    	rv_photo = (RecyclerView)view.findViewById(R.id.rv_photos);
 		rv_photo.setLayoutManager(new GridLayoutManagerPlus(mContext,2,1,false));
 		mAdsContainer = (RelativeLayout) view.findViewById(R.id.ads_container);
        mAdsContainer.getLayoutParams().height = (ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(context, 5)) / 2;
        mGoToCamera = (RelativeLayout) view.findViewById(R.id.go_to_camera);
	}
	

}
