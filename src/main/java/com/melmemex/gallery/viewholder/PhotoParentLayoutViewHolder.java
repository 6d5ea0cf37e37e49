/*
 * Sizes a row to a quarter of the screen width and gives its nested photo list a four-column grid
 * layout manager.
 */
package com.melmemex.gallery.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melmemex.gallery.GridLayoutManagerPlus;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.gallery.R;

public class PhotoParentLayoutViewHolder extends RecyclerView.ViewHolder{
	public final  RecyclerView rv_photo;
	
	private Context mContext = null;
	
	public PhotoParentLayoutViewHolder(Context context, View view) {
		super(view);
		mContext = context;
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		// On a 1080 px wide screen the row is 270 px tall. The params are set back on the view so
		// the new height is applied.
		params.height = ScreenSizeUtil.getScreenWidth() / 4;
		view.setLayoutParams(params);
		rv_photo = (RecyclerView)view.findViewById(R.id.rv_photos);
		rv_photo.setLayoutManager(new GridLayoutManagerPlus(mContext,4,1,false));
	}
	

}
