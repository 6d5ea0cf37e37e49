/*
 * Backs a horizontal RecyclerView of filter thumbnails. Its rows are held as typed BaseItem
 * entries in baseItems, in this order: downloadable shop resources, then favorite filters, then
 * all filters. initItems rebuilds that list from FilterFactory and the recommend list. Recommends
 * arriving through IRecommendResource, EventBus download notices and favorite toggles all change
 * the sections, and each also moves mCurrentIndex, the adapter position of the selected row.
 * Indexes handed to OnFilterSelectedListener and getFilter count favorites and filters only, so
 * the recommend count is added or removed at each boundary. Clicks select a filter, toggle a
 * favorite or start a download whose success posts notify and use events back here, and toMove
 * passes edge offsets to FilterListView.handleFilterListViewPosition.
 */
package com.melmemex.filter.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.util.Util;
import com.melmemex.base.BaseItem;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.stat.StatApi;
import com.melmemex.util.AppStampConfig;
import com.melmemex.util.CameraConfig;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ResourceUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IRecommendResource so the selection listener can hand it shop resources through
 * onShopResourceInfoAttached.
 */
public class FilterRecyclerAdapter extends RecyclerView.Adapter<FilterRecyclerAdapter.FilterRecyclerViewHolder>
        implements IRecommendResource {

    /**
     * Milliseconds that isDelayLocked keeps its flag set after a first call; a second call within
     * that window gets true.
     */
    private static final int DELAY_LOCK_TIME = 500;

    private Activity mActivity;
    private AppStampConfig mAppConfig;
    private final LayoutInflater mLayoutInflater;
    /**
     * Favorite filters in display order; getFilter reads indexes below this list's size from here.
     */
    private List<Filter> mFavorList = new ArrayList<Filter>();
    /**
     * All filters as returned by FilterFactory; getFilter maps indexes past the favorites into
     * this list.
     */
    private List<Filter> mFilterList = new ArrayList<Filter>();
    /**
     * Adapter position of the selected row, counted with the recommend rows; getCurrentIndex
     * removes that offset. Example: 2 recommends and mCurrentIndex 5 give filter index 3.
     */
    private int mCurrentIndex = 0;

    /**
     * Item views that are bound and not yet recycled; onBindViewHolder adds them and
     * onViewRecycled removes them.
     */
    private LinkedHashSet<FilterListItemView> mItemPool = new LinkedHashSet<FilterListItemView>();
    /**
     * Semicolon-separated English names of filters shown with the new badge; onBindViewHolder
     * matches by substring and clearNewFilter rewrites it.
     */
    private String newFilterNameList;
    private final OnFilterSelectedListener selectedListener;
    private List<ResourceInfo> mRecommendShopResourceList = new ArrayList<>();
    /**
     * initItems sets it to recommends plus favorites minus one, so without favorites it falls on
     * the last recommend; the favorite toggles set it to -1 once no favorite is left. The row at
     * this position gets the wider divider layout.
     */
    private int mFavorListLstIndex =-1;//收藏列表中最后一个item的索引
    /**
     * Display rows: recommends (type 8), then favorites (type 2), then all filters (type 4); a
     * favorite filter therefore appears twice, once in each section.
     */
    List<BaseItem> baseItems = new ArrayList<BaseItem>();
    private FilterListView mFilterListView;
    /**
     * Holders of the last and first visible rows, looked up by toMove to measure edge offsets.
     */
    private RecyclerView.ViewHolder lastViewHolderForAdapterPosition;
    private RecyclerView.ViewHolder firstViewHolderForAdapterPosition;
    /**
     * Set by toogleFavorite after adding a favorite; toMove reads it and clears it to use the
     * larger trailing shift.
     */
    private boolean mIsAddmFavor;
    /**
     * Guards isDelayLocking, which both the calling thread and the timer thread write.
     */
    private Object mDelayLock = new Object();
    private boolean isDelayLocking = false;

    /**
     * Parent names not yet returned by getRandoemFilter; built on first use and emptied as
     * categories are picked.
     */
    private LinkedList<String> mRandomCats = null;

    public FilterRecyclerAdapter(Activity context,
                                 String newFilterNameList,
                                 OnFilterSelectedListener selectedListener, int realimage,
                          FilterListView filterListView) {
        this.mFilterListView = filterListView;
        this.newFilterNameList = newFilterNameList;
        this.selectedListener = selectedListener;
        this.mActivity = context;
        this.mAppConfig = AppStampConfig.getInstance(this.mActivity.getApplicationContext());
        mLayoutInflater = LayoutInflater.from(context.getApplicationContext());
        // The listener receives this adapter as the IRecommendResource target; initItems runs
        // afterwards, so resources already delivered by then are included in the recommend rows.
        selectedListener.requestRecommendResource(this);
        initItems();
    }

    /**
     * 将filter列表数据转换成可显示数据列表
     */
    public List<BaseItem> transFiltersToBaseItems(@NonNull List<Filter> filters, boolean isFavorite) {

        // Returns null, not an empty list, on null or empty input; initItems checks for null
        // before adding.
        if (filters == null || filters.isEmpty()) {
            return null;
        }

        List<BaseItem> results = new ArrayList<BaseItem>(filters.size());

        for (Filter filter : filters) {

            results.add(transFilterToBaseItem(filter, isFavorite));

        }

        return results;
    }

    public BaseItem<Integer, Filter, Object> transFilterToBaseItem(@NonNull Filter filter, boolean isFavorite) {

        // Type 2 marks a favorite row and type 4 a regular row; both carry a Filter, see
        // isLocalType.
        return new BaseItem<Integer, Filter, Object>(isFavorite ? 2 : 4, filter);

    }

    public List<BaseItem> transRecommondPackageV2ToBaseItems(@NonNull List<ResourceInfo> models) {

        if (models == null || models.isEmpty()) {
            return null;
        }

        List<BaseItem> results = new ArrayList<BaseItem>(models.size());

        for (ResourceInfo model : models) {

            // Type 8 marks a shop resource row carrying a ResourceInfo.
            results.add(new BaseItem<Integer, ResourceInfo, Object>(8, model));

        }

        return results;
    }

    public Filter getOriginalFilter() {
        Filter result = null;
        if (mFilterList != null && mFilterList.size() > 0) {
            for (Filter filter : mFilterList) {

                // Takes the first filter that FilterFactory reports as original; the factory's own
                // original filter is the fallback when none matches or the list is empty.
                if (FilterFactory.isOriginalFilter(filter)) {
                    result = filter;
                    break;
                }

            }
            if (result == null) {
                result = FilterFactory.getOriginalFilter();
            }
        } else {

            result = FilterFactory.getOriginalFilter();

        }

        return result;
    }


    /**
     * Rebuilds all rows from FilterFactory and redraws them; mCurrentIndex is left as it is.
     */
    public void reInitItems() {
        initItems();
        this.notifyDataSetChanged();
    }

    /**
     * Synchronized on the adapter. Reloads the filter and favorite lists, then orders the rows as
     * recommends, favorites, filters. Example: 2 recommends and 3 favorites put the favorites at
     * positions 2 to 4 and the last-favorite index at 4.
     */
    synchronized private void initItems() {

        mFilterList = FilterFactory.getFilters();
        mFavorList = FilterFactory.getFavoriteFilters();
        baseItems.clear();
        List<BaseItem> fav_list = transFiltersToBaseItems(mFavorList, true);
        List<BaseItem> filter_list = transFiltersToBaseItems(mFilterList, false);
        List<BaseItem> recommend_list = transRecommondPackageV2ToBaseItems(mRecommendShopResourceList);
        if (null != recommend_list) {
            baseItems.addAll(recommend_list);
        }
        if (null != fav_list) {
            baseItems.addAll(fav_list);
        }
        if (null != filter_list) {
            baseItems.addAll(filter_list);
        }
        mFavorListLstIndex = mRecommendShopResourceList.size() + mFavorList.size() - 1;
    }


    /**
     * Handles download notices for filter resources, posted on EventBus and delivered on the main
     * thread; null and other categories are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopResourceInfoEventAttached(final ResourceInfo resourceInfo) {
        if (resourceInfo == null || resourceInfo.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            return;
        }
        if (CommonUtil.DEBUG) {
            Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
        }
        switch (resourceInfo.getAction()) {

            case ResourceInfo.ACTION_RESOURCE_NOTIFY:
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                boolean resourceInAssert = ResourceUtil.isResourceInAssert(mActivity, resourceInfo);
                int findPosition = -1;
                int recommendSize = mRecommendShopResourceList.size();
                int Strongcurrent = mCurrentIndex;
                // The recommend whose event name equals the resource name is dropped.
                // downloadResourcePage sets that name to the event name before posting.
                findPosition = findIndexOfRecommendList(resourceInfo.getResourceName());
                boolean isDelete = false;
                if (findPosition != -1) {
                    mRecommendShopResourceList.remove(findPosition);
                    isDelete = true;
                }
                // The shift stays 0 when the selection sits among the recommends or favorites.
                // Otherwise it is the filter count of the category found at the resource's asset
                // or local path.
                int newResourceCount = 0;
                //判断当前项是否不是推荐资源
                if (Strongcurrent < (recommendSize + mFavorList.size())) {
                    //不是则不刷新item
                } else {
                    String mPath = resourceInAssert ? ResourceUtil.getAssetsPath(resourceInfo)
                            : ResourceUtil.getResourceLocalPath(resourceInfo);
                    FilterCategory mCategory = FilterFactory.getCategoryByPath(mPath);
                    if (mCategory != null) {
                        ArrayList<Filter> filters = mCategory.getFilters();
                        if (filters != null) {
                            newResourceCount = filters.size();
                        }
                    }
                }

                // A removed recommend takes one off the shift. Example: selection 7 with 2
                // recommends and 3 favorites, a 4-filter category and its recommend removed give a
                // shift of 3, so the selection moves to 10. Selection 3 with a recommend removed
                // moves to 2.
                notifyDataSetInsertCount(isDelete ? (newResourceCount - 1) : newResourceCount);

                break;
            case ResourceInfo.ACTION_RESOURCE_USE:
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                // Selects the first filter of the resource's category. The use event is posted
                // after the notify event, whose handling rebuilds the rows through
                // notifyDataSetInsertCount.
                String path = ResourceUtil.isResourceInAssert(mActivity, resourceInfo)
                        ? ResourceUtil.getAssetsPath(resourceInfo) : ResourceUtil.getResourceLocalPath(resourceInfo);

                FilterCategory toUseCategory = FilterFactory.getCategoryByPath(path);
                if (toUseCategory != null) {
                    ArrayList<Filter> filters = toUseCategory.getFilters();
                    if (filters != null && !filters.isEmpty()) {
                        BaseItem item = new BaseItem(4, filters.get(0));
                        // indexOf compares by BaseItem.equals against a regular-row item; when the
                        // filter is not found, the selection stays where it was.
                        int ind = baseItems.indexOf(item);

                        mCurrentIndex = ind < 0 ? mCurrentIndex : ind;
                        // The saved index and the listener index both exclude the recommend rows.
                        CameraConfig.getInstance(mActivity).setLastFilterIndex(getCurrentIndex());
                        if (selectedListener != null) {
                            selectedListener.onFilterSelectedListener(getCurrentIndex(), getFilter(getCurrentIndex()));
                        }
                        notifyDataSetChanged();
                        if(mFilterListView != null && mFilterListView.getmRecyclerView() != null){
                            mFilterListView.getmRecyclerView().scrollToPosition(ind);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by event name; returns -1 when no recommend matches.
     */
    private int findIndexOfRecommendList(String eventName) {
        for (int i = 0; i < mRecommendShopResourceList.size(); i++) {
            if (mRecommendShopResourceList.get(i).getEventname().equals(eventName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onShopResourceInfoAttached(List<ResourceInfo> resourceInfos, int category) {

        // Only category 4 resources are taken.
        if (resourceInfos == null || resourceInfos.isEmpty() || category != 4) {
            return;
        }

        if (!resourceInfos.isEmpty()) {
            mRecommendShopResourceList.addAll(resourceInfos);
        }
        // The selection moves by the size of the whole recommend list after adding. Example: 3
        // resources arriving with the selection at 5 move it to 8.
        notifyDataSetInsertCount(mRecommendShopResourceList.size());

    }

    /**
     * Rebuilds the items and moves the current adapter position by the given count. The rebuild
     * and refresh are posted to the UI thread when called from elsewhere, because the adapter may
     * only be changed and notified there.
     */
    private void notifyDataSetInsertCount(final int currentIndexInsert) {
        if (Util.isOnMainThread()) {
            initItems();
            // Adds the shift after the rebuild, because rows inserted before an adapter position
            // must move that position along.
            mCurrentIndex += currentIndexInsert;
            this.notifyDataSetChanged();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initItems();
                    mCurrentIndex += currentIndexInsert;
                    notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public FilterRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every view type uses the same filter_item layout; the row content is set in
        // onBindViewHolder.
        View v = mLayoutInflater.inflate(R.layout.filter_item, viewGroup, false);
        return new FilterRecyclerViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {

        // The type stored in the BaseItem (2, 4 or 8) also drives the switch in onBindViewHolder.
        return (Integer) baseItems.get(position).getType();

    }

    public boolean isLocalType(int type) {

        // Types 2 and 4 both carry a Filter; type 8 carries a ResourceInfo.
        return type == 4 || type == 2;

    }


    @Override
    public void onBindViewHolder(FilterRecyclerViewHolder holder, int position) {
        // The 12dp gap goes on the start side: left in right-to-left layouts, right otherwise.
        if (CommonUtil.isRtlLayout()) {
            holder.filterListItem.setPadding(DensityUtil.dip2px(mActivity, 12.0F), 0, 0, 0);

        } else {
            holder.filterListItem.setPadding(0, 0, DensityUtil.dip2px(mActivity, 12.0F), 0);

        }
        int itemViewType = getItemViewType(position);

        BaseItem item = null;
        String filterName = "";

        switch (itemViewType) {
            case 4:
            case 2:
                item = baseItems.get(position);
                Filter mFilter = (Filter) item.getItem();
                filterName = ((Filter) item.getItem()).getName();
                holder.filterListItem.setFilterThumb(((Filter) item.getItem()).getThumbnail());
                holder.filterListItem.setFilter((Filter) item.getItem());
                // A regular row also shows the favorite mark when its filter is in the favorite
                // list.
                holder.filterListItem.setFavorite(itemViewType == 2 || mFavorList.contains(mFilter));
                break;
            case 8:
                item = baseItems.get(position);
                filterName = ((ResourceInfo) item.getItem()).getTitle();
                holder.filterListItem.setShopResourcePackageV2((ResourceInfo) item.getItem());
                // The thumbnail URL is requested resized to the screen width.
                holder.filterListItem.setThumb(
                        BitmapServerUtil.getResizeBitmapUri(((ResourceInfo) item.getItem()).getThumburl(),
                                ScreenSizeUtil.getScreenWidth()));
                holder.filterListItem.setFavorite(false);

                break;
            default:
                break;
        }

        //根据配置项设置字体的颜色
        if (CameraConfig.getInstance(mActivity).getLastCollageIndex() == 2 &&
                !mActivity.getClass().toString().contains("GalleryCollageActivity")) {
            // Text is white when the last collage index is 2 and the activity class name does not
            // contain GalleryCollageActivity, and grey otherwise.
            holder.filterListItem.setFilterName(filterName, "#ffffff");

        } else {
            holder.filterListItem.setFilterName(filterName, "#7d7d7d");
        }
        // The text-color flag overrides both cases with grey.
        if (CameraConfig.getInstance(mActivity).getIsFilterItemTextColor()) {
            holder.filterListItem.setFilterName(filterName, "#7d7d7d");
        }
        holder.filterListItem.setItem(item);
        holder.filterListItem.setTag(item);
        // The view id carries the adapter position. The click handler passes it on, less the
        // recommends, as the index.
        holder.filterListItem.setId(position);
        // Only the row at mCurrentIndex shows the pressed image.
        if (mCurrentIndex == position) {
            holder.filterListItem.showPressedImage();
        } else {
            holder.filterListItem.hidePressedImage();
        }
        // The row at the last-favorite index gets the wider divider layout that separates the
        // favorites from the rows after them.
        if (position == mFavorListLstIndex) {
            holder.showDividerLayout();
        } else {
            holder.hideDividerLayout();
        }


        if (isLocalType(itemViewType)) {

            Filter mFill = (Filter) item.getItem();

            // Filter type 1 shows a lock; the click handler sends such filters to the listener
            // without moving the selection.
            if (mFill.getType() == 1) {
                holder.filterListItem.showItemLock();
            } else {
                holder.filterListItem.hideItemLock();
            }

            // contains is a substring test on the semicolon-separated list.
            if (newFilterNameList != null && mFill.getEnglishName() != null && newFilterNameList.contains(mFill.getEnglishName())) {
                holder.filterListItem.setAsNew();
            } else {
                holder.filterListItem.clearNew();
            }
        }

        // The listener captures the position of this bind.
        holder.filterListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mAppConfig.setPreferenceBooleanValue("arrow", true);
                final FilterListItemView listItemView = (FilterListItemView) v;

                final BaseItem item = listItemView.getItem();

                final int type = (Integer) item.getType();

                Map<String, String> map = new HashMap<>();
                map.put("category", "filter");
                map.put("type", isLocalType(type) ? "local" : "recommend");
                map.put("filter", isLocalType(type) ? ((Filter) item.getItem()).getEnglishName()
                        : ((ResourceInfo) item.getItem()).getEventname());
                // Logs the click with a local or recommend type and with the filter's English name
                // or the resource's event name.
                OnEventKeys.onEventWithArgs(mActivity.getApplicationContext(), "editpage_resource_click", map);

                if (isLocalType(type)) {

                    Filter filter = (Filter) item.getItem();

                    // Type 0 filters are selectable; a click on a row that reports isPressed
                    // toggles its favorite state instead of selecting it.
                    if (filter.getType() == 0) {

                        // clearNew returns true when the badge was showing. The name is then
                        // removed from this adapter's list and from CommonConfig.
                        if (listItemView.clearNew()) {
                            clearNewFilter(filter.getEnglishName());
                            CommonConfig.clearNewFilter(mActivity, filter.getEnglishName());
                        }

                        if (listItemView.isPressed()) {
                            toogleFavorite(listItemView, item);
                        } else {


                            // Selects by adapter position; the listener gets the index without
                            // recommends.
                            mCurrentIndex = position;

                            selectedListener.onFilterSelectedListener(getCurrentIndex(), filter);
                            notifyDataSetChanged();
                            toMove(position, filter);

                        }
                    } else {
                        // Other filter types, such as the locked type 1, leave mCurrentIndex
                        // unchanged. Example: id 6 with 2 recommends sends index 4.
                        selectedListener.onFilterSelectedListener(v.getId() - mRecommendShopResourceList.size(), filter);
                        toMove(position, filter);
                    }

                    CameraConfig cameraConfig = CameraConfig.getInstance(mActivity);
                    // Saves the current index without recommends, also after a favorite toggle or
                    // a locked-filter click.
                    cameraConfig.setLastFilterIndex(getCurrentIndex());

                } else {

                    // Recommend rows need the network. A locked resource is downloaded only after
                    // the share-unlock dialog reports true through the result listener.
                    if (!CommonUtil.isNetworkAvailable(mActivity)) {
                        ToastUtil.showShortToast(mActivity, R.string.common_network_error);
                    } else {

                        OnBoolResultListener mOnBoolResultListener = new OnBoolResultListener() {

                            @Override
                            public void onResultAttached(boolean result) {
                                if (result) {
                                    downloadResourcePage(listItemView, (ResourceInfo) item.getItem());
                                }
                            }
                        };

                        if (listItemView.isResourceLocked()) {
                            if (selectedListener != null) {
                                selectedListener.showShareUnlockDialog(listItemView.getShopResourcePackageV2(), mOnBoolResultListener);
                            }
                        }
                        else {
                            downloadResourcePage(listItemView, (ResourceInfo) item.getItem());
                        }

                    }
                }
            }


        });
        if (!mItemPool.contains(holder.filterListItem)) {
            mItemPool.add(holder.filterListItem);
        }
    }

    /**
     * 下载商店资源
     *
     * @param listItemView view to handle download result
     * @param info         下载的资源信息封装
     */
    private void downloadResourcePage(@NonNull final FilterListItemView listItemView, @NonNull final ResourceInfo info) {

        if (selectedListener != null) {

            // The download is handed to the selection listener; progress, failure and success are
            // forwarded to the row view.
            selectedListener.downloadResourcePage(info, new ResourceDownloadListener() {

                @Override
                public void onDownloadSucceed() {
                    // Success is acted on only while the row view still holds an item.
                    if (listItemView.getItem() != null) {

                        listItemView.onDownloadSucceed();
                        // The resource name is set to the event name so findIndexOfRecommendList
                        // finds and removes this recommend when the notify event arrives. Notify
                        // is posted before use so the rows are rebuilt before the category's first
                        // filter is looked up.
                        info.setResourceName(info.getEventname());
                        // 已下载消息传递
                        EventBus.getDefault().post(info.setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
                        // 使用消息
                        EventBus.getDefault().post(info.setAction(ResourceInfo.ACTION_RESOURCE_USE));

                        // The order key is the downloaded category's filter paths joined with
                        // semicolons; nothing is recorded when the category yields no filters.
                        String uniqueStr = getUniqueStr(info);
                        if (!TextUtils.isEmpty(uniqueStr)) {
                            ResourceOrder.add(info.isResourceConsumption(), info.getCategory(), uniqueStr);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    listItemView.onDownloadFailed(errorMsg);

                }

                @Override
                public void onDownloading(int progress) {

                    listItemView.onDownloading(progress);
                }
            });

        }
    }

    /**
     * Loads the category from the resource's local path. Example: filters at paths p1 and p2 give
     * p1;p2; with a trailing semicolon.
     */
    private String getUniqueStr(ResourceInfo info) {
        String resourceLocalPath = ResourceUtil.getResourceLocalPath(info);
        FilterCategory filterCategory = new FilterCategory(mActivity, resourceLocalPath);
        ArrayList<Filter> filters = filterCategory.getFilters();
        StringBuffer stringBuffer = new StringBuffer();
        if(filters!=null&&filters.size()>0){
            for (Filter filter : filters) {
                stringBuffer.append(filter.getPath()).append(";");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns false on the first call and starts a thread that clears the flag after
     * DELAY_LOCK_TIME; calls within that window return true.
     */
    private boolean isDelayLocked(){
        synchronized (mDelayLock){
            if (!isDelayLocking) {
                isDelayLocking = true;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(DELAY_LOCK_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (mDelayLock) {
                            isDelayLocking = false;
                        }
                    }
                });
                thread.setName("DelayLockThread");
                thread.start();
                return false;
            }else{
                return true;
            }

        }
    }

    /**
     * index counts favorites and filters; setCurrentFilter adds the recommend offset before the
     * listener is told.
     */
    public void setFilterIndex(int index) {
        setCurrentFilter(index);
        if (selectedListener != null) {
            selectedListener.onFilterSelectedListener(getCurrentIndex(), getFilter(getCurrentIndex()));
        }
    }

    @Override
    public void onViewRecycled(FilterRecyclerViewHolder holder) {

        super.onViewRecycled(holder);
        // Keeps the pool to views that are still bound.
        mItemPool.remove(holder.filterListItem);
    }

    @SuppressWarnings("unchecked")
    private void toogleFavorite(FilterListItemView listItemView, BaseItem<Integer, Filter, Object> item) {
        Filter filter = item.getItem();
        BaseItem<Integer, Filter, Object> fav_item = transFilterToBaseItem(filter, true);

        if (item.getType() == 4 && !baseItems.contains(fav_item)) {
            // 变成收藏状态
            mIsAddmFavor = false;
            // Rebinds the old last favorite so its divider is redrawn against the new last index,
            // which is set before the rebind runs.
            notifyItemChanged(mFavorListLstIndex);//对最后一个item添加分割线
            mFavorList.add(filter); // 往收藏中添加一个
            mFavorListLstIndex = mFavorList.isEmpty() ? -1 : mRecommendShopResourceList.size() + mFavorList.size() - 1;
            // The new favorite goes at the end of the favorites section. Example: 1 recommend and
            // 2 favorites put it at position 3, the old first regular row, which shifts right.
            baseItems.add(mFavorListLstIndex, fav_item);// 往数据列中插入一个收藏元素
            mCurrentIndex += 1; // current面前加了一个，所以要加1
            listItemView.setFavorite(true, true);
            notifyItemInserted(mFavorListLstIndex);// 插入一个收藏
            // Rows from the insertion point onward are rebound, so their captured positions and
            // divider state match the shifted list.
            notifyItemRangeChanged(mFavorListLstIndex, baseItems.size() - mFavorListLstIndex);

            selectedListener.onFavoriteAdded();
            // Left true for toMove, which then applies the larger trailing shift once and clears
            // the flag.
            mIsAddmFavor = true;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("filter_name", filter.getName());
            StatApi.onEvent(mActivity, "filter_list_favorite", map);

        }

        else {

            listItemView.setFavorite(false);
            mFavorList.remove(filter);
            mFavorListLstIndex = mFavorList.isEmpty() ? -1 : mRecommendShopResourceList.size() + mFavorList.size() - 1;
            // Removes the favorite row by BaseItem.equals against a type 2 item for the same
            // filter.
            baseItems.remove(fav_item);
            if (item.getType() == 4) {
                // A regular row sits after the favorites, so losing one favorite moves it back by
                // one.
                mCurrentIndex -= 1;
            } else {
                // 如果收藏列表不为空，取消收藏后所有收藏右移了一个，currentIndex要减1
                // 取消后currentIndex补一个位置给中间
                mCurrentIndex = mFavorList.isEmpty() ? mCurrentIndex : mCurrentIndex - 1;
                // A favorite row was clicked. With favorites left, the selection moves back one;
                // if that lands on the last recommend, it is pushed forward one. Example: 2
                // recommends, favorites at 2 to 4 and selection 2: it drops to 1, then returns to
                // 2, the favorite that moved there.
                mCurrentIndex = mCurrentIndex == mRecommendShopResourceList.size() - 1 ? mCurrentIndex + 1 : mCurrentIndex;
                if (selectedListener != null) {
                    selectedListener.onFilterSelectedListener(getCurrentIndex(), getFilter(getCurrentIndex()));
                }
            }
            this.notifyDataSetChanged();
        }

    }


    @Override
    public int getItemCount() {
        return baseItems.size();
    }

    public int getFilterCount() {

        // Favorites plus all filters, the range of indexes getFilter accepts.
        return baseItems.size() - mRecommendShopResourceList.size();

    }

    /**
     * index counts favorites first, then filters, and out-of-range values are clamped. Example:
     * with 2 favorites and 10 filters, 3 maps to the filter at 1, and 20 is clamped to 11, the
     * filter at 9.
     */
    public Filter getFilter(int index) {
        if (mFilterList != null && mFilterList.isEmpty()) {
            // An empty filter list is reloaded from FilterFactory first.
            mFilterList = FilterFactory.getFilters();
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= mFavorList.size() + mFilterList.size()) {
            index = mFavorList.size() + mFilterList.size() - 1;
        }
        int len = mFavorList.size();
        return index < len ? mFavorList.get(index) : mFilterList.get(index - len);
    }

    /**
     * Indexes passed to onFilterSelectedListener count favorites and filters, without recommends.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelectedListener(int index, Filter filter);

        void onFavoriteAdded();

        void requestRecommendResource(IRecommendResource iRecommendResource);

        void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener iRShareDialog);

        void downloadResourcePage(ResourceInfo info, ResourceDownloadListener downloadListener);
    }

    /**
     * Returns a favorites-and-filters index of a random filter, preferring a category not picked
     * before. Each pick removes its parent name, and once all have been picked every draw is
     * accepted. Example: with 2 favorites, drawing filter 5 of an unpicked category returns 7.
     */
    public int getRandoemFilter() {
        if (mRandomCats == null) {
            mRandomCats = new LinkedList<String>();
            for (Filter filter : mFilterList) {
                String type = filter.getParentName();
                if (!mRandomCats.contains(type)) {
                    mRandomCats.add(type);
                }
            }
        }

        // Draws repeat until a filter of an unpicked category turns up.
        while (true) {
            Random r = new Random();
            int index = r.nextInt(mFilterList.size());
            if (!mRandomCats.isEmpty()) {
                String type = mFilterList.get(index).getParentName();
                if (mRandomCats.contains(type)) {
                    mRandomCats.remove(type);
                    return mFavorList.size() + index; // 满足类型优先
                } else {
                    continue;
                }
            } else {
                return mFavorList.size() + index; // 当无法达到要求时，用随机法覆盖，保证数字既可
            }
        }

    }

    public void setNewFilterNameList(String newFilterNameList) {
        this.newFilterNameList = newFilterNameList;
        this.notifyDataSetChanged();
    }

    public void setCurrentFilter(int index) {
        // index counts favorites and filters; adding the recommend count gives the adapter
        // position.
        mCurrentIndex = mRecommendShopResourceList.size() + index;
        notifyDataSetChanged();
    }

    //为了使混排后的index和strong中保证一致，需要对广告加上偏移量，否则取值就是出现有问题。
    public int getFinalCurrentIndex(int index) {
        // Example: 2 recommends turn index 3 into position 5.
        return mRecommendShopResourceList.size() + index;
    }

    public int getCurrentIndex() {
        return mCurrentIndex - mRecommendShopResourceList.size();

    }

    public void clearNewFilter(String englishName) {
        // Rebuilds the list without the given name, each kept name followed by a semicolon.
        // Example: a;b;c without b becomes a;c;.
        String[] newNames = newFilterNameList.split(";");
        String tmp = "";
        for (int i = 0; i < newNames.length; i++) {
            if (!newNames[i].equals(englishName)) {
                tmp += newNames[i] + ";";
            }
        }
        newFilterNameList = tmp;
    }


    public boolean isContainFilter(Filter sourceFilter) {
        // Searches only the full filter list, by Filter.equals.
        return mFilterList.contains(sourceFilter);
    }


    public static class FilterRecyclerViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView filterListItem;

        FilterRecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);
            filterListItem = (FilterListItemView) itemView.findViewById(R.id.item_filter_list);
            // Rows are 62dp wide; the divider layout widens them to 73dp.
            itemView.getLayoutParams().width = DensityUtil.dip2px(itemView.getContext(), 62.0F);
        }


        void showDividerLayout() {
            //显示分割线
            filterListItem.showDevider();
            /* 适配 RTL 布局，解决分割线的点击响应区域不正确问题 */
            if (CommonUtil.isRtlLayout()) {
                // Zero padding while the divider shows; hideDividerLayout restores the 12dp start
                // padding.
                filterListItem.setPadding(0, 0, 0, 0);
            }
            itemView.getLayoutParams().width = DensityUtil.dip2px(itemView.getContext(), 73);
        }

        void hideDividerLayout() {
            //隐藏分割线
            filterListItem.hideDevider();
            /* 适配 RTL 布局，解决分割线的点击响应区域不正确问题 */
            if (CommonUtil.isRtlLayout()) {
                filterListItem.setPadding(DensityUtil.dip2px(filterListItem.getContext(), 12.0F), 0, 0, 0);
            }
            itemView.getLayoutParams().width = DensityUtil.dip2px(itemView.getContext(), 62);
        }
    }

    /**
     * 定位item
     *
     * @param position
     */
    private void toMove(final int position, final Filter filter) {
        //取出各个itemview的宽度，用于定位计算
        final int baseWidth = DensityUtil.dip2px(mActivity, 62.0F);
        // 62dp is a plain row's width, and 70dp is the selected width used in the trailing-edge
        // measure.
        final int selectWidth = DensityUtil.dip2px(mActivity, 70.0F);
        final int itemCount = getItemCount();

        final int firstVisibleItemPosition = mFilterListView.getFirstVisibleItemPosition();
        final int lastVisibleItemPosition = mFilterListView.getLastVisibleItemPosition();


        //让view为最后一项和第一项
        lastViewHolderForAdapterPosition = mFilterListView.getmRecyclerView().findViewHolderForAdapterPosition(lastVisibleItemPosition);
        firstViewHolderForAdapterPosition = mFilterListView.getmRecyclerView().findViewHolderForAdapterPosition(firstVisibleItemPosition);

        // The offsets are computed only in a runnable posted 100 ms later, and only when either
        // edge holder is not found right away. The runnable looks both up again and returns if one
        // is still missing.
        if (lastViewHolderForAdapterPosition == null || firstViewHolderForAdapterPosition == null) {
            mFilterListView.getmRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastViewHolderForAdapterPosition = mFilterListView.getmRecyclerView()
                            .findViewHolderForAdapterPosition(lastVisibleItemPosition);
                    firstViewHolderForAdapterPosition = mFilterListView.getmRecyclerView()
                            .findViewHolderForAdapterPosition(firstVisibleItemPosition);
                    if (lastViewHolderForAdapterPosition == null || firstViewHolderForAdapterPosition == null) {
                        return;
                    }
                    //取出移动的各项参数
                    //取出第一个view的左右坐标
                    int firstItemLeft = firstViewHolderForAdapterPosition.itemView.getLeft();
                    int firstItemRight = firstViewHolderForAdapterPosition.itemView.getRight();
                    //取出最后一个view左边左坐标
                    int lastItemLeft = lastViewHolderForAdapterPosition.itemView.getLeft();
                    //屏幕宽度减去选中view的宽度，以及最后一个view的左坐标
                    int lastItemOffsetLeft = ScreenSizeUtil.getScreenWidth() - selectWidth - lastItemLeft;
                    // lastItemOffsetLeft is the screen width less the selected width less the last
                    // row's left edge. Example: a 1080px screen, 140px selected width and left
                    // edge 900 give 40.
                    if (firstVisibleItemPosition >= 0) {
                        //如果选中为第一项的时候
                        if (position == firstVisibleItemPosition) {
                            // When the chosen row is the first visible one, the leading shift is
                            // the row width minus the first row's left edge, plus 16dp for the
                            // first filter when its divider is hidden.
                            if (filter == mFilterList.get(0) && ((FilterRecyclerViewHolder) firstViewHolderForAdapterPosition).filterListItem.getmDevider().getVisibility() != View.VISIBLE) {//当前为原图
                                mFilterListView.handleFilterListViewPosition(false, baseWidth - firstItemLeft + DensityUtil.dip2px(mActivity, 16.0F));
                            } else {
                                mFilterListView.handleFilterListViewPosition(false, baseWidth - firstItemLeft);
                            }
                        } else if (position - 1 == firstVisibleItemPosition) {
                            // For the second visible row, the shift is the row width minus the
                            // first row's right edge, sent only when that right edge is within one
                            // row width.
                            if (firstItemRight <= baseWidth) {
                                mFilterListView.handleFilterListViewPosition(false, baseWidth - firstItemRight);
                            }
                        }

                    }
                    if (lastVisibleItemPosition < itemCount) {
                        //如果选中为最后一项的时候
                        if (position == lastVisibleItemPosition) {
                            // When the chosen row is the last visible one, the trailing shift is
                            // two row widths less the free space and 9dp, with 16dp more for the
                            // last favorite when its divider shows. Example: a 124px width, 40px
                            // free space and 18px for 9dp give 190.
                            if (mFavorList.size() > 0 && filter == mFavorList.get(mFavorList.size() - 1) && ((FilterRecyclerViewHolder) lastViewHolderForAdapterPosition).filterListItem.getmDevider().getVisibility() == View.VISIBLE) {
                                mFilterListView.handleFilterListViewPosition(true, baseWidth + DensityUtil.dip2px(mActivity, 16.0F) - lastItemOffsetLeft + baseWidth - DensityUtil.dip2px(mActivity, 9.0F));
                            } else {
                                mFilterListView.handleFilterListViewPosition(true, baseWidth - lastItemOffsetLeft + baseWidth - DensityUtil.dip2px(mActivity, 9.0F));
                            }
                        } else if (position + 1 == lastVisibleItemPosition) {
                            // For the second-to-last row, the one-width shift applies only when
                            // the free space is at most one row width and no favorite was just
                            // added; after an add, the two-width shift is used once and the flag
                            // cleared.
                            if (lastItemOffsetLeft <= baseWidth && !mIsAddmFavor) {
                                mFilterListView.handleFilterListViewPosition(true, baseWidth - lastItemOffsetLeft - DensityUtil.dip2px(mActivity, 9.0F));
                            }
                            if (mIsAddmFavor) {
                                mFilterListView.handleFilterListViewPosition(true, baseWidth - lastItemOffsetLeft + baseWidth - DensityUtil.dip2px(mActivity, 9.0F));
                                mIsAddmFavor = false;
                            }
                        } else if (position - 1 == lastVisibleItemPosition) {
                            // A row just past the last visible one gets the two-width shift.
                            mFilterListView.handleFilterListViewPosition(true, baseWidth - lastItemOffsetLeft + baseWidth - DensityUtil.dip2px(mActivity, 9.0F));
                        }
                    }
                }
            }, 100);
        }
    }


}
