/*
 * The item view and the adapter view both start null and are filled in through the setters by
 * whoever inflates the row; subclasses supply the layout id. The type parameter T is not used by
 * this class itself.
 */
package com.cydelor.common.adapter.AdapterViewBase;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * A row of an adapter view: its layout, the row view once inflated, and the adapter view it is
 * shown in.
 */
public abstract class BaseItemViewHelper<T> {
    private final Context mContext;
    private View mItemView;
    private AdapterView mAdapterView;

    protected BaseItemViewHelper(Context context) {
        mContext = context;
    }

    /** The layout the row is inflated from. */
    public abstract int getLayoutId();

    public Context getContext() {
        return mContext;
    }

    public void setItemView(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setAdapterView(AdapterView adapterView) {
        mAdapterView = adapterView;
    }

    public AdapterView getAdapterView() {
        return mAdapterView;
    }
}
