/*
 * Gives each child the id that the expandable adapter reports for its row.
 */
package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

public interface IChildItem {
    int getChildId();
}
