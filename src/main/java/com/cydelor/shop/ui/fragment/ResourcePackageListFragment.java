/*
 * Shows a two-column grid of shop resource packages and switches to an empty or error layout when
 * there is nothing to show. The view is inflated in onCreateView, and onActivityCreated then calls
 * initControls, which needs getView() and builds the adapter from whatever list setItems has
 * already stored. Download mode uses a plain ResourceAdapter; any other mode uses a
 * ResourceManagerAdapter that calls back onItemClickDelete. Each path that changes the list
 * (setItems, a delete, the first setup) then runs updateEmptyState, which shows or hides
 * emptyLayout.
 */
package com.cydelor.shop.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

/**
 * Description: 具体定义 资源包 列表的界面
 */
public class ResourcePackageListFragment extends Fragment implements ResourceManagerAdapter.onItemDeleteClickListener {
    /**
     * Null until initControls runs, so getScrollContentView returns null before the view is set
     * up.
     */
    protected RecyclerView recyclerView = null;

    /**
     * Only read in initControls, to choose the text shown when the list is empty.
     */
    protected ShopCategoryLayout.CategoryItem categoryItem = null;

    protected ResourceAdapter adapter = null;
    /**
     * The same list object goes to the adapter and is changed in place by onItemClickDelete; it
     * stays null until setItems gets a non-null list.
     */
    protected List<ShopResourcePackageV2> items = null;

    // 257: 普通资源列表, 258: 资源管理列表
    protected int mode = Constant.SHOP_VIEW_MODE_DOWNLOAD;
    /**
     * Root of the empty or error page, toggled by updateEmptyState and by setItems(null); it is a
     * different view from noneAlterRootView.
     */
    protected LinearLayout emptyLayout = null;
    protected TextView emptyText = null;
    /**
     * The view whose height setInnerFragmentNoAlterHeight sets; it is never shown or hidden here.
     */
    protected View noneAlterRootView = null;

    public ResourcePackageListFragment() {
        super();
    }

    /**
     * Arguments given here are not saved in a Bundle, so a fragment the system recreates through
     * the empty constructor falls back to category null and download mode.
     */
    public ResourcePackageListFragment(ShopCategoryLayout.CategoryItem categoryItem, int mode) {
        this.categoryItem = categoryItem;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_resourse_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because initControls looks everything up through
        // getView(), which is only set once onCreateView has returned.
        initControls();
    }

    public void initControls() {
        noneAlterRootView = getView().findViewById(R.id.rl_root_none_alter);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview_list);
        //设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Download mode builds the plain ResourceAdapter; any other value builds the manager
        // adapter, which reports deletes back to this fragment.
        adapter = mode == Constant.SHOP_VIEW_MODE_DOWNLOAD ?
                new ResourceAdapter(getActivity(), items) : new ResourceManagerAdapter(getActivity(), items, this);
        // Only manager mode gets a left padding, equal to the adapter's item spacing; download
        // mode has no padding.
        recyclerView.setPadding((mode == Constant.SHOP_VIEW_MODE_MANAGER ? adapter.getItemSpaceWidth() : 0), 0, 0, 0);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        recyclerView.setAdapter(adapter);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        emptyText = (TextView) getView().findViewById(R.id.tv_none_alter);
        // With no category the empty text keeps whatever the layout gives it.
        if (categoryItem != null) {
            try {
                if (mode == Constant.SHOP_VIEW_MODE_MANAGER) {
                    emptyText.setText(categoryItem.textNoneResId);
                } else {
                    // In download mode the empty page always shows the network error string,
                    // whatever the category.
                    emptyText.setText(R.string.common_network_error);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // If setItems has not been called yet, items is null here and the empty layout starts out
        // visible.
        updateEmptyState(items);
    }

    /**
     * 更新 资源包列表
     *
     * @param items 资源包列表
     */
    public void setItems(List<ShopResourcePackageV2> items) {
        // 出错时 传入 null 自动切换为 error_page
        if(items == null) {
            // A null list keeps the old items and adapter contents and only shows the empty page;
            // before initControls emptyLayout is null, so the call does nothing at all.
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.items = items;
            // Before initControls the adapter is null; the list is still stored and later handed
            // to the adapter when it is built.
            if (adapter != null) {
                adapter.updateData(this.items);
            }
            updateEmptyState(this.items);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Rebinds every visible item from the adapter's current data each time the fragment
            // comes back to the front.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查 资源包列表的状态 为空时切换 error_page
     *
     * @param items 资源包列表
     */
    protected void updateEmptyState(List<ShopResourcePackageV2> items) {
        // Both null and an empty list count as empty, e.g. an empty ArrayList makes the empty page
        // visible.
        if(items == null || (items != null && items.isEmpty())) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 提供一个接口 可以获取子Fragment里面的列表控件
     */
    public ViewGroup getScrollContentView(){
        // Returns the grid itself, or null if initControls has not run yet.
        return this.recyclerView;
    }

    @Override
    public void onItemClickDelete(ShopResourcePackageV2 model) {
        // Removes the first element equal to model from this fragment's list; deleting the last
        // remaining package makes updateEmptyState show the empty page.
        if (model != null && items != null) {
            items.remove(model);
        }

        updateEmptyState(items);
    }


    /**
     * height goes straight into LayoutParams, so it is in pixels or one of the MATCH_PARENT or
     * WRAP_CONTENT constants; before initControls noneAlterRootView is null and nothing changes.
     */
    public void setInnerFragmentNoAlterHeight(int height){
        if(noneAlterRootView != null) {
            ViewGroup.LayoutParams lp = noneAlterRootView.getLayoutParams();
            lp.height = height;
            noneAlterRootView.setLayoutParams(lp);
        }
    }
}
