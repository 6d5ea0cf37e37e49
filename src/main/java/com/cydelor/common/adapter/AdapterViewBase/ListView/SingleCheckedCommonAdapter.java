/*
 * Adds a single checked position to the common list adapter, starting at -1 so that no row is
 * checked.
 */
package com.cydelor.common.adapter.AdapterViewBase.ListView;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

public abstract class SingleCheckedCommonAdapter<T> extends CommonAdapter<T> {
    private int mCheckedPosition = -1;

    public SingleCheckedCommonAdapter(Context context, List<T> mDatas) {
        super(context, mDatas);
    }

    public SingleCheckedCommonAdapter(Context context, List<T> mDatas, AdapterView adapterView) {
        super(context, mDatas, adapterView);
    }

    public int getCheckedPosition() {
        return mCheckedPosition;
    }

    /**
     * Stores the value as given, with no range check, and does not itself refresh the list.
     */
    public void setCheckedPosition(int mCheckedPosition) {
        this.mCheckedPosition = mCheckedPosition;
    }
}
