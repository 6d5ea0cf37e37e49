/*
 * Shows shop resource packages as a grid of cards and lets the user delete downloaded ones.
 * Sizing, the shared package list, the image downloader, the status lookup and the color palette
 * all come from ResourceAdapter; this class only supplies its own item layout and delete behavior.
 * On each bind, the card's title strip and image frame are set by category, a random placeholder
 * color is shown while the index image loads asynchronously, and the delete icon is wired only for
 * downloaded packages. A delete removes the package from the list and from storage, refreshes the
 * grid, tells the registered listener, and posts a ClearLock event on the default EventBus when
 * the package is locked.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.base.ResourceInfo;
import com.melmemex.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends the shop resource adapter so each card carries a delete icon; the base class still owns
 * the package list and the item measurements.
 */
public class ResourceManagerAdapter extends ResourceAdapter {
    /**
     * Gets the deleted package after the local removal has finished; it may be null, in which case
     * deletion still happens but nobody is told.
     */
    private onItemDeleteClickListener      mOnItemDeleteClickListener = null;

    public ResourceManagerAdapter(Activity activity, List<ShopResourcePackageV2> packages, onItemDeleteClickListener clickListener) {
        super(activity, packages);
        mOnItemDeleteClickListener = clickListener;
    }

    /**
     * The returned decoration overrides nothing, so it adds no offsets; the gap between cards
     * comes from the extra itemSpaceWidth in each card's width instead.
     */
    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {

        };
    }

    /**
     * Caches the card's views and sizes them once when the holder is created, so binding only
     * changes visibility and content.
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvImage        = null;
        public TextView  mTvTxtName      = null;
        public ImageView mIvDel          = null;
        public View      mImageLayout    = null;
        public View      mTxtLayout      = null;
        public View      mViewSpliteLine = null;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // The card is wider than its image by itemSpaceWidth, which builds the horizontal gap
            // into the item itself; this is needed because the inflated view has no parent params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth + itemSpaceWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            mImageLayout = itemView.findViewById(R.id.rl_image_layout);
            mViewSpliteLine = itemView.findViewById(R.id.view_line_splite);

            // The image frame starts square at itemWidth; onBindViewHolder resizes it per
            // category, because a recycled holder may have been stretched for makeup.
            ViewGroup.LayoutParams params = mImageLayout.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            mImageLayout.setLayoutParams(params);

            mTvTxtName = (TextView) itemView.findViewById(R.id.tv_txtName);
            mTxtLayout = itemView.findViewById(R.id.frame_layout_txtName);
            params = mTxtLayout.getLayoutParams();
            params.width = itemWidth;
            // The title strip keeps a 35:165 ratio to the card width; for example, a width of 330
            // gives a height of 70.
            params.height = itemWidth * 35 / 165;
            mTxtLayout.setLayoutParams(params);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mIvDel = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root view gets no layout params from XML; the holder
        // constructor sets them explicitly.
        View view = inflater.inflate(R.layout.layout_shop_resource_manager_item, null);
        ResourceViewHolder mHolder = new ResourceViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
        final ShopResourcePackageV2 xPackage = packages.get(position);
        // Collage items show no title strip or split line; other categories show the package
        // title.
        if (xPackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            viewHolder.mViewSpliteLine.setVisibility(View.GONE);
            viewHolder.mTxtLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mTxtLayout.setVisibility(View.VISIBLE);
            viewHolder.mTvTxtName.setText(xPackage.getTitle());
        }

        // A random palette color fills the image while the real bitmap downloads, so empty cards
        // are not blank.
        viewHolder.mIvImage.setBackgroundColor(
                colorPalette[(new Random()).nextInt(colorPalette.length - 1)]);
        // Clears the bitmap left by the holder's previous binding, so the old image does not show
        // until the download callback arrives.
        viewHolder.mIvImage.setImageBitmap(null);
        // The URL stored as the tag is what the callback compares against; a null or empty URL
        // skips the download and leaves only the placeholder color.
        viewHolder.mIvImage.setTag(xPackage.getIndexImgUrl());
        if (!TextUtils.isEmpty(xPackage.getIndexImgUrl())) {
            downloader.loadBitmap(activity.getApplicationContext(), xPackage.getIndexImgUrl(),
                    new Downloader.CallBack() {
                        @Override
                        public void onCallback(Bitmap bitmap, String url) {
                            // Holders are recycled, so the bitmap is applied only if the holder
                            // is still bound to the requested URL.
                            if (url.equals(viewHolder.mIvImage.getTag())) {
                                viewHolder.mIvImage.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        // A click listener is attached only when the package is downloaded. Otherwise any
        // listener from a previous binding is cleared.
        if (resourceManager.getShopResourceStatus(activity, xPackage) == ShopResourceManager.STATUS_DOWNLOADED) {
            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package captured at bind time is what gets removed, by identity, so a
                    // later shift in positions does not delete the wrong item.
                    deleteItemLogic(position, xPackage);
                }
            };
            viewHolder.mIvDel.setOnClickListener(mOnClickListener);
        } else {
            viewHolder.mIvDel.setOnClickListener(null);
        }

        ViewGroup.LayoutParams params = viewHolder.mImageLayout.getLayoutParams();
        // Makeup uses a 3:4 portrait frame; for example, a width of 300 gives a height of
        // 400. All other categories use a square.
        if (xPackage.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            params.width = params.height = itemWidth;
        } else {
            params.width = itemWidth;
            params.height = itemWidth * 4 / 3;
        }
        viewHolder.mImageLayout.setLayoutParams(params);
    }

    /**
     * Removes the package from the adapter's list first, so notifyDataSetChanged sees the new
     * count, then deletes its files and notifies the listener. The position argument is not used.
     */
    private void deleteItemLogic(int position, ShopResourcePackageV2 xPackage) {
        packages.remove(xPackage);
        ResourceUtil.deleteResPackage(activity, xPackage);
        notifyDataSetChanged();
        if (mOnItemDeleteClickListener != null) {
            mOnItemDeleteClickListener.onItemClickDelete(xPackage);
        }
        // The lock event is posted only after the deletion and the listener callback have run.
        if (xPackage.isResourceLocked()) {
            EventBus.getDefault().post(new ClearLock(xPackage));
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Replaces any listener passed to the constructor; passing null stops the callbacks without
     * stopping deletion.
     */
    public void setOnItemDeleteClickListener(onItemDeleteClickListener listener) {
        this.mOnItemDeleteClickListener = listener;
    }

    /**
     * Callback for a completed delete, so owners can drop the same package from their own lists.
     */
    public interface onItemDeleteClickListener {
        void onItemClickDelete(ShopResourcePackageV2 packageV2);
    }
}
