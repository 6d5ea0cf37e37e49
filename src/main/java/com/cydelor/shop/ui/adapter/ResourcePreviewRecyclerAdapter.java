/*
 * Shows a list of preview thumbnail URLs, each loaded into an AsyncImageView that shares one
 * on-disk LRU cache. The adapter opens that cache when it is built and passes it to every bind, so
 * thumbnails fetched once can be served from disk. The loading placeholder is kept in a static
 * field, because the static view holder reads it in its constructor. An adapter must therefore be
 * constructed before any holder is created.
 */
package com.cydelor.shop.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.fresbo.thumb.DiskLruCache;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import java.util.List;

public class ResourcePreviewRecyclerAdapter extends RecyclerView.Adapter<ResourcePreviewRecyclerAdapter.ResourcePreviewViewHolder> {
    private static final String DISK_CACHE_SUBDIR = "thumbmaps";
    /**
     * Disk cache limit of 1024 * 1024 * 20 = 20,971,520 bytes (20 MB).
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;

    /**
     * Static so the static holder class can read it; every new adapter replaces it with a fresh
     * drawable.
     */
    private static Drawable mLoadingBmp;

    /**
     * 保存图片的URL地址
     */
    private List<String> mUrlList;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final DiskLruCache mDiskLruCache;


    public ResourcePreviewRecyclerAdapter(Context context, List<String> urls) {
        mUrlList = urls;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // One cache per adapter instance, kept in the "thumbmaps" subdirectory and handed to every
        // bind.
        mDiskLruCache = DiskLruCache.openCache(mContext, DiskLruCache.getDiskCacheDir(mContext, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);
        mLoadingBmp = mContext.getResources().getDrawable(R.drawable.sticker_default_thumb);
    }

    @Override
    public ResourcePreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ResourcePreviewViewHolder holder = new ResourcePreviewViewHolder(mLayoutInflater.inflate(R.layout.item_resource_preview_thumb, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ResourcePreviewViewHolder holder, int position) {
        // Fetching, caching and placeholder display are all handled by AsyncImageView; the adapter
        // only supplies the URL and the cache.
        holder.imageView.loadBitmap(mUrlList.get(position), mDiskLruCache);
    }

    @Override
    public int getItemCount() {
        return mUrlList.size();
    }

    /**
     * Both scale types are FIT_CENTER, so placeholder and loaded thumbnail share the same framing.
     */
    static class ResourcePreviewViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView imageView;

        public ResourcePreviewViewHolder(View itemView) {
            super(itemView);
            imageView = (AsyncImageView) itemView.findViewById(R.id.aiv_preview_thumb);
            imageView.setBmpDefault(mLoadingBmp);
            imageView.setLoadingScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLoadedScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
