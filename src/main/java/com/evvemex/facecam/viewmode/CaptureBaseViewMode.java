/*
 * Drives the shared capture-screen controls for the camera and pre-edit screens. These are a
 * filter strip, a random-filter button, a five-step beauty selector, a brightness bar, a
 * short-lived hint label, save tips and a share-to-unlock dialog. The constructor builds every
 * view through initViews, which creates the filter adapter before the adapter is registered with
 * EventBus; destroy unregisters it. Filter choices reach the FilterView, the shared
 * appConfig.mFilterIndex and the adapter's current item either through setFilter or through the
 * adapter's selection callback. One Handler times each auto-hide by cancelling and reposting a
 * stored Runnable, and unlock progress lives in unlockState and unlockType, set by the share
 * buttons and acted on in resume.
 */
package com.evvemex.facecam.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.filter.BlingEffect;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.camera.RotateImageView;
import com.evvemex.facecam.camera.display.BrightNessSeekBarWrap;
import com.evvemex.facecam.editor.PreEditorActivity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.thumbnail.ThumbnailController;
import com.evvemex.facecam.widget.ResourceUnlockUtil;
import com.melmemex.ads.view.CircleImageView;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.FilterView;
import com.melmemex.filter.ui.FilterListItemView;
import com.melmemex.filter.ui.FilterListView;
import com.melmemex.filter.ui.FilterRecyclerAdapter;
import com.melmemex.filter.ui.IRecommendResource;
import com.melmemex.onevent.FilterRandomOnEvent;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.stat.StatApi;
import com.melmemex.ui.RotateImageTextView;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.Util;
import com.cydelor.share.module.tools.FacebookTool;
import com.cydelor.share.module.tools.TwitterTool;
import com.cydelor.share.module.tools.WeChatTool;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CaptureBaseViewMode extends BaseViewMode
{
    /**
     * Filter last applied through the list's selection callback; setFilter and
     * notfiyFilterWithoutScroll change the FilterView without updating this field.
     */
    public   Filter mCurrFilter = null;
    protected RelativeLayout progressLayout;
    protected RotateImageTextView progressText;
    public TopMoreListView mTopMoreLayout;
    protected LinearLayout beautyLevelLayout;
    /**
     * Type codes for showAboveBottomView; codes 0 (shuffle button) and 1 (beauty levels) are
     * passed as plain literals instead.
     */
    public static final int SHOW_FILTER_LIST = 2;
    public static final int SHOW_COLLAGE_LIST = 3;
    public static final int SHOW_WATERMARK_LIST = 4;
    public static final int SHOW_AND_HIDE = 5;

    public RotateImageView mBeautifyLevelBtn;
    public RotateImageView mShuffleBtn;
    public RotateImageView mFilterBtn;
    public RotateImageView mBlurBtn;
    public RotateImageView mVignetteBtn;
    protected CircleImageView collageCenterBtn;
    protected CircleImageView brightCenterBtn;
    protected ImageView collageIndicator;

    public RecyclerView mCollageRecyclerView;
    public FilterRecyclerAdapter mFilterRecyclerAdapter;
    public View mFilterListLayout;
    protected FilterListView filterListView;
    protected CollageRecyclerAdapter collageAdapter;
    protected ThumbnailController thumbnailController;
    protected FilterView filterView;

    /**
     * Mirrors the enabled state last set by enableAllButton or disEnableAllButton.
     */
    protected boolean buttonsDisabled;

    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;
    protected Animation pushInLongAnim = null;
    protected Animation pushOutLongAnim = null;

    /**
     * Parallel arrays indexed by beauty level 0 to 4; the id, normal, pressed and button-icon
     * arrays are indexed together in initViews and the click handler, so they must keep the same
     * length.
     */
    protected int[] beautyLevelIds = new int[] { R.id.beauty_level_one, R.id.beauty_level_two, R.id.beauty_level_three, R.id.beauty_level_four, R.id.beauty_level_five };
    protected int[] beautyLevelNormalIcons = new int[] { R.drawable.beautify_level_1_normal, R.drawable.beautify_level_2_normal, R.drawable.beautify_level_3_normal, R.drawable.beautify_level_4_normal, R.drawable.beautify_level_5_normal };
    protected int[] beautyLevelPressedIcons = new int[] { R.drawable.beautify_level_1_pressed, R.drawable.beautify_level_2_pressed, R.drawable.beautify_level_3_pressed, R.drawable.beautify_level_4_pressed, R.drawable.beautify_level_5_pressed };
    protected int[] beautyLevelSelectorIcons = new int[] { R.drawable.ic_beauty_level_0_selector, R.drawable.ic_beauty_level_1_selector, R.drawable.ic_beauty_level_2_selector, R.drawable.ic_beauty_level_3_selector, R.drawable.ic_beauty_level_4_selector };
    protected int[] beautyLevelHdIcons = new int[] { R.drawable.ic_beauty_level_hd_0_selector, R.drawable.ic_beauty_level_hd_1_selector, R.drawable.ic_beauty_level_hd_2_selector, R.drawable.ic_beauty_level_hd_3_selector, R.drawable.ic_beauty_level_hd_4_selector };
    /**
     * Icon set shown on the main beauty button, indexed by beautyLevel; it starts as the selector
     * set.
     */
    protected int[] beautyLevelBtnIcons = beautyLevelSelectorIcons;
    protected RotateImageView[] beautyLevelButtons = new RotateImageView[beautyLevelIds.length];
    /**
     * Created on the thread that builds this object, so the background beauty job posts its view
     * changes back through it.
     */
    protected Handler handler = new Handler();
    protected FilterListItemView selectedFilterItem = null;
    /**
     * Used when no button index in initViews matches the stored level.
     */
    protected int beautyLevel = 2;

    private BrightNessSeekBarWrap mBrightSeekBar = null;
    private RelativeLayout mRlBrightSB;

    /**
     * Counts random-filter clicks; other buttons and pause report to it through
     * onClickOtherButtonOrPause.
     */
    public FilterRandomOnEvent mFilterRandomOnEvent = new FilterRandomOnEvent();

    public CaptureBaseViewMode(Activity activity, FilterView filterView, int caller)
    {
        super(activity);
        // Assigned before initViews because initFilterRecycler hands mCaller to the adapter.
        mCaller = caller;
        this.filterView = filterView;
        this.activity = activity;
        // initViews creates mFilterRecyclerAdapter through initFilterRecycler, so registration has
        // to follow it; destroy does the matching unregister.
        initViews();
        if (mFilterRecyclerAdapter != null) {
            EventBus.getDefault().register(mFilterRecyclerAdapter);
        }
    }

    protected void initViews()
    {
        // The three layouts go into containers owned by the base class; the shuffle button and
        // filter list are then looked up in the bottom list layout, and the other views in
        // rootView.
        View.inflate(activity, R.layout.view_mode_capture_left_btn, bottomLeftButtonLayout);
        View.inflate(activity, R.layout.view_mode_capture_right_btn, bottomRightButtonLayout);
        View.inflate(activity, R.layout.view_mode_capture_bottom_list, bottomListLayout);
        mShuffleBtn = (RotateImageView)bottomListLayout.findViewById(R.id.ctshuffle);
        mShuffleBtn.setOnClickListener(buttonClickListener);
        mFilterBtn = (RotateImageView)rootView.findViewById(R.id.ctfilter);
        mFilterBtn.setOnClickListener(buttonClickListener);
        
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        progressText = (RotateImageTextView) rootView.findViewById(R.id.add_hint_view);

        // Hides the hint at once, then plays a 500 ms fade from full to zero opacity on it.
        hideProgressRunnable = () -> {
            progressLayout.setVisibility(RelativeLayout.GONE);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(500);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(fadeOut);
            animation.setFillEnabled(true);
            progressLayout.setAnimation(animation);
            animation.startNow();
        };
        
        beautyLevelLayout = (LinearLayout)rootView.findViewById(R.id.beauty_level_ll);
        mBeautifyLevelBtn = (RotateImageView)rootView.findViewById(R.id.ctpercent);
        mBeautifyLevelBtn.setOnClickListener(buttonClickListener);

        // Each button keeps its own level in a final copy of the loop index for its click handler.
        for(int i = 0; i < beautyLevelIds.length; ++i)
        {
            beautyLevelButtons[i] = (RotateImageView)rootView.findViewById(beautyLevelIds[i]);
            final int level = i;
            beautyLevelButtons[i].setOnClickListener(new View.OnClickListener() {
                
				@Override
				public void onClick(View v) {
					// The filter and config work runs through Util.startBackgroundJob, and the
					// icon changes are posted back through handler at the end.
					Util.startBackgroundJob(CaptureBaseViewMode.this.activity, new Runnable() {
		                
                        @Override
						public void run() {

		                    // Levels map linearly to strength: level 0 gives 0, level 2 gives 0.5,
		                    // level 4 gives 1.0.
		                    final float beautyStrength = 0 + level * 0.25f;
							CaptureBaseViewMode.this.filterView.setBeauty(beautyStrength);
							CaptureBaseViewMode.this.beautyLevel = level;
							// Persisted so that the next initViews restores the same level.
							CaptureBaseViewMode.this.cameraConfig.setBeautyLevel(beautyLevel);
                            if(CaptureBaseViewMode.this.activity instanceof CameraActivity) {
                                OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "camerapage_option_click", "beauty", 
                                        "" + beautyLevel);
                            }
                            else {
                                OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "preeditpage_option_click", "beauty", 
                                        "" + beautyLevel);
                            }
							CaptureBaseViewMode.this.handler.post(new Runnable() {

								@Override
								public void run() {
							        // Every button is reset to its normal icon first, so only the
							        // chosen one ends up pressed.
							        for(int i = 0; i < beautyLevelPressedIcons.length; ++i)
							        {
							        	beautyLevelButtons[i].setImageResource(beautyLevelNormalIcons[i]);
							        }
							        beautyLevelButtons[level].setImageResource(beautyLevelPressedIcons[level]);
							        mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[level]);
							        mBeautifyLevelBtn.setSelected(true);
							        // The hint is the localized prefix followed by the level
							        // number, e.g. the prefix plus "3" for level 3, at text size
							        // 20.
							        showProgressText((CaptureBaseViewMode.this.activity.getResources().getString(
											R.string.simple_level_hint) + beautyLevel), 20);
								}
								
							});
							HashMap<String, String> catgoryIDMap = new HashMap<String, String>();
							catgoryIDMap.put("beauty_strength", beautyStrength + "");
							// This statistic carries the strength as text, such as "0.75", not the
							// level.
							StatApi.onEvent(CaptureBaseViewMode.this.appConfig.appContext, "camera_select_beautify", catgoryIDMap);
		                }
		            }, CaptureBaseViewMode.this.handler);
				}
			});
            // Restores the stored level; the main button gets the matching icon but stays
            // unselected until the panel is opened.
            if(i == cameraConfig.getBeautyLevel())
            {
                beautyLevel = i;
                beautyLevelButtons[i].setImageResource(beautyLevelPressedIcons[i]);
                mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[i]);
                mBeautifyLevelBtn.setSelected(false);
            }
        }
        // Must run before resume, setFilter or any scroll call, since they all use the adapter and
        // list view created here.
        initFilterRecycler();
        initSaveTips();

        mRlBrightSB = (RelativeLayout) rootView.findViewById(R.id.sb_changed_bright_rl);
        // The empty listener makes the brightness container clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        mRlBrightSB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
            }
        });
        brightCenterBtn = (CircleImageView) rootView.findViewById(R.id.civ_bright_center_btn);
        mBrightSeekBar = (BrightNessSeekBarWrap) rootView.findViewById(R.id.sb_changed_bright);
        mBrightSeekBar.setOnBrightNessChangedListener(new BrightNessSeekBarWrap.OnBrightNessChangedListener() {
            
            @Override
            public void onBrightNessStoped() {
            }
            
            @Override
            public void onBrightNessChanged(float brightNess) {
                // Each change applies the value and restarts the 2 second auto-hide, so the bar
                // stays up while the user keeps dragging.
                filterView.setBrightness(brightNess);
                removeBrightSeekbar();
            }
        });
        // Same pattern as the hint: gone at once, then a 500 ms opacity fade.
        hideBrightSeekbarRunnable = new Runnable() {

            @Override
            public void run() {

                mRlBrightSB.setVisibility(RelativeLayout.GONE);
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(500);
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(fadeOut);
                animation.setFillEnabled(true);
                mRlBrightSB.setAnimation(animation);

                animation.startNow();
            }
        };
        
        // Shared animation objects; pushInAnim is started on several different views in turn.
        pushInAnim = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_in);
        pushOutAnim = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_out);
        pushInLongAnim = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_in_long);
        pushOutLongAnim = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_out_long);
        
        // Bring the bottom buttons layout and the brightness bar to front
        View buttonLayout = rootView.findViewById(R.id.bottom_btn_rl);
        buttonLayout.bringToFront();
        mRlBrightSB.bringToFront();
    }
    
    @Override
    public View getRootView(){
        return rootView;
    }

    /**
     * Reads the "newFilterNameList" entry from the "isFilterUnlocked" preferences; with nothing
     * stored it returns an empty string, which is passed straight to the adapter and list view.
     */
    protected String getNewFilterNameList() {
        SharedPreferences sp = activity.getSharedPreferences("isFilterUnlocked", 0);
        String newFilterNames = sp.getString("newFilterNameList", "");
        return newFilterNames;
    }

    public void pause() {
        // Reports to the random-filter tracker with the application context.
        mFilterRandomOnEvent.onClickOtherButtonOrPause(activity.getApplicationContext());
    }

    public void resume() {
        // Re-enables buttons, hides the filter new tag, resyncs the filter list with the stored
        // index, applies any pending unlock and closes both dialogs, in that order.
        enableAllButton();
        rootView.findViewById(R.id.tag_new_btn_filter).setVisibility(View.GONE);

        if (mFilterRecyclerAdapter != null) {

            // Refresh the new filter name list
            String newFilterNames = getNewFilterNameList();
            mFilterRecyclerAdapter.setNewFilterNameList(newFilterNames);
            
            // When either the intent extra or the shop flag is set, the resync below is skipped
            // entirely.
            boolean totalRefresh = activity.getIntent().getBooleanExtra("shopNewFilterEn", false)
                    || appConfig.isUseFilterResFromShop();
            
            if(!totalRefresh) {
                int lastFilterIndex = cameraConfig.getLastFilterIndex();
                int count = mFilterRecyclerAdapter.getFilterCount();
                // Rebuilds when the adapter count differs from the factory's count (e.g. 40 items
                // held but 42 now available) or when the adapter's current item differs from the
                // stored last index; both branches then reapply that index.
                if(count != FilterFactory.getFiltersCountWithFavoriteAndNormal()){
                    mFilterRecyclerAdapter.reInitItems();
                    setFilter(lastFilterIndex, 1);
                } 
                else if(mFilterRecyclerAdapter.getCurrentIndex() != lastFilterIndex) {
                    mFilterRecyclerAdapter.reInitItems();
                    setFilter(lastFilterIndex, 1);
                }
            }
        }

        Log.d("baseViewMode", "RESUME++");
        // openLocalLock sets unlockState to CAN_UNLOCK, which has the same value as UNLOCKED, so a
        // share made before leaving the screen is handled here. This check runs before the
        // connecting dialog is dismissed below, so that dialog's dismiss listener resetting the
        // state cannot hide it.
        switch (unlockState) {
        case UNLOCKED:
            switch (unlockType) {
            case UNLOCK_TYPE_COLLAGE:
                SelfieUtil.openResourceLock(activity, UNLOCK_TYPE_COLLAGE);
                break;
            case UNLOCK_TYPE_FILTER:
                SelfieUtil.openResourceLock(activity, UNLOCK_TYPE_FILTER);
                // Reapplies the filter the user tried to pick when the unlock dialog opened.
                setFilter(lockFilterIndex, 1);
                break;
            default:
                break;
            }
            // Both branches reset the state, so one unlock is applied at most once.
            unlockState = INITAL;
            unlockType = 0;
            break;
        default:
            unlockState = INITAL;
            unlockType = 0;
            break;
        }

        if (mUnlockDialog != null) {
            if (mUnlockDialog.isShowing()) {
                mUnlockDialog.dismiss();
            }
            // Dialog references are dropped after dismissing, so later calls start from null.
            mUnlockDialog = null;
        }

        if (mFacebookConnectDialog != null) {
            if (mFacebookConnectDialog.isShowing()) {
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the adapter registered in the constructor is unregistered
        // and both dialogs are closed.
        super.destroy();
        if (mFilterRecyclerAdapter != null) {
            EventBus.getDefault().unregister(mFilterRecyclerAdapter);
        }

        if (mUnlockDialog != null) {
            if (mUnlockDialog.isShowing()) {
                mUnlockDialog.dismiss();
            }
            mUnlockDialog = null;
        }
        
        if (mFacebookConnectDialog != null) {
            if (mFacebookConnectDialog.isShowing()) {
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }
    }

    public void initFilterRecycler() {
        // Builds the filter adapter with callbacks for selection, favorites, shop recommendations,
        // downloads and share unlock, then attaches it to the list view found in the bottom list
        // layout.
        String newFilterNameList = getNewFilterNameList();

        mFilterListLayout = rootView.findViewById(R.id.camera_filter_panel);

        filterListView = (FilterListView) bottomListLayout.findViewById(R.id.filter_recyclerView_view);

        mFilterRecyclerAdapter = new FilterRecyclerAdapter(activity, newFilterNameList,
                new FilterRecyclerAdapter.OnFilterSelectedListener() {

                    @Override
                    public void onFilterSelectedListener(int mFilterIndex, Filter mCurrFilter) {
                        boolean isShowText = true;

                        // Type 1 filters open the share-to-unlock dialog with this index instead
                        // of being applied; resume applies the index after an unlock.
                        if (mCurrFilter.getType() == 1) {
                            showUnlockDialog(activity, R.string.share_to_unlock_filter_hint, mFilterIndex);
                        } else {
                            appConfig.mFilterIndex = mFilterIndex;
                            if (activity instanceof PreEditorActivity) {
                                // In the pre-edit screen the bling mask flag is set on every
                                // applied selection.
                                BlingEffect.SAVE_MASK = true;
                            } else if (activity instanceof CameraActivity) {
                                // In the camera screen a bling filter shows the bling tip in place
                                // of the name hint.
                                if (CaptureBaseViewMode.this.filterView.isBlingFilter(mCurrFilter.mRoot)) {
                                    showBlingTip();
                                    isShowText = false;
                                }
                            }

                            CaptureBaseViewMode.this.mCurrFilter = mCurrFilter;
                            filterView.setFilter(mCurrFilter);
                            // Strength comes from the filter's own percent value.
                            filterView.setStrength(mCurrFilter.getPercent());
                            if (isShowText) {
                                showProgressText(mCurrFilter.getName(), 30);
                            }
                            
                            HashMap<String, String> cMap = new HashMap<String, String>();
                            cMap.put("filter_name", mCurrFilter.getName());
                            StatApi.onEvent(CaptureBaseViewMode.this.appConfig.appContext, "camera_select_filter", cMap);
                            if(activity instanceof CameraActivity) {
                                OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "camerapage_option_click", "filter", 
                                        mCurrFilter.getName());
                            }
                            else {
                                OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "preeditpage_option_click", "filter", 
                                        mCurrFilter.getName());
                            }
                        }
                    }

                    @Override
                    public void onFavoriteAdded() {
                        filterListView.onFavoriteAdded();
                    }

                    @Override
                    public void requestRecommendResource(final IRecommendResource iResource) {
                        // A new presenter is created on every request; its listener receives the
                        // result asynchronously.
                        ShopResourceRecommendPresenter recommendPresenter = new ShopResourceRecommendPresenter(
                                activity);
                        recommendPresenter.registeListener(new IShopViews.IShopResourceRecommendView() {
                            @Override
                            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packageList,
                                    int category) {
                                // Only filter category results are used. Packages whose download
                                // status is STATUS_DOWNLOADED are left out of the recommendation
                                // list.
                                if (packageList != null && !packageList.isEmpty() && category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                                    List<ResourceInfo> filterRecommendList = new ArrayList<>();
                                    for (ShopResourcePackageV2 pkg : packageList) {
                                        if (ResourceUtil.isResourceDownloaded(activity, pkg) != ShopResourceManager.STATUS_DOWNLOADED) {
                                            filterRecommendList.add(pkg.getResourceInfo());
                                        }
                                    }

                                    // The adapter is checked again here because the result arrives
                                    // later than the request.
                                    if (mFilterRecyclerAdapter != null) {
                                        mFilterRecyclerAdapter.onShopResourceInfoAttached(filterRecommendList, category);
                                    }
                                }
                            }
                        });
                        recommendPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
                    }

                    @Override
                    public void downloadResourcePage(ResourceInfo resource,
                            final ResourceDownloadListener iListener) {
                        // The resource is converted into the package type, then a new manager
                        // downloads it and reports to the caller's listener.
                        ShopResourceManager downloadSession = new ShopResourceManager(activity);
                        ShopResourcePackageV2 resourcePkg = ResourceUtil.translationTo(resource);
                        downloadSession.downloadResourcePackage(resourcePkg, false, iListener);
                    }

                    @Override
                    public void showShareUnlockDialog(ResourceInfo resource, OnBoolResultListener iListener) {
                        new ResourceUnlockUtil().showShareUnlockDialog(activity, resource, iListener);
                    }
                }, mCaller, filterListView);
        filterListView.setAdapter(mFilterRecyclerAdapter);
        filterListView.setNewFilterList(newFilterNameList);
        filterListView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {

            @Override
            public void onStoreClick() {
                // The store button opens the shop route with the filter category preselected.
                Router.getInstance().build("shop").putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_FILTER)
                        .exec(activity);
            }
        });
    }

    /**
     * Casts activity to CameraActivity, so it must only run on that screen. Reposting the hide
     * runnable means the tip disappears 1000 ms after the latest call.
     */
    private void showBlingTip() {
        ((CameraActivity) activity).mRlBlingTip.setVisibility(View.VISIBLE);
        handler.removeCallbacks(((CameraActivity) activity).hideBlingTipRunnable);
        handler.postDelayed(((CameraActivity) activity).hideBlingTipRunnable, 1000);
    }

    public int setFilter(int index, int direction) {
        // Wraps the index in two cases only: with 30 filters, setFilter(-1, -1) selects 29 and
        // setFilter(30, 1) selects 0. It then applies the filter and its strength, marks it in the
        // adapter, shows a tip or hint, scrolls the list and returns the index it stored.
        if (direction < 0 && index < 0)
            index = mFilterRecyclerAdapter.getFilterCount() - 1;

        if (direction > 0 && index >= mFilterRecyclerAdapter.getFilterCount())
            index = 0;

        Filter filter = mFilterRecyclerAdapter.getFilter(index);

        appConfig.mFilterIndex = index;
        filterView.setFilter(filter);
        filterView.setStrength(filter.getPercent());

        mFilterRecyclerAdapter.setCurrentFilter(index);

        // The first call only clears isFirstLoad, so the startup filter shows neither hint nor
        // tip.
        if (!isFirstLoad) {
            if (filterView.isBlingFilter(filter.mRoot)) {
                showBlingTip();
            } else {
                showProgressText(mFilterRecyclerAdapter.getFilter(index).getName(), 30);
            }
        } else {
            isFirstLoad = false;
        }
        // Scrolling reads appConfig.mFilterIndex, which now holds the wrapped index.
        scrollFilterToCurrent();

        return appConfig.mFilterIndex;
    }
    
    public void notfiyFilterWithoutScroll(int index, int direction) {
        // Same wrapping and apply steps as setFilter, but it always shows the name hint instead of
        // a bling tip and leaves the list scroll position alone; it consumes isFirstLoad the same
        // way.
        if (direction < 0 && index < 0)
            index = mFilterRecyclerAdapter.getFilterCount() - 1;

        if (direction > 0 && index >= mFilterRecyclerAdapter.getFilterCount())
            index = 0;

        appConfig.mFilterIndex = index;
        Filter filter = mFilterRecyclerAdapter.getFilter(index);
        filterView.setFilter(filter);
        filterView.setStrength(filter.getPercent());

        mFilterRecyclerAdapter.setCurrentFilter(index);

        if (!isFirstLoad) {
            showProgressText(mFilterRecyclerAdapter.getFilter(index).getName(), 30);
        } else {
            isFirstLoad = false;
        }
    }

    protected void scrollFilterToCurrent() {
        // Converts the stored index to a list position through the adapter when one exists, else
        // uses it as is; no scroll happens while isFirstLoadAfterUpdate reports true for
        // "2_20b_filter_new".
        int index = 0;
        if (mFilterRecyclerAdapter != null) {
            index = mFilterRecyclerAdapter.getFinalCurrentIndex(appConfig.mFilterIndex);
        } else {
            index = appConfig.mFilterIndex;
        }

        if (!appConfig.isFirstLoadAfterUpdate("2_20b_filter_new")) {
            filterListView.scrollToPosition(index);
        }
    }
    
    public void scrollFilterVeiw(int index) {
        // Scrolls to the given position as is, with no adapter conversion.
        filterListView.scrollToPosition(index);
    }

    public void showOrHideBrightSeekbar() {
        // Toggles the brightness bar; showing it also schedules the hide 2 seconds later.
        if (mRlBrightSB.getVisibility() != View.VISIBLE) {
            mRlBrightSB.setVisibility(View.VISIBLE);
            removeBrightSeekbar();
        } else {
            hideBrightSeekbar();
        }
    }

    private void removeBrightSeekbar() {
        // Cancels any pending hide before reposting, so the bar hides 2000 ms after the latest
        // show or brightness change.
        handler.removeCallbacks(hideBrightSeekbarRunnable);
        handler.postDelayed(hideBrightSeekbarRunnable, 2000);
    }

    protected Runnable hideBrightSeekbarRunnable;

    public void hideBrightSeekbar() {
        // Hides at once without the fade and cancels the pending hide; does nothing when the bar
        // is already hidden.
        if (mRlBrightSB.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideBrightSeekbarRunnable);
            mRlBrightSB.setVisibility(View.GONE);
        }
    }

    public void setCollageIndicator(Bitmap bitmap) {
        collageIndicator.setImageBitmap(bitmap);
    }

    protected void hideAllBottomViews() {
        // Hides the beauty levels, filter list and shuffle button and resets the filter and beauty
        // buttons; the collage and watermark lists are left as they are.
        beautyLevelLayout.setVisibility(View.GONE);
        mFilterListLayout.setVisibility(View.GONE);
        mShuffleBtn.setVisibility(View.GONE);

        mFilterBtn.setSelected(false);
        // The beauty button icon follows the current beautyLevel.
        mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[beautyLevel]);
        mBeautifyLevelBtn.setSelected(false);
    }

    public void enableAllButton() {
        // Re-enables the three option buttons and the capture view and clears buttonsDisabled.
        buttonsDisabled = false;
        mBeautifyLevelBtn.setEnabled(true);
        mShuffleBtn.setEnabled(true);
        mFilterBtn.setEnabled(true);

        takePicView.setEnabled(true);
    }

    public void disEnableAllButton() {
        buttonsDisabled = true;
        mShuffleBtn.setEnabled(false);
        mFilterBtn.setEnabled(false);
        mBeautifyLevelBtn.setEnabled(false);
        takePicView.setEnabled(false);
    }

    public void showAboveBottomView(int type) {
        // Shows one bottom panel by type: 0 is the shuffle button, 1 the beauty levels, then the
        // SHOW_ constants. A case does nothing when its target is already visible; otherwise it
        // hides the others through hideAllBottomViews and pushes the target in.
        switch (type) {
        case 0:
            if(mShuffleBtn.getVisibility() != View.VISIBLE){
                hideAllBottomViews();
                mShuffleBtn.setVisibility(View.VISIBLE);
                mShuffleBtn.startAnimation(pushInAnim);
            }
            break;
        case 1:
            if(beautyLevelLayout.getVisibility() != View.VISIBLE){
                hideAllBottomViews();
                beautyLevelLayout.setVisibility(View.VISIBLE);
                beautyLevelLayout.startAnimation(pushInAnim);
            }
            break;
        case SHOW_FILTER_LIST:
            if(mFilterListLayout.getVisibility() != View.VISIBLE){
                hideAllBottomViews();
                mFilterListLayout.setVisibility(View.VISIBLE);
                mFilterListLayout.startAnimation(pushInAnim);
                // Rebinds the visible rows when the list opens.
                notifyFilterList();
            }
            break;
        case SHOW_COLLAGE_LIST:
            if(mCollageRecyclerView.getVisibility() != View.VISIBLE){
                hideAllBottomViews();
                mCollageRecyclerView.setVisibility(View.VISIBLE);
                mCollageRecyclerView.startAnimation(pushInAnim);
            }
            break;
        case SHOW_WATERMARK_LIST:
            if (watermarkListView.getVisibility() != View.VISIBLE) {
                hideAllBottomViews();
                watermarkListView.setVisibility(View.VISIBLE);
                watermarkListView.startAnimation(pushInAnim);
                watermarkListView.bringToFront();
            }
            break;
        case SHOW_AND_HIDE:
            if (watermarkListView.getVisibility() != View.VISIBLE) {
                // SHOW_AND_HIDE shows the watermark list with the long push-in animation. It
                // pauses 300 ms, pushes the list out, and swaps the shuffle button in. The list is
                // hidden when the push-out animation ends.
                pushInLongAnim.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        SystemClock.sleep(300);
                        watermarkListView.startAnimation(pushOutLongAnim);
                        if (mShuffleBtn.getVisibility() != View.VISIBLE) {
                            hideAllBottomViews();
                            mShuffleBtn.setVisibility(View.VISIBLE);
                            mShuffleBtn.startAnimation(pushInAnim);
                        }
                    }
                });
                
                // Both listeners are set on shared animation objects on every SHOW_AND_HIDE call,
                // replacing any set by an earlier call.
                pushOutLongAnim.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list is set gone only after the push-out ends, so the animation
                        // stays visible while it runs.
                        watermarkListView.setVisibility(View.GONE);
                    }
                });
                // Other panels are hidden before the list appears; the push-in end handler later
                // brings the shuffle button back only if it is still hidden.
                hideAllBottomViews();
                watermarkListView.setVisibility(View.VISIBLE);
                watermarkListView.startAnimation(pushInLongAnim);

                watermarkListView.bringToFront();
            }
            break;

        default:
            break;
        }
    }

    public void notifyFilterList() {
        // Only rows from the first to the last visible position, inclusive, are notified; rows off
        // screen are not.
        int start = filterListView.getFirstVisibleItemPosition();
        int end = filterListView.getLastVisibleItemPosition();
        for(int i=start; i<=end; i++) {
            mFilterRecyclerAdapter.notifyItemChanged(i);
        }
    }

    public void setConfirmButtonEnable(boolean enable) {
        // Affects only the capture view, not the option buttons or buttonsDisabled.
        takePicView.setEnabled(enable);
    }

    protected Runnable hideProgressRunnable;
    private Runnable mHideSaveTipsRunnable;

    protected void showProgressText(String hint, int size) {
        // Sets text and size, fades the hint from 0.1 to full opacity over 500 ms, and reschedules
        // the hide so the hint disappears 1000 ms after the latest call; rapid calls keep it on
        // screen.
        progressText.setTextSizeAndTxt(size, hint);
        progressText.setVisibility(View.VISIBLE);

        progressLayout.setVisibility(RelativeLayout.VISIBLE);
        // The light icon is hidden for every hint shown this way.
        progressText.setLightIconVisible(false);

        Animation fadeOut = new AlphaAnimation(0.1f, 1.0f);
        fadeOut.setDuration(500);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeOut);
        animation.setFillEnabled(true);
        progressLayout.setAnimation(animation);
        animation.startNow();

        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 1000);
    }

    protected int nextIndex(int index, int size) {
        return index == size ? 0 : index + 1;
    }

    public boolean isMenuVisible() {
        // watermarkListView is null-checked, but the beauty and filter layouts are read directly,
        // so initViews must have run.
        return (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE)
                || beautyLevelLayout.getVisibility() == View.VISIBLE || mFilterListLayout.getVisibility() == View.VISIBLE;
    }

    public void hideMenus() {
        // Type 0 hides the open panels and brings back the shuffle button; the filter icon is then
        // reset to its normal drawable.
        showAboveBottomView(0);
        if (mFilterBtn != null) {
            mFilterBtn.setImageResource(R.drawable.camera_filter_normal);
        }
    }

    public void showFilterList() {
        // Opens the filter list, marks the filter button selected and scrolls to the current
        // filter.
        showAboveBottomView(SHOW_FILTER_LIST);
        mFilterBtn.setSelected(true);
        scrollFilterToCurrent();
    }

    // save tips
    private RelativeLayout mSaveTips;

    private void initSaveTips() {
        // Must run before showSaveTips, which uses both the view and the runnable set here.
        mSaveTips = (RelativeLayout) bottomListLayout.findViewById(R.id.rl_save_tips);
        mHideSaveTipsRunnable = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    protected void showSaveTips(boolean isLocalSaved) {
        // Acts only while the tips are hidden, so repeated calls while shown change neither text
        // nor timer.
        if (mSaveTips.getVisibility() != View.VISIBLE) {
            mSaveTips.setVisibility(View.VISIBLE);
            mSaveTips.startAnimation(pushInAnim);
            TextView textView = (TextView) mSaveTips.findViewById(R.id.tv_save_tips);
            textView.setText(isLocalSaved ? R.string.edit_save_succeed : R.string.file_save_failed);
            // The root view's handler is null while the view is not attached to a window; then no
            // auto-hide is scheduled.
            Handler handler = rootView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(mHideSaveTipsRunnable);
                handler.postDelayed(mHideSaveTipsRunnable, 2000);
            }
        }

    }

    private void hideSaveTips() {
        // Set gone before the push-out animation starts; does nothing when already hidden.
        if (mSaveTips.getVisibility() == View.VISIBLE) {
            mSaveTips.setVisibility(View.GONE);
            mSaveTips.startAnimation(pushOutAnim);
        }
    }

    public void backFromShop(){
        int index = cameraConfig.getLastFilterIndex();
        // With shopNewFilterEn set, the normal-list index wins unless it is -1: last 5 and
        // normal-list 12 gives 12, last 5 and normal-list -1 gives 5. The list is then scrolled to
        // that index as is.
        if(activity.getIntent().getBooleanExtra("shopNewFilterEn", false))
        {
            int newIndex = cameraConfig.getLastFilterIndexInNormalList();
            index = newIndex == -1 ? index : newIndex;
        }
        setFilter(index, 1);
        if(filterListView != null) {
            filterListView.scrollToPosition(index);
        }
    }

    /**
     * Empty body; the filter button handler calls it when the new tag was showing.
     */
    public void filterListScrollToLastPosition() {

    }

    // share to unlock
    private static final int UNLOCK_TYPE_COLLAGE = 1;
    /**
     * UNLOCKED and CAN_UNLOCK share the value 1, so the state written by openLocalLock matches the
     * UNLOCKED case in resume.
     */
    private static final int UNLOCK_TYPE_FILTER = 2;
    private static final int INITAL = 0;
    private static final int UNLOCKED = 1;
    /**
     * Reset to INITAL whenever an unlock dialog opens and after resume handles it.
     */
    protected int unlockState = INITAL;
    protected int unlockType = 0;
    private Dialog mUnlockDialog;
    private Dialog mFacebookConnectDialog;
    /**
     * Passed to the adapter in initFilterRecycler.
     */
    private int mCaller;

    protected void showUnlockDialog(final Activity activity, final int hintResId, int lockFilterIndex) {
        // Stores the index for resume, replaces any open unlock dialog and resets unlockState. The
        // filter hint gives UNLOCK_TYPE_FILTER and any other hint UNLOCK_TYPE_COLLAGE. Each share
        // button needs network and only shows a toast without it.
        this.lockFilterIndex = lockFilterIndex;

        if (mUnlockDialog != null) {
            if (mUnlockDialog.isShowing()) {
                mUnlockDialog.dismiss();
            }
            mUnlockDialog = null;
        }

        unlockState = INITAL;

        mUnlockDialog = new Dialog(activity, R.style.Theme_dialog);
        mUnlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);

        /**
         * Close button click listener
         */
        mUnlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUnlockDialog.dismiss();
            }
        });

        /**
         * Dialog Hint
         */
        TextView tv = (TextView) mUnlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if (tv != null) {
            tv.setText(hintResId);
        }

        /**
         * image
         */
        if (hintResId == R.string.share_to_unlock_filter_hint) {
            // Only the filter variant swaps the main image.
            ImageView iv = (ImageView) mUnlockDialog.findViewById(R.id.share_unlock_main_image);
            iv.setImageResource(R.drawable.share_unlock_common);
            unlockType = UNLOCK_TYPE_FILTER;
        } else {
            unlockType = UNLOCK_TYPE_COLLAGE;
        }

        /**
         * Facebook Share
         */
        mUnlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the WeChat and Twitter buttons, this one checks no share result: it shows
                // the connecting dialog, starts the share, logs, unlocks and dismisses in the same
                // click.
                if (CommonUtils.isNetworkAvailable(activity)) {
                    showFacebookConnectDialog();
                    FacebookTool.shareOurAppLink(activity);
                    HashMap<String, String> cMap = new HashMap<String, String>();
                    // The event name depends on the hint; any other hint id sends the event with
                    // an empty map.
                    switch (hintResId) {
                    case R.string.share_to_unlock_collage_hint:
                        cMap.put("event_name", "share on facebook");
                        break;
                    case R.string.share_to_unlock_filter_hint:
                        cMap.put("event_name", "share on facebook to unlock filter");
                        break;
                    default:
                        break;
                    }
                    StatApi.onEvent(appConfig.appContext, "share_to_unlock_collage", cMap);
                    openLocalLock();
                    mUnlockDialog.dismiss();
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }

            }
        });

        /**
         * WeChat Share click listener
         */
        mUnlockDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonUtils.isNetworkAvailable(activity)) {
                    // Logging, unlocking and dismissing happen only when the share call returns
                    // true; on false the dialog stays open with no message.
                    if (WeChatTool.getInstance(CaptureBaseViewMode.this.activity.getApplicationContext()).shareOurAppLink()) {
                        HashMap<String, String> cMap = new HashMap<String, String>();
                        switch (hintResId) {
                        case R.string.share_to_unlock_collage_hint:
                            cMap.put("event_name", "share on wechat");
                            break;
                        case R.string.share_to_unlock_filter_hint:
                            cMap.put("event_name", "share on wechat to unlock filter");
                            break;
                        default:
                            break;
                        }
                        StatApi.onEvent(CaptureBaseViewMode.this.appConfig.appContext, "share_to_unlock_collage", cMap);
                        openLocalLock();
                        mUnlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }

            }
        });

        /**
         * twitter share click listener
         */
        mUnlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonUtils.isNetworkAvailable(activity)) {
                    // Same rule as the WeChat button: only a true result from the share call
                    // unlocks and closes the dialog.
                    if (TwitterTool.getInstance().shareOurApp(CaptureBaseViewMode.this.activity)) {
                        HashMap<String, String> cMap = new HashMap<String, String>();
                        switch (hintResId) {
                        case R.string.share_to_unlock_collage_hint:
                            cMap.put("event_name", "share on twitter");
                            break;
                        case R.string.share_to_unlock_filter_hint:
                            cMap.put("event_name", "share on twitter to unlock filter");
                            break;
                        default:
                            break;
                        }
                        StatApi.onEvent(CaptureBaseViewMode.this.appConfig.appContext, "share_to_unlock_collage", cMap);
                        openLocalLock();
                        mUnlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }
            }
        });

        mUnlockDialog.show();
    }

    private void showFacebookConnectDialog() {
        // Replaces any open connecting dialog. Its dismiss listener turns CAN_UNLOCK back into
        // INITAL, while resume reads the state before dismissing this dialog.
        if (mFacebookConnectDialog != null) {
            if (mFacebookConnectDialog.isShowing()) {
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }

        mFacebookConnectDialog = new Dialog(activity, R.style.Theme_dialog);
        mFacebookConnectDialog.setContentView(R.layout.dialog_facebook_connecting);
        mFacebookConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (unlockState == CAN_UNLOCK) {
                    unlockState = INITAL;
                }
            }
        });
        
        mFacebookConnectDialog.show();
    }

    /**
     * Index from the latest showUnlockDialog call, reapplied in resume after a filter unlock.
     */
    private int lockFilterIndex = 0;

    private static final int CAN_UNLOCK = 1;

    private void openLocalLock() {
        // Marks the state as unlockable and stores a flag in the "isCollageUnlocked" preferences:
        // "isCollageFaceBookUnlocked" for collage, "filterShareToUnlock" for filter, written
        // through apply. With no known type the state goes back to INITAL.
        unlockState = CAN_UNLOCK;
        SharedPreferences isUnlockedSp = activity.getSharedPreferences("isCollageUnlocked", 0);
        switch (unlockType) {
        case UNLOCK_TYPE_COLLAGE:
            isUnlockedSp.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
            break;
        case UNLOCK_TYPE_FILTER:
            isUnlockedSp.edit().putBoolean("filterShareToUnlock", true).apply();
            break;
        default:
            unlockState = INITAL;
            break;
        }
    }

    @Override
    public boolean onBackClick() {
        // Back first closes an open panel and reports the press as handled; otherwise the base
        // class decides.
        if (isMenuVisible()) {
            hideMenus();
            return true;
        }
        return super.onBackClick();
    }
    
    /**
     * As a field initializer it is set before the constructor body runs, so it exists when
     * initViews attaches it to the buttons.
     */
    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String eventName = null;
            switch (v.getId()) {
                case R.id.ctshuffle: {
                    // Picks a random index from the adapter and applies it with forward wrapping.
                    int index = CaptureBaseViewMode.this.mFilterRecyclerAdapter.getRandoemFilter();
                    setFilter(index, 1);
                    // If the filter list is open, it is swapped back to the shuffle button.
                    if(mFilterListLayout.getVisibility() == View.VISIBLE){
                        showAboveBottomView(0);
                    }
                    mFilterRandomOnEvent.onClickRandomButton();
                    eventName = "camera_click_shuffle";
                    if(activity instanceof CameraActivity) {
                        OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "camerapage_option_click", "option", "randomfilter");
                    }
                    else {
                        OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "preeditpage_option_click", "option", "randomfilter");
                    }
                }
                    break;
                case R.id.ctfilter:{
                    if(mFilterListLayout.getVisibility() == View.VISIBLE){
                        showAboveBottomView(0);
                    } else {
                        showAboveBottomView(SHOW_FILTER_LIST);
                        mFilterBtn.setSelected(true);
                //close filter new tag
                        View filterTag = rootView.findViewById(R.id.tag_new_btn_filter);
                        // The first opening while the new tag shows hides the tag and records
                        // "filter_new" as used.
                        if(filterTag.getVisibility() == View.VISIBLE){
                            filterTag.setVisibility(View.GONE);
                            CaptureBaseViewMode.this.appConfig.useFeature("filter_new");
                            filterListScrollToLastPosition();
                        }
                    }
                    // Only the camera screen logs this option event here.
                    if(activity instanceof CameraActivity) {
                        OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "camerapage_option_click", "option", "filter");
                    }
                    eventName = "camera_click_filter";
                    break;
                }
                case R.id.ctpercent:{
                    if(beautyLevelLayout.getVisibility() == View.VISIBLE){
                        showAboveBottomView(0);
                    } else {
                        // The level hint is shown before the panel opens, using the current
                        // beautyLevel.
                        showProgressText((CaptureBaseViewMode.this.activity.getResources().getString(
                                R.string.simple_level_hint) + beautyLevel), 20);
                        showAboveBottomView(1);
                        mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[beautyLevel]);
                        mBeautifyLevelBtn.setSelected(true);
                    }
                    eventName = "camera_click_beautify";
                    if(activity instanceof CameraActivity) {
                        OnEvent_2_70.onEventWithArgs(CaptureBaseViewMode.this.activity, "camerapage_option_click", "option", "beauty");
                    }
                    break;
                }
            }

            // Each handled id sets an event name; other ids log nothing here.
            if (eventName != null) {
                StatApi.onEvent(appConfig.appContext, eventName);
            }
            // Any click other than shuffle, including unhandled ids, reports to the random-filter
            // tracker.
            if(v.getId() != R.id.ctshuffle) {
                mFilterRandomOnEvent.onClickOtherButtonOrPause(CaptureBaseViewMode.this.activity.getApplicationContext());
            }
        }
    };
    
    // The first filter selection shows no hint text
    private boolean isFirstLoad = true;

}
