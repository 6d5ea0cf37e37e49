/*
 * Base for IItemBuilder that does nothing beyond keeping the Activity given to the constructor or
 * to initWithContext. Every other method returns null or 0 or does nothing, so subclasses override
 * only what they need.
 */
package com.melmemex.gallery.itembuilder.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melmemex.gallery.itembuilder.IItemBuilder;

public class AbstractItemBuilder implements IItemBuilder {

    protected Activity activity = null;

    public AbstractItemBuilder(final Activity act) {
        activity = act;
    }

    public void initWithContext(final Activity act){
        activity = act;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final int model){
        // Returning null here means a subclass that creates holders must override this method.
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
