/*
 * List item builder for an advert cell with view type 4. initWithContext creates the
 * GalleryFirstItemAds object, onCreateViewHolder inflates the advert layout with that object's
 * Activity, and destory releases it. The builder passed to the constructor is kept in a field.
 */
package com.melmemex.gallery.itembuilder.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.ads.gallery.GalleryFirstItemAds;
import com.melmemex.gallery.itembuilder.IItemBuilder;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.gallery.R;

public class AdBuilder extends AbstractItemBuilder{

    GalleryFirstItemAds firstItemAds = null;
    IItemBuilder wrappedBuilder = null;

    public AdBuilder(Activity act, IItemBuilder builder) {
        super(act);
        wrappedBuilder = builder;
    }

    public void initWithContext(Activity act){
        super.initWithContext(act);
        // Must run before onCreateViewHolder, which reads firstItemAds without a null check.
        firstItemAds = new GalleryFirstItemAds(act);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final int model){
        View adsContainerView = LayoutInflater.from(firstItemAds.getActivity()).inflate(R.layout.item_gallery_ads_recyclerview, parent, false);
        return new AdsViewHolder(adsContainerView, model);
    }

    public int getItemViewType() {
        return 4;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder) {
    }

    public void clickAction(final Context activity){
        Log.e("xuan", "adBuilder clickAction");
    }

    public void destory(){
        // The guard covers a builder whose initWithContext never ran.
        if(firstItemAds != null){
            firstItemAds.destroy();
        }
    }


    public static class AdsViewHolder extends RecyclerView.ViewHolder{

        public final RecyclerView rv_photo;
        public final RelativeLayout mAdsContainer;
        public final ImageView mGoToCamera;

        public AdsViewHolder(View adsContainerView, int viewType) {
            super(adsContainerView);
            // Cell height is the screen width minus DensityUtil.dip2px(context, 5), halved with
            // integer division; for example, a 1080-pixel width and a result of 15 give (1080 -
            // 15) / 2 = 532. Inflating with attachToRoot false gives the view the layout params
            // this line edits.
            adsContainerView.getLayoutParams().height = (ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(adsContainerView.getContext(), 5)) / 2;
            rv_photo = adsContainerView.findViewById(R.id.rv_photos);
            mAdsContainer = adsContainerView.findViewById(R.id.ads_container);
            mGoToCamera = adsContainerView.findViewById(R.id.go_to_camera);
        }
    }
}
