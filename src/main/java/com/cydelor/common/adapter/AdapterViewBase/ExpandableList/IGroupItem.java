/*
 * Supplies a group's id and its child list, which must not be null, for the adapter to read.
 */
package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

import android.support.annotation.NonNull;

import java.util.List;

public interface IGroupItem<C> {
    int getGroupId();

    @NonNull
    List<C> getChildList();
}
