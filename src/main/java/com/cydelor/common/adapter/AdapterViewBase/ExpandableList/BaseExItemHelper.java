/*
 * Keeps the ExpandableListView an item helper belongs to as a typed reference, and also passes the
 * same view to the base helper through setAdapterView.
 */
package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

import android.content.Context;
import android.widget.ExpandableListView;

import com.cydelor.common.adapter.AdapterViewBase.BaseItemViewHelper;

public abstract class BaseExItemHelper<T> extends BaseItemViewHelper<T> {
    private ExpandableListView mExListView;

    protected BaseExItemHelper(Context context) {
        super(context);
    }

    /**
     * getExpandListView returns null until this has been called; the expandable adapter calls it
     * on each new holder before inflating its row.
     */
    public void setExpandListView(ExpandableListView listView) {
        this.mExListView = listView;
        setAdapterView(listView);
    }

    public ExpandableListView getExpandListView() {
        return mExListView;
    }
}
