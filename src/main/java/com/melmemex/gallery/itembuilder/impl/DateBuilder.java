/*
 * Item builder holding one PhotoDateInfo. It reports view type 0, returns no holder and leaves
 * binding, clicks and cleanup empty, so apart from storing the date info it behaves like the base
 * class.
 */
package com.melmemex.gallery.itembuilder.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melmemex.gallery.GalleryUtil;

public class DateBuilder extends AbstractItemBuilder {
    GalleryUtil.PhotoDateInfo dateInfo = null;
    public DateBuilder(Activity act, GalleryUtil.PhotoDateInfo info) {
        super(act);
        dateInfo = info;
    }

    public void initWithContext(Activity act){
        super.initWithContext(act);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final int model){

        return null;
    }

    public int getItemViewType() {
        return 0;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder) {




    }

    public void clickAction(final Context activity){

    }

    public void destory(){

    }
}
