/*
 * Contract for one kind of list item: a builder is bound to an Activity, makes and binds its
 * RecyclerView holder, reports its view type, handles clicks and releases resources in destory.
 */
package com.melmemex.gallery.itembuilder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface IItemBuilder {

    void initWithContext(final Activity act);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final int model);

    int getItemViewType();

    void onBindViewHolder(final RecyclerView.ViewHolder holder);

    void clickAction(final Context activity);

    void destory();
}
