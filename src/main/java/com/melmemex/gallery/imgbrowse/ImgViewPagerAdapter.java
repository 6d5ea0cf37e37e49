/*
 * Pages full-screen photos from imgList in a ViewPager, with one PhotoPreView per page.
 * instantiateItem builds the view, starts a Glide bitmap load from the photo's file path and tags
 * the view with that path. destroyItem cancels the load and detaches the view. When the data
 * changes, getItemPosition uses the tag to place each page again, and it reports a path marked
 * through remove() as gone.
 */
package com.melmemex.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melmemex.gallery.GalleryUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.List;

public class ImgViewPagerAdapter extends PagerAdapter {
	
	private Context context;
	private List<GalleryUtil.PhotoInfo> imgList;
	/**
	 * Path of the photo whose page getItemPosition should drop; null until remove is called.
	 */
	private String delete_tag;
	
	public ImgViewPagerAdapter(Context context,List<GalleryUtil.PhotoInfo> imgList) {
		this.context = context;
		this.imgList = imgList;
	}
	
	/**
	 * 除去大图
	 *
	 */
	public void remove(String path){
		// Only records the path. The page is dropped when the pager next asks getItemPosition, as
		// it does after notifyDataSetChanged.
		delete_tag = path;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoPreView photoView = new PhotoPreView(context);
		photoView.enable();
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.browse_defualt)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.fitCenter()
				.dontAnimate()
				.format(DecodeFormat.PREFER_ARGB_8888);
        Glide.with(context).asBitmap().load(new File(imgList.get(position)._data)).apply(options).into(photoView);
		// getItemPosition matches this path tag against delete_tag and imgList.
		photoView.setTag(R.id.tag_position,imgList.get(position)._data);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Clearing cancels any pending load into this view before the view leaves the container.
		Glide.with(context).clear((View)object);
		container.removeView((View)object);
	}

	@Override
	public int getItemPosition(Object object) {
		String tag = (String) ((View)object).getTag(R.id.tag_position);
		if(delete_tag!=null && delete_tag.equals(tag)){
			return POSITION_NONE;
		}
		// Any other page reports its current index in imgList, so pages after a removed one move up.
		if(tag!=null){
			for(int i = 0; i < imgList.size(); i++){
				if(tag.equals(imgList.get(i)._data)){
					return i;
				}
			}
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
}
