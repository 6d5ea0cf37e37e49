/*
 * A vertical layout stacks a banner, a bar of category tab buttons and a pager holding one list
 * fragment per category, and drags scroll the whole layout up by at most mBannerHeight to slide
 * the banner away before the inner list scrolls. Lists arrive through updateDate, are cached by
 * pager index and pushed to the matching fragment, and are replayed from the cache when a page is
 * selected. initFragmentViewPager must run before lists arrive and before any touch while the
 * banner is enabled, because both paths read the fragment list. The three touch methods share
 * mLastY and the drag flags. scrollTo, fling and computeScroll move the offset within
 * 0..mBannerHeight and report whether the banner shows.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.melmemex.base.ResourceInfo;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourceFragmentAdapter;
import com.cydelor.shop.ui.fragment.ResourcePackageCollageListFragment;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.cydelor.shop.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCategoryLayout extends LinearLayout {


    /**
     * Category table whose order sets tab order, pager page order and every index used in this
     * class; it is static, so all instances share it.
     */
    private static CategoryItem[] mCategoryItems = new CategoryItem[]{
            new CategoryItem(ResourceInfo.SHOP_RESOURCE_CATE_FILTER, R.string.text_resources_list_tab_filter, R.string.text_resources_shop_no_res_loaded_filter),
            new CategoryItem(ResourceInfo.SHOP_RESOURCE_CATE_STICKER, R.string.text_resources_list_tab_sticker, R.string.text_resources_shop_no_res_loaded_sticker),
            new CategoryItem(ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX, R.string.home_btn_collage, R.string.text_resources_shop_no_res_loaded_collageex),
            new CategoryItem(ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP, R.string.simple_name, R.string.text_resources_shop_no_res_loaded_simple),
    };

    /**
     * Read once per instance by the mCurrentIndex field initializer, so setDefaultIndex must run
     * before a layout is constructed to change its first selected tab.
     */
    public static int DEFAULT = 0;
    private int mCollageCellCount = 0;

    /**
     * Linear search of the table; returns null when no entry has the given category.
     */
    public String getCategoryNameByCategory(int category){
        for (CategoryItem categoryItem : mCategoryItems) {
            if (categoryItem.category == category) {
                return getContext().getResources().getString(categoryItem.textResId);
            }
        }
        return null;
    }

    public void onDestroy(){
        if(mBannerViewLayout != null){
            mBannerViewLayout.onDestory();
        }
    }

    public void setBannerList(List<ShopHomePageBanner> bannerList){
        if(bannerList != null && mBannerViewLayout != null){
            mBannerViewLayout.setList(bannerList);
        }
    }

    /**
     * Forwards the count only after the fragments exist. The cast requires the fragment at the
     * index of the entry with category 9 to be a ResourcePackageCollageListFragment;
     * initFragmentViewPager creates that type only for the SHOP_RESOURCE_CATE_COLLAGE_EX entry.
     */
    public void setCollageCellCount(int count){
        this.mCollageCellCount = count;
        if(mListViews != null){
            int i = getIndexOf(9);
            if(i >= 0 && i < mListViews.size()){
                ((ResourcePackageCollageListFragment)mListViews.get(i)).setCollageCellCount(count);
            }
        }
    }

    /**
     * Returns the first table index with this category, or -1 when none matches.
     */
    private int getIndexOf(int category){
        for(int i = 0; i < mCategoryItems.length ; i++){
            if(mCategoryItems[i].category == category){
                return i;
            }
        }
        return -1;
    }

    /**
     * There is no break, so with duplicate categories the last match wins; an unknown category
     * leaves DEFAULT unchanged.
     */
    public static void setDefaultIndex(int category){
        for(int i = 0; i < mCategoryItems.length ; i++){
            if(mCategoryItems[i].category == category){
                DEFAULT = i;
            }
        }
    }

    private int mCurrentIndex = DEFAULT;
    private View mBannerViewLayoutRooView = null;
    private BannerViewLayout mBannerViewLayout = null;
    private LinearLayout mLlCategoryLayout = null;
    private NoScrollViewPager mViewPager = null;

    private List<Fragment> mListViews = null;
    private FragmentManager mFragmentManger = null;
    private ResourceFragmentAdapter mFragmentAdapter = null;
    private boolean mBooleanEnableBannerLayoutRootView = true;
    /**
     * Keyed by pager index, not category value: updateAdapter stores under the index and
     * onPageSelected reads by page position.
     */
    private Map<Integer, List<ShopResourcePackageV2>> mMapShopListCache =  new HashMap<Integer, List<ShopResourcePackageV2>>();
    private long mLstOnclickTime = 0;
    private OnItemClickListener mItemClickListener = null;
    /**
     * Guards setInnerFragmentNoAlterHeight so the fragments get the content height only once.
     */
    private boolean mHasSetInnerFragmentNoAlterHeight = false;
    /**
     * Stays -1 until the first onMeasure; set to the pager height minus the banner offset while
     * the banner is enabled.
     */
    private int mContentHeightForNoAlter = -1;
    private float mLastY = -1;
    /**
     * Set when dispatchTouchEvent takes a pull-down back from the inner list; cleared when an
     * upward drag returns control to it.
     */
    private boolean mBooleanInControl = false;
    /**
     * Marks a gesture restarted with a synthetic DOWN, so the matching UP is swallowed when the
     * finger has moved no more than the touch slop.
     */
    private boolean mBooleanSticky = false;
    /**
     * True exactly when the scroll offset equals mBannerHeight, i.e. the banner is scrolled fully
     * out of view.
     */
    private boolean mBooleanBannerHidden = false;
    private boolean mBooleanDragging = false;
    /**
     * Largest scroll offset that scrollTo allows: the banner height plus a 5 dp gap converted to
     * pixels.
     */
    private int mBannerHeight = 0;

    public ShopCategoryLayout(@NonNull Context context) {
        super(context);
        initControls();
    }

    public ShopCategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    /**
     * The banner height is half the screen width. For example, a 1080 px wide screen gives 540 px,
     * and at density 3 mBannerHeight becomes 540 + 15 = 555.
     */
    private void initControls() {
        setOrientation(VERTICAL);

        Context context = getContext();
        final LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_shopcategorylayout, this, true);
        mBannerViewLayoutRooView = findViewById(R.id.ll_bannerlayout);
        mBannerViewLayout = (BannerViewLayout) findViewById(R.id.bannerviewLayout);
        ViewGroup.LayoutParams bannerParams = mBannerViewLayout.getLayoutParams();
        bannerParams.height = ScreenSizeUtil.getScreenWidth() / 2;
        mBannerViewLayout.setLayoutParams(bannerParams);
        mBannerHeight = bannerParams.height + DensityUtil.dip2px(context, 5);

        mLlCategoryLayout = (LinearLayout) findViewById(R.id.ll_category);
        // One params object with weight 1 is shared by every button, so the tabs divide the bar's
        // space equally.
        final LinearLayout.LayoutParams paramscategory = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramscategory.weight = 1;
        for (int i = 0; i < mCategoryItems.length; ++i) {
            final ShopCategoryButton itemBtn = new ShopCategoryButton(context);
            itemBtn.setBackgroundColor(Color.WHITE);

            mLlCategoryLayout.addView(itemBtn, paramscategory);
            itemBtn.setText(mCategoryItems[i].textResId);
            final int position = i;
            itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the tab's new tag, passes the index to the click listener, then logs
                    // the tab name. Any category not in the switch is logged as "filter".
                    itemBtn.refreshNewTagSp();
                    itemBtn.enableNewTag(false);
                    ShopCategoryLayout.this.onItemClick(position);

                    String category_name = "filter";
                    switch (mCategoryItems[position].category) {
                        case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                            category_name = "collage";
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                            category_name = "filter";
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                            category_name = "sticker";
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                            category_name = "simple";
                            break;

                    }
                    OnEvent_2_42.onEventWithArgs(getContext(), "shop_label_click", "label_name", category_name);
                }
            });
            // The tab at mCurrentIndex, which is DEFAULT at construction, starts selected.
            itemBtn.setSelected(i == mCurrentIndex);
        }

        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mViewPager.setNoScroll(false);
        // The limit equals the number of categories, so every page's fragment stays alive and
        // keeps its list while the user switches tabs.
        mViewPager.setOffscreenPageLimit(mCategoryItems.length);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Syncs the tab highlight, replays any cached list for this page, and reports the
                // category value, not the index, to the listener.
                refreshItemStatus(mLlCategoryLayout, position);
                if(mMapShopListCache.containsKey(position)){
                    updateAdapter(position,mMapShopListCache.get(position));
                }
                if(mItemClickListener != null){
                    mItemClickListener.postCurrentCategory(mCategoryItems[position].category);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initScroller();
    }

    private void onItemClick(int position){
        // isWindowLoced always returns false, so the listener is called whenever one is set.
        if(!isWindowLoced() && mItemClickListener != null){
            mItemClickListener.onItemClick(mCategoryItems[position],position);
        }
    }
    private boolean isWindowLoced(){
        return false;
    }
    /**
     * Creates fragments in table order, so fragment index equals table index; the collage category
     * gets the collage subclass. Must run before updateDate, setCollageCellCount forwarding and
     * touch handling, all of which read mListViews.
     */
    public void initFragmentViewPager(FragmentManager fragmentManager, int mode) {
        mListViews = new ArrayList<Fragment>();

        for (int i = 0; i < mCategoryItems.length; ++i) {
           ResourcePackageListFragment fragment = null;
            if(mCategoryItems[i].category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX){
                fragment = new ResourcePackageCollageListFragment(mCategoryItems[i], mode);
            }else{
                fragment = new ResourcePackageListFragment(mCategoryItems[i], mode);
            }
            mListViews.add(fragment);
        }

        this.mFragmentManger = fragmentManager;
        mFragmentAdapter = new ResourceFragmentAdapter(this.mFragmentManger, mListViews);
        mViewPager.setAdapter(mFragmentAdapter);
    }

    /**
     * Single mode hides the banner and the tab bar and turns off swiping between pages.
     */
    public void singleCategory(boolean single) {
        if(mBannerViewLayout != null) {
            mBannerViewLayout.setVisibility(single ? View.GONE : View.VISIBLE);
        }
        mLlCategoryLayout.setVisibility(single ? View.GONE : View.VISIBLE);
        mViewPager.setNoScroll(single);
    }

    /**
     * An unknown category leaves mCurrentIndex at its previous value; the page switch is
     * immediate, without animation.
     */
    public void setCurrentItem(int category) {
        for (int i = 0; i < mCategoryItems.length; ++i) {
            if (mCategoryItems[i].category == category) {
                mCurrentIndex = i;
                break;
            }
        }
        mViewPager.setCurrentItem(mCurrentIndex, false);
    }

    /**
     * Null lists are ignored; the category is mapped to its table index before updating.
     */
    public void updateDate(List<ShopResourcePackageV2> list, int category){
        if(list != null) {
            int index = -1;
            for (int i = 0; i < mCategoryItems.length; ++i) {
                if (mCategoryItems[i].category == category) {
                    index = i;
                    break;
                }
            }
            updateAdapter(index,list);
        }
    }

    /**
     * Caches the list under the page index, hands it to that page's fragment, then tries to pass
     * the fragments the measured content height.
     */
    private void updateAdapter(int index, List<ShopResourcePackageV2> list){
        if(mListViews != null && (mListViews.size() <  index || index >= 0)){
            mMapShopListCache.put(index, list);
            ((ResourcePackageListFragment) mListViews.get(index)).setItems(list);
            setInnerFragmentNoAlterHeight();
        }
    }

    /**
     * Runs only once, and only after onMeasure has produced a height and the fragments exist;
     * later size changes are not passed on.
     */
    private void setInnerFragmentNoAlterHeight(){
        if(mContentHeightForNoAlter != -1 && mListViews != null && mListViews.size() != 0 && mHasSetInnerFragmentNoAlterHeight == false){
            mHasSetInnerFragmentNoAlterHeight = true;
            for(int i = 0; i < mListViews.size(); ++i){
                ((ResourcePackageListFragment)mListViews.get(i)).setInnerFragmentNoAlterHeight(mContentHeightForNoAlter);
            }
        }
    }

    /**
     * Selects only the child at index; every other tab is deselected.
     */
    private void refreshItemStatus(LinearLayout layout, int index) {
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); ++i) {
                layout.getChildAt(i).setSelected(i == index);
            }
        }
    }

    /**
     * Stores the key/value on the matching tab before toggling its new tag; categories not in the
     * table are ignored.
     */
    public void setEableNewTag(int category, boolean enable, String key, String value){
        if(mLlCategoryLayout != null){
            int index = -1;
            for (int i = 0; i < mCategoryItems.length; ++i) {
                if (mCategoryItems[i].category == category) {
                    index = i;
                    break;
                }
            }
            if(index >= 0 &&  index < mLlCategoryLayout.getChildCount()){
                ShopCategoryButton btn = (ShopCategoryButton)mLlCategoryLayout.getChildAt(index);
                btn.setNewTagSp(key,value);
                btn.enableNewTag(enable);
            }
        }
    }

    public static class CategoryItem {
        public int category;
        public int textResId;
        public int textNoneResId;

        public CategoryItem(int category, int textResId, int textNoneResId) {
            super();
            this.category = category;
            this.textResId = textResId;
            this.textNoneResId = textNoneResId;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mItemClickListener = onItemClickListener;
    }

    public void setBannerLayoutOnItemClickListener(com.melmemex.base.OnItemClickListener listener){
        if(mBannerViewLayout != null){
            mBannerViewLayout.setOnItemClickListener(listener);
        }
    }

    /**
     * Only disabling has an effect. Removing the banner root and clearing the flag stops all
     * custom touch handling and the banner subtraction in onMeasure, and nothing here re-enables
     * it.
     */
    public void enableBanner(boolean enable){
        if(enable == false){
            removeView(mBannerViewLayoutRooView);
            mBooleanEnableBannerLayoutRootView = false;
        }
    }

    public interface OnItemClickListener{
        void onItemClick(CategoryItem categoryItem, int index);

        void postCurrentCategory(int category);
    }

    /**
     * The pager gets the full height minus the tab bar, so it fills the view once the banner is
     * scrolled away. For example, 1800 - 150 = 1650; with the banner enabled, the content height
     * is 1650 - 555 = 1095.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.height = getMeasuredHeight() - mLlCategoryLayout.getMeasuredHeight();
        mViewPager.setLayoutParams(layoutParams);

        mContentHeightForNoAlter = mBooleanEnableBannerLayoutRootView ? layoutParams.height - mBannerHeight : layoutParams.height;
        setInnerFragmentNoAlterHeight();
    }

    private ViewGroup mInnerScrollContentView = null;
    private OverScroller mScroller = null;
    private VelocityTracker mVelocityTracker = null;
    private int mTouchSlop = 0;
    private int mMaximumVelocity = 0;
    private int mMinimumVelocity = 0;

    /**
     * Reads touch slop and fling velocity limits from the system configuration. The tracker is
     * obtained here, then recycled after each gesture and re-obtained on demand.
     */
    private void initScroller() {
        Context context = getContext();
        mScroller = new OverScroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Takes the scroll view from the current page's fragment; if that fragment is not a
     * ResourcePackageListFragment, the previous value is kept.
     */
    private void getInnerScrollContentView() {
        Fragment fragment = mListViews.get(mViewPager.getCurrentItem());
        if (fragment instanceof ResourcePackageListFragment) {
            mInnerScrollContentView = ((ResourcePackageListFragment) fragment).getScrollContentView();
        }
    }

    private static final int DIRECTION_TO_BOTTOM = 0x101;
    private static final int DIRECTION_TO_TOP = 0x102;

    /**
     * Screen y grows downward, so dy > 0 is a finger moving down; dy == 0 counts as
     * DIRECTION_TO_TOP.
     */
    private int directionToBottom(float dy) {
        return dy > 0 ? DIRECTION_TO_BOTTOM : DIRECTION_TO_TOP;
    }

    /**
     * True when the first child's top, less its top decoration, is exactly 0, meaning the list is
     * scrolled to its very top.
     */
    private boolean topFirstChildOfScrollLayoutTouchEdgeOfTableLayout(RecyclerView recyclerView){
        View view = recyclerView.getChildAt(0);
        if (view != null) {
            int top = recyclerView.getLayoutManager().getTopDecorationHeight(view);
            return view != null && view.getTop() - top == 0;
        }
        // An empty list counts as touching the top edge
        return true;
    }

    /**
     * When the banner is hidden, the list is at its top and the finger moves down, the gesture is
     * taken back from the list. Children get a CANCEL, then the same event is replayed as a DOWN
     * so interception starts fresh and this layout can drag the banner back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(mBooleanEnableBannerLayoutRootView) {
            int action = event.getAction();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    float dy = y - mLastY;
                    getInnerScrollContentView();
                    if (mInnerScrollContentView != null && mInnerScrollContentView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) mInnerScrollContentView;
                        if(recyclerView.getLayoutManager() == null){
                            throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
                        }

                        if (!mBooleanInControl) {
                            if (topFirstChildOfScrollLayoutTouchEdgeOfTableLayout(recyclerView)) {
                                if (mBooleanBannerHidden && directionToBottom(dy) == DIRECTION_TO_BOTTOM) {
                                    mBooleanInControl = true;
                                    // The action is changed before copying, so the copy is also a
                                    // CANCEL until its action is reset to DOWN. mBooleanSticky is
                                    // still false when the CANCEL re-enters, so it reaches the
                                    // children through super.
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    MotionEvent copyEvent = MotionEvent.obtain(event);
                                    dispatchTouchEvent(event);
                                    copyEvent.setAction(MotionEvent.ACTION_DOWN);
                                    mBooleanSticky = true;
                                    return dispatchTouchEvent(copyEvent);
                                }
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    final float dy = y - mLastY;
                    // A synthetic gesture that ends within the touch slop of its last recorded y
                    // is consumed here and never reaches the children.
                    if (mBooleanSticky && Math.abs(dy) <= mTouchSlop) {
                        mBooleanSticky = false;
                        return true;
                    }
                    mBooleanSticky = false;
                    return super.dispatchTouchEvent(event);
                }

                case MotionEvent.ACTION_DOWN: {
                    mLastY = y;
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Drags beyond the touch slop are taken from the children whenever the banner is partly
     * visible. Once it is hidden, only a pull down with the list at its top is taken. The first
     * move is fed to the velocity tracker for later flings.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(mBooleanEnableBannerLayoutRootView) {
            int action = event.getAction();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    float dy = y - mLastY;
                    getInnerScrollContentView();
                    if (Math.abs(dy) > mTouchSlop) {
                        mBooleanDragging = true;
                        if (mInnerScrollContentView != null && mInnerScrollContentView instanceof RecyclerView) {
                            RecyclerView recyclerView = (RecyclerView) mInnerScrollContentView;
                            if(recyclerView.getLayoutManager() == null){
                                throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
                            }

                            // While the banner is visible every drag is taken here; once hidden only a pull down at the list top
                            if (mBooleanBannerHidden) {
                                if (!topFirstChildOfScrollLayoutTouchEdgeOfTableLayout(recyclerView)
                                        || !mBooleanBannerHidden || directionToBottom(dy) != DIRECTION_TO_BOTTOM) {
                                    break;
                                }
                            }
                            initVelocityTrackerIfNotExists();
                            mVelocityTracker.addMovement(event);
                            mLastY = y;
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mLastY = y;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Ends the drag and releases the tracker, so the next gesture gets a fresh
                    // one.
                    mBooleanDragging = false;
                    recycleVelocityTracker();
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * DOWN stops any running fling and claims the gesture. MOVE scrolls opposite to the finger: dy
     * = -30 gives scrollBy(0, 30), hiding 30 px more banner, with scrollTo clamping the result.
     * When the banner is hidden and the finger still moves up, the event is re-dispatched as a
     * DOWN so the inner list takes over.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if(mBooleanEnableBannerLayoutRootView) {
            initVelocityTrackerIfNotExists();
            mVelocityTracker.addMovement(event);

            final int action = event.getAction();
            final float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    mLastY = y;
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    float dy = y - mLastY;
                    if (!mBooleanDragging && Math.abs(dy) > mTouchSlop) {
                        mBooleanDragging = true;
                    }
                    if (mBooleanDragging) {
                        scrollBy(0, (int) -dy);
                        if (mBooleanBannerHidden && directionToBottom(dy) == DIRECTION_TO_TOP) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(event);
                            mBooleanInControl = false;
                            mBooleanSticky = true;
                        } else {
                            mBooleanSticky = false;
                        }
                    }
                    mLastY = y;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    mBooleanDragging = false;
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, capped at the system maximum; it is
                    // negated for fling because the scroll offset grows as the finger moves up.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        fling(-initialVelocity);
                    }
                    recycleVelocityTracker();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mBooleanDragging = false;
                    recycleVelocityTracker();
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    break;
                }
            }
        }
        result = super.onTouchEvent(event);
        return result;
    }

    /**
     * Flings only vertically, bounded to 0..mBannerHeight; invalidate leads to computeScroll,
     * which steps the animation.
     */
    public void fling(int velocityY) {
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mBannerHeight);
        invalidate();
    }

    /**
     * Clamps y into 0..mBannerHeight, so 600 becomes 555 and -10 becomes 0 with the example
     * height. scrollBy also goes through here. The hidden flag is recomputed and the listener
     * notified on every call, even when the offset does not change.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > mBannerHeight) {
            y = mBannerHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        mBooleanBannerHidden = getScrollY() == mBannerHeight;
        if(bannerLayoutListener != null){
            bannerLayoutListener.onBannerLayoutShow(mBooleanBannerHidden ? false : true);
        }
    }

    /**
     * While a fling runs, applies its current y each frame and requests another frame.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    public void setOnBannerLayoutListener(onBannerLayoutListener listener){
        this.bannerLayoutListener = listener;
    }

    /**
     * Package-private; while it is null, banner visibility changes are not reported.
     */
    onBannerLayoutListener bannerLayoutListener = null;
    public interface onBannerLayoutListener {
        void onBannerLayoutShow(boolean show);
    }
}
