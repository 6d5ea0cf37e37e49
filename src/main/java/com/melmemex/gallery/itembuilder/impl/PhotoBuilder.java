/*
 * Item builder holding a list of PhotoInfo and reporting view type 2. Holder creation returns
 * null, and binding, clicks and cleanup do nothing.
 */
package com.melmemex.gallery.itembuilder.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melmemex.gallery.GalleryUtil;

import java.util.List;

public class PhotoBuilder extends AbstractItemBuilder {

    /**
     * Separate from the inherited activity field, which is the one the constructor and
     * initWithContext set; this field stays null in the shown code.
     */
    private Activity mActivity = null;
    private List<GalleryUtil.PhotoInfo> mPhotoInfos = null;

    public PhotoBuilder(Activity act, List<GalleryUtil.PhotoInfo> infos) {
        super(act);
        mPhotoInfos = infos;
    }

    public void initWithContext(Activity act){
            super.initWithContext(act);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final int model){

        return null;
    }

    public int getItemViewType() {
        return 2;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder) {

    }

    public void clickAction(final Context activity){

    }

    public void destory(){

    }
}
