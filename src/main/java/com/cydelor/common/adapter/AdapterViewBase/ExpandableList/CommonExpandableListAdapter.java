/*
 * Adapts a list of groups, each carrying its own child list, to an ExpandableListView. Counts,
 * items and ids are read straight from the group list and from each group's getChildList, so every
 * position must be in range. Rows come from holders made by subclasses. The first time a row is
 * used, a holder is created, given the list view, has its layout inflated and bindView run once,
 * and is stored as the view's tag. A recycled row reuses the tagged holder, and only bindData runs
 * on each call.
 */
package com.cydelor.common.adapter.AdapterViewBase.ExpandableList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

public abstract class
CommonExpandableListAdapter<T extends IGroupItem<V>, V extends IChildItem> extends BaseExpandableListAdapter {
    final Context context;
    final List<T> groups;
    final ExpandableListView listView;

    public CommonExpandableListAdapter(Context context, List<T> groups, ExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public List<T> getGroupList() {
        return groups;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range groupPosition throws from the list lookup, and a group with an empty
        // child list reports zero children.
        return getGroup(groupPosition).getChildList().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getChildId();
    }

    @Override
    public T getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public V getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).getGroupId();
    }

    @Override
    public boolean hasStableIds() {
        // Reporting stable ids lets the list track rows by the values from getGroupId and
        // getChildId, so each item's id should stay fixed across data changes.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
        ExGroupViewHolder<T> helper;
        if (convertView == null) {
            helper = createGroupViewHolder(context);
            helper.setExpandListView(listView);
            // Inflating with a null parent means layout params on the layout's root are not
            // applied against the list.
            convertView = View.inflate(context, helper.getLayoutId(), null);
            helper.setItemView(convertView);
            // bindView runs only for a newly inflated row. Per-position work belongs in
            // bindGroupViewData, which also runs for recycled rows.
            bindGroupViewHolder(helper, isExpand, convertView, parent);
            // The recycled branch reads this tag back as the holder, so a convertView handed in
            // must be one created by this method.
            convertView.setTag(helper);
        } else {
            helper = (ExGroupViewHolder<T>) convertView.getTag();
        }
        // Runs on every call, for new and recycled rows alike, with the current group and its
        // expand state.
        bindGroupViewData(helper, groupPosition, getGroup(groupPosition), isExpand);
        return convertView;
    }

    public void bindGroupViewHolder(ExGroupViewHolder<T> helper, boolean isExpand, View convertView, ViewGroup parent) {
        helper.bindView(isExpand, convertView, parent);
    }

    public void bindGroupViewData(ExGroupViewHolder<T> helper, int groupPosition, T item, boolean isExpand) {
        helper.bindData(groupPosition, item, isExpand);
    }

    /**
     * Called once for each newly created group row; the holder's layout id decides what gets
     * inflated.
     */
    public abstract ExGroupViewHolder<T> createGroupViewHolder(Context context);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExChildViewHolder<V> helper;
        if (convertView == null) {
            helper = createChildViewHolder(context);
            helper.setExpandListView(listView);
            convertView = View.inflate(context, helper.getLayoutId(), null);
            helper.setItemView(convertView);
            // As with groups, bindView sees isLastChild only on the row's first use. A recycled
            // row gets the current value only through bindChildViewData.
            bindChildViewHolder(helper, isLastChild, convertView, parent);
            convertView.setTag(helper);
        } else {
            helper = (ExChildViewHolder<V>) convertView.getTag();
        }
        bindChildViewData(helper, groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition));
        return convertView;
    }

    public void bindChildViewHolder(ExChildViewHolder helper, boolean isLastChild, View convertView, ViewGroup parent) {
        helper.bindView(isLastChild, convertView, parent);
    }

    public void bindChildViewData(ExChildViewHolder<V> helper, int groupPosition, int childPosition, boolean isLastChild, V item) {
        helper.bindData(groupPosition, childPosition, isLastChild, item);
    }

    public abstract ExChildViewHolder<V> createChildViewHolder(Context context);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is reported as selectable, so child clicks reach the list's listeners.
        return true;
    }
}
