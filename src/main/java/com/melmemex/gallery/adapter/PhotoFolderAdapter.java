/*
 * Shows one grid cell per photo album (BucketInfo) with a square cover thumbnail, the album name
 * and its photo count. The constructor takes the album list and the cell width, and updateData
 * swaps in a new list and redraws every cell. Binding loads the cover through Glide at 120x120 and
 * decodes the file directly when Glide fails. Tapping a cell stores its position as the
 * highlighted one and posts that BucketInfo on the default EventBus for any subscriber.
 */
package com.melmemex.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cam001.util.BitmapUtil;
import com.melmemex.gallery.GalleryUtil.BucketInfo;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.SimpleViewHolder> {

	private Context mContext = null;
	private List<BucketInfo> mDataImageList = new ArrayList<BucketInfo>();
	private int mPhotoItemWidth = 0;
	private Drawable mDrawableHolder = null;
	/**
	 * Position drawn as pressed during bind; starts at the first album and changes only when a
	 * cell is clicked.
	 */
	private int mCurrentPosition = 0;

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {

		public ImageView mIvImage = null;
		public TextView mTvFolderName = null;
		public TextView mTvPhotoNum = null;

		/**
		 * Forces the cover ImageView to a square of photoItemWidth on both sides, so every cell
		 * has the same size whatever the layout file declares.
		 */
		public SimpleViewHolder(View itemView,int photoItemWidth) {
			super(itemView);
			mIvImage = (ImageView) itemView.findViewById(R.id.iv_data);
			mTvFolderName = (TextView) itemView
					.findViewById(R.id.tv_foldername);
			mTvPhotoNum = (TextView) itemView.findViewById(R.id.tv_photonum);
			ViewGroup.LayoutParams params = mIvImage.getLayoutParams();
			params.height = photoItemWidth;
			params.width = photoItemWidth;
			mIvImage.setLayoutParams(params);
		}
	}

	public PhotoFolderAdapter(Context context, List<BucketInfo> mImageList,
			int width) {
		this.mContext = context;
		mDataImageList = mImageList;
		mPhotoItemWidth = width;
		// The placeholder is loaded once here and shared by every Glide request this adapter
		// makes.
		mDrawableHolder = mContext.getResources().getDrawable(
				R.drawable.image_loding_cover2);
	}

	public void updateData(List<BucketInfo> imageList) {
		mDataImageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.gallery_photofolder_item_view, parent,false);
		return new SimpleViewHolder(view,mPhotoItemWidth);
	}

	@Override
	public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
		Log.v("onBindViewHolder", position+"");
		holder.mIvImage.setVisibility(View.VISIBLE);
		final BucketInfo mBucketInfo = mDataImageList.get(position);
		// The pressed state is applied only while binding, so a new mCurrentPosition shows on a
		// cell once that cell is bound again.
		if (position == mCurrentPosition) {
			holder.itemView.setPressed(true);
		} else {
			holder.itemView.setPressed(false);
		}
		final String path = mBucketInfo.thumb_data;
		holder.mTvFolderName.setText(mBucketInfo.bucket_display_name);
		holder.mTvPhotoNum.setText(mBucketInfo.count + "");

		Glide.with(mContext)
			.load(Uri.fromFile(new File(path)))
			.apply(new RequestOptions()
				.override(120,120)
				.centerCrop()
				.placeholder(mDrawableHolder)
				.dontAnimate()
			)
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					// Glide failed, decode the thumbnail directly
					Bitmap bitmap = BitmapUtil.getBitmap(path, 120, 120);
					holder.mIvImage.setImageBitmap(bitmap);
					// Returning true keeps Glide from replacing the bitmap with its own failure
					// drawable.
					return true;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					// Returning false lets Glide put the loaded drawable into the ImageView
					// itself.
					return false;
				}
			})
			.into(holder.mIvImage);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the value captured when this cell was bound.
				mCurrentPosition = position;
				EventBus.getDefault().post(mBucketInfo);

			}

		});
	}

	@Override
	public int getItemCount() {
		return mDataImageList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type, so RecyclerView reuses a holder only for the same
		// position.
		return position;
	}
}
