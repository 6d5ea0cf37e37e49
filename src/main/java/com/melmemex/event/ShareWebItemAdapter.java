/*
 * Supplies share-target icons to a grid, one inflated image per cell, and skips the second
 * drawable unless shareImgCount is 1.
 */
package com.melmemex.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvemex.facecam.R;

public class ShareWebItemAdapter extends BaseAdapter {
	/**
	 * This order matches mSharePackName in WebActivity, which is indexed with the same position
	 * rule.
	 */
	private int[] mRes = { R.drawable.share_web_fb_selector,
			R.drawable.share_web_ins_selector,
			R.drawable.share_web_whatsapp_selector,
			R.drawable.share_web_messenger_selector,
			R.drawable.share_web_more_selector };
	private Context mContext = null;
	private int shareImgCount = 0;

	public ShareWebItemAdapter(Context context,int shareImgCount) {
		mContext = context;
		this.shareImgCount = shareImgCount;
	}

	@Override
	public int getCount() {
		// Four fixed cells plus shareImgCount. A count of 1 gives five cells covering every
		// drawable, and 0 gives four.
		return shareImgCount + 4;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.share_web_item_view, null);
		ImageView item = (ImageView) convertView
				.findViewById(R.id.share_item_image);
		// the Instagram entry is skipped unless shareImgCount is 1
		item.setImageResource(mRes[(shareImgCount==1||position==0)?position:(position+1)]);
		return convertView;
	}
}
