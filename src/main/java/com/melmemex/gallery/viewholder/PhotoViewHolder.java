/*
 * Holds a square photo cell: it looks up the photo view and the browse icon, then forces the item
 * view's width and height to the size passed in.
 */
package com.melmemex.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melmemex.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder{
	public PhotoView photoView = null;
	public ImageView ivBrowse = null;
	
	public PhotoViewHolder(View view,int itemHight) {
		super(view);
		photoView = (PhotoView)view.findViewById(R.id.photoview);
		ivBrowse = (ImageView)view.findViewById(R.id.iv_browse);
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		// Both sides take the same value, so itemHight must be the side length in pixels.
		params.width = itemHight;
		params.height = itemHight;
		view.setLayoutParams(params);
	}
	

}
