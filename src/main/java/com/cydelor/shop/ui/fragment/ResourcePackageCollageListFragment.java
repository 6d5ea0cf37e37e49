/*
 * Shows collage template packages split by cell count, with a horizontal strip of number tabs (2
 * to 9) above a ViewPager that holds one two-column grid per count. initControls builds the tab
 * strip, the pages and the pager adapter. setItems and setItem then choose the page, rebuild its
 * adapter from the packages whose localized description gives a matching cell count, and refresh
 * the empty state. setCollageCellCount pins the view to a single count: it hides the tabs and
 * stops swiping. In manager mode, deletions come back through onItemClickDelete and are removed
 * from the shared item list.
 */
package com.cydelor.shop.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.LocalizedString;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.wideget.NoScrollViewPager;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.ArrayList;
import java.util.List;

public class ResourcePackageCollageListFragment extends ResourcePackageListFragment {
    private RecyclerView mRecyclerViewCollageTab = null;
    private NoScrollViewPager mViewPager = null;
    /**
     * Index i stands for a collage of i + 2 cells; tabs, pager pages and mCurrentPosition all use
     * this array's indices.
     */
    private int[] mArrayCollageNumbs = new int[] {
            2, 3, 4, 5, 6, 7, 8, 9,
    };
    /**
     * Index into mArrayCollageNumbs of the tab and page being shown; it starts at 0, the 2-cell
     * page.
     */
    private int                 mCurrentPosition = 0;
    /**
     * Tab size in pixels, set by initControls before the tab adapter creates any holder, which
     * uses it for square cells.
     */
    private int                 mNumbTabItemWidth = 0;
    /**
     * One grid RecyclerView per cell count, in the same order as mArrayCollageNumbs; the pager
     * adds and removes these views but never creates new ones.
     */
    private List<RecyclerView> mListViewContents = new ArrayList<RecyclerView>();
    /**
     * When true, the tab strip is hidden and swiping between pages is turned off.
     */
    private boolean mBooleanShowSingleCollageTab = false;

    public ResourcePackageCollageListFragment() {
        super();
    }

    public ResourcePackageCollageListFragment(ShopCategoryLayout.CategoryItem categoryItem, int mode) {
        super(categoryItem, mode);
    }

    /**
     * Only counts 2 to 9 switch to single-tab mode; for example, 5 selects index 3. Any other
     * count, such as 1 or 10, leaves the flag false and changes nothing.
     */
    public void setCollageCellCount(int cellCount) {
        mBooleanShowSingleCollageTab = cellCount > 1 && cellCount <= 9;
        if (mBooleanShowSingleCollageTab) {
            //设置当前显示页面
            for (int i = 0; i < mArrayCollageNumbs.length; i++) {
                if (mArrayCollageNumbs[i] == cellCount) {
                    mCurrentPosition = i;
                    break;
                }
            }
            if (mRecyclerViewCollageTab != null) {
                Log.e("shopdev", "ResourcePackageCollageListFragment setCollageCellCount singleCollageTab");
                mRecyclerViewCollageTab.setVisibility(View.GONE);
            }
            //设置数据,默认显示的是2拼图
            setItems(items);
        }
    }

    /**
     * Adapter for the number tab strip; each tab shows one cell count and is selected when it
     * matches mCurrentPosition.
     */
    private RecyclerView.Adapter mAdapterCollageNumbTab = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CollageNumbTabViewHolder holder = new CollageNumbTabViewHolder(
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.layout_shop_fragment_collageex_numberadapter_item, null));
            return holder;
        }

        class CollageNumbTabViewHolder extends RecyclerView.ViewHolder {
            TextView numberText = null;

            public CollageNumbTabViewHolder(View itemView) {
                super(itemView);
                numberText = (TextView) itemView.findViewById(R.id.textview);

                ViewGroup.LayoutParams layoutParams = numberText.getLayoutParams();
                // Tabs are square, using the width computed in initControls.
                layoutParams.width = mNumbTabItemWidth;
                layoutParams.height = mNumbTabItemWidth;
                numberText.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CollageNumbTabViewHolder collageNumbTabViewHolder = (CollageNumbTabViewHolder) holder;
            collageNumbTabViewHolder.numberText.setText(String.valueOf(mArrayCollageNumbs[position]));
            collageNumbTabViewHolder.numberText.setSelected(position == mCurrentPosition);
            collageNumbTabViewHolder.numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tab tap goes through setItem, which moves the pager and redraws the tab
                    // highlight.
                    setItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrayCollageNumbs.length;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resourse_collage_list, container, false);
    }

    @Override
    public void initControls() {
        noneAlterRootView = getView().findViewById(R.id.rl_root_none_alter);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;

        mRecyclerViewCollageTab = (RecyclerView) this.getView().findViewById(R.id.recyclerview_collage);
        if (mBooleanShowSingleCollageTab) {
            Log.e("shopdev", "ResourcePackageCollageListFragment initControls singleCollageTab");
            mRecyclerViewCollageTab.setVisibility(View.GONE);
        } else {
            // Tab size scales from a 720-pixel-wide baseline: 720 px gives 50, and 1080 px gives
            // 75.
            mNumbTabItemWidth = (int) (width * (50.0f) / 720);

            // Splits the leftover width into gaps. With width 720, tab 50 and 8 tabs, (720 - 400)
            // / (9 * 2) = 17; this value is used both as side padding and as the left and right
            // offset of every tab.
            final int spaceWidth = (width - mNumbTabItemWidth * mArrayCollageNumbs.length) / ((mArrayCollageNumbs.length + 1) * 2);
            mRecyclerViewCollageTab.setPadding(spaceWidth, mNumbTabItemWidth / 2, spaceWidth, mNumbTabItemWidth / 2);
            // The strip is twice the tab height, and the half-tab top and bottom padding centers
            // the tabs vertically.
            mRecyclerViewCollageTab.getLayoutParams().height = mNumbTabItemWidth * 2;


            mRecyclerViewCollageTab.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewCollageTab.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = spaceWidth;
                    outRect.right = spaceWidth;
                }

            });
            mRecyclerViewCollageTab.setAdapter(mAdapterCollageNumbTab);
        }

        mViewPager = (NoScrollViewPager) this.getView().findViewById(R.id.viewpager_list);
        // Clearing first keeps the page list at exactly one grid per cell count if initControls
        // runs again.
        mListViewContents.clear();

        final int spaceItem = (int)getContext().getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        for (int i = 0; i < mArrayCollageNumbs.length; i++) {
            // Every page is a two-column grid, which the even/odd offsets below rely on.
            GridLayoutManager layoutManager =new GridLayoutManager(getContext(), 2);
            // In download mode the grid gets full outer margins and half inner margins. The first
            // row has no top offset, because pos > 1 excludes the first two cells.
            RecyclerView.ItemDecoration   itemDecoration = mode == Constant.SHOP_VIEW_MODE_DOWNLOAD?
                    new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                        {
                            int pos = parent.getChildLayoutPosition(view);
                            // Even positions are in the left column. With spaceItem 20, the left
                            // cell gets 20 on its left and 10 on its right, and the right cell
                            // gets 10 and 20, so the inner gap is also 20.
                            outRect.left = pos % 2 == 0 ? spaceItem : spaceItem / 2;
                            outRect.right = pos % 2 == 0 ? spaceItem / 2 : spaceItem;
                            // Inside this branch mode is always download, so the top offset depends
                            // only on pos.
                            if(mode != Constant.SHOP_VIEW_MODE_DOWNLOAD || pos > 1){
                                outRect.top = spaceItem;
                            }
                        }
                    }:
                    new RecyclerView.ItemDecoration() {
                        // Outside download mode the decoration keeps the default zero offsets, and
                        // spacing comes from the left padding set below.
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                        }
                    };

            RecyclerView nRecyclerView = new RecyclerView(getContext());
            // Only manager mode pads the grid, and only on its left edge.
            nRecyclerView.setPadding(mode == Constant.SHOP_VIEW_MODE_MANAGER? spaceItem : 0,0,0,0);
            nRecyclerView.addItemDecoration(itemDecoration);
            nRecyclerView.setLayoutManager(layoutManager);

            mListViewContents.add(nRecyclerView);
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViewContents.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each time a page is instantiated, it gets a new adapter built from the current
                // items, so the page shows the latest filtered list.
                RecyclerView view = resetRecyclerAdapter(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page,
                // which rebuilds their adapters.
                return POSITION_NONE;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight, the empty state and the analytics tab number in step
                // with swipes, then logs the selected cell count.
                setItem(position);
                OnEvent_2_61.onEventWithArgs(getContext(), "shop_collageex_tab", "shop_collageex_tab_number",
                        ""+mArrayCollageNumbs[mCurrentPosition]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the pager exists, so setItems passes its null check and selects
        // mCurrentPosition.
        setItems(items);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        emptyText = (TextView) getView().findViewById(R.id.tv_none_alter);
        //处理显示问题
        if (categoryItem != null) {
            try {
                // Manager mode shows the category's own empty text, while download mode shows the
                // network error string.
                if (mode == Constant.SHOP_VIEW_MODE_MANAGER) {
                    emptyText.setText(categoryItem.textNoneResId);
                } else {
                    emptyText.setText(R.string.common_network_error);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        updateEmptyState(items);
    }
    /**
     * Builds a fresh adapter for the page from the current items. Download mode is read-only; other
     * modes use the deletable manager adapter, which reports back to this fragment.
     */
    private RecyclerView resetRecyclerAdapter(int position) {
        RecyclerView view = mListViewContents.get(position);
        // Without an attached activity, the page keeps its previous adapter.
        if (getActivity() != null) {
            List<ShopResourcePackageV2> listPackage =
                            getListShopResourceByCollageNumber(mArrayCollageNumbs[position]);
            RecyclerView.Adapter<?> adapter = mode == Constant.SHOP_VIEW_MODE_DOWNLOAD ?
                                                    new ResourceAdapter(getActivity(), listPackage) :
                                                    new ResourceManagerAdapter(getActivity(), listPackage, this);
            view.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Makes position the current page: it is bounds-checked, recorded in the static analytics
     * field, applied to the pager and the tab strip, and the empty state is recomputed for that
     * count.
     */
    private void setItem(int position) {
        if (mViewPager == null) {
            return ;
        }
        if (position < 0 || position >= mArrayCollageNumbs.length) { // error params
            return;
        }

        mCurrentPosition = position;
        OnEvent_2_61.COLLAGE_TAB_NUMBER = "" + mArrayCollageNumbs[position];
        mViewPager.setCurrentItem(mCurrentPosition);

        if (mAdapterCollageNumbTab != null) {
            mAdapterCollageNumbTab.notifyDataSetChanged();
        }

        updateEmptyState(getListShopResourceByCollageNumber(mArrayCollageNumbs[mCurrentPosition]));
    }

    @Override
    public void setItems(List<ShopResourcePackageV2> items) {
        // The items are stored even when null, so later filtering returns null and the empty
        // layout stays visible.
        this.items = items;
        if (items == null || mViewPager == null) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Single-tab mode blocks swiping, so the pinned count stays on screen.
        mViewPager.setNoScroll(mBooleanShowSingleCollageTab);
        setItem(mCurrentPosition);
        // Forces every page to rebuild through POSITION_NONE, then also rebuilds the current
        // page's adapter directly.
        mViewPager.getAdapter().notifyDataSetChanged();
        resetRecyclerAdapter(mCurrentPosition);

        // The modulo keeps the index inside the array even if mCurrentPosition were ever out of
        // range.
        updateEmptyState(getListShopResourceByCollageNumber(
                mArrayCollageNumbs[mCurrentPosition%mArrayCollageNumbs.length]));
    }

    /**
     * Returns the packages for one cell count, or null when there are no items. The filtered
     * branch builds a new list, so removing from it does not touch this.items.
     */
    private List<ShopResourcePackageV2> getListShopResourceByCollageNumber(int numb) {
        if (this.items == null) {
            return null;
        }
        // default-type packages are all shown on a single page
        List<ShopResourcePackageV2> list = null;
        // Default-type packages in download mode skip filtering and return the shared items list
        // itself.
        if(mode == Constant.SHOP_VIEW_MODE_DOWNLOAD && !this.items.isEmpty()
                && this.items.get(0) != null && this.items.get(0).isDefaultType()) {
            list = this.items;
        } else {
            list = new ArrayList<ShopResourcePackageV2>();
            for (ShopResourcePackageV2 xPackage : this.items) {
                // The cell count is read from the package's localized description, not from a
                // numeric field, so a package whose title gives no known count matches no page.
                String titleString = new LocalizedString(xPackage.getDescription()).getString();
                int cellCount = TemplateCollageCategory.getCellCountFromTitle(titleString);
                if (cellCount == numb) {
                    list.add(xPackage);
                }
            }
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds all pages when the fragment resumes, picking up any changes to the items made
        // while it was paused.
        notifyViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void notifyViewPager() {
        if ((mViewPager == null) || (mViewPager.getAdapter() == null)) {
            return ;
        }
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public ViewGroup getScrollContentView() {
        // Returns the grid of the page currently shown, or null before initControls has filled the
        // page list.
        if (mListViewContents.isEmpty()) {
            return null;
        } else {
            return mListViewContents.get(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onItemClickDelete(ShopResourcePackageV2 packageV2) {
        // Manager-mode pages hold filtered copies, so the deleted package must also be removed
        // from the fragment's own list before the empty state is recomputed.
        if (packageV2 != null && items != null) {
            items.remove(packageV2);
        }

        updateEmptyState(getListShopResourceByCollageNumber(
                mArrayCollageNumbs[mCurrentPosition%mArrayCollageNumbs.length]));
    }
}
