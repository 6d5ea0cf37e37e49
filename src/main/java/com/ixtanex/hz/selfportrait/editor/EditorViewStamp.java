/*
 * Runs the sticker (stamp) panel of the photo editor: a horizontal category strip in the bottom
 * bar, a three-column stamp grid that opens above it, and the step that adds a chosen stamp bitmap
 * to the edit engine. A category click goes through onCategoryItemClick to showStampList, which
 * builds the grid from local files or after an async thumbnail download. A grid click then calls
 * onItemClick, which adds the stamp and records a "category/position" name in mStampList; the
 * engine's delete and copy callbacks keep that list aligned by index. On confirm, confirmEdit
 * checks the recorded names against purchasable packages and may ask the listener to unlock before
 * onSave flattens the image and adds it to history. Network packages reach the strip through the
 * presenter callback, and shop events arrive over EventBus between the enter and leave animations.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Bitmap;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.route.Router;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.OnItemClickListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.onevent.OnEvent_2_20_A;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.MoveResHelper;
import com.melmemex.util.NewUtil;
import com.melmemex.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransListWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.StampCategoryFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditorViewStamp extends EditorViewBase implements android.view.View.OnClickListener, StampRecycleAdapter.OnRecyclerViewItemClickListener, IShopViews.IShopResourceRecommendView {

    /**
     * What-code sent through the inherited handler when the store entry (a null item) is picked in
     * onCategoryItemClick.
     */
    public static final int MSG_GOTO_STAMP_STORE = 1000;

    private StampCateAdapter mCateAdapter = null;
    private StampCategory mCategory = null;
    private View mPanelStampList = null;
    private RecyclerView mStampsGrid = null;
    private ImageView mStampsLoading = null;
    /**
     * Root of the category whose grid is shown or loading, and "" while the panel is hidden; the
     * download callback compares against it to drop late results.
     */
    private String mCurrentCateRoot = "";
    /**
     * The lookup in getViewByStickerType lowercases its key, so any entry must be stored under a
     * lowercase key to be found.
     */
    Map<String, View> stickerViews = new HashMap<String, View>();
    private boolean isStampReady = false;
    private Context mContext;
    private RecyclerView mRecyclerViewStampCategory = null;
    /**
     * Adapter position of the open category, or -1 when none is open; clicking the same position
     * again closes the grid instead of reopening it.
     */
    private int mCurrentCategoryPosition = -1;
    /**
     * Resource id mapped to whether its stamps are loaded; network packages enter as false in
     * onShopResourceInfoAttached and turn true after a successful download in showStampList.
     */
    private Map<Integer, Boolean> mStampsMap = new HashMap<Integer, Boolean>();
    private View mViewStore = null;

    private ShopResourceRecommendPresenter mShopResourceRecommendPresenter = null;
    private OnEditorStampListener mOnEditorStampListener;
    /**
     * One "categoryName/position" entry per stamp added, in the engine's stamp order; onSave logs
     * it and confirmEdit splits it to find the package name.
     */
    private List<String> mStampList = new ArrayList<>();
    /**
     * Lowercase package names that confirmEdit found in the purchase list, at most two, possibly
     * repeated; getUsedPurchaseResourceInfoList turns them into ResourceInfo entries.
     */
    List<String> purchasedStampNames = new ArrayList<String>();
    /**
     * Sent under the "_ice_" key in save and detail analytics; stays null until setFromActivity is
     * called.
     */
    private String fromActivity;

    public EditorViewStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControls();
    }

    /**
     * initControls creates the category adapter before the listener is known, so the listener is
     * stored and handed to the adapter afterwards.
     */
    public EditorViewStamp(Context context, EditEngine engine, OnEditorStampListener l) {
        super(context, engine, true, 2);
        mContext = context;
        initControls();
        mOnEditorStampListener = l;
        if (mCateAdapter != null) {
            mCateAdapter.setOnEditorStampListener(l);
        }
    }

    private void initControls() {
        // The cast requires the view to be built with an Activity context; any other context
        // throws here.
        mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter((Activity) mContext);
        mShopResourceRecommendPresenter.registeListener(this);

        setTitle(R.string.edt_lbl_stamp);
        inflate(getContext(), R.layout.editor_panel_stamp_bottom, bottomPanel);
        initBottomButtons();
        mViewStore = bottomPanel.findViewById(R.id.ll_store);
        mViewStore.setOnClickListener(this);
        // Inflated with no parent so it can be added below with its own params that keep it above
        // the bottom bar.
        mPanelStampList = inflate(getContext(), R.layout.editor_panel_stamp_list, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        mPanelStampList.setVisibility(View.GONE);
        // Tapping the empty area of the list panel or the bottom bar closes the grid.
        View.OnClickListener closeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideStampList();
            }
        };
        mPanelStampList.setOnClickListener(closeListener);
        bottomPanel.setOnClickListener(closeListener);
        addView(mPanelStampList, lp);
        // Looked up only after addView, because the grid and loading image live inside the list
        // panel inflated above.
        mStampsGrid = (RecyclerView) findViewById(R.id.stamp_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        mStampsGrid.setLayoutManager(gridLayoutManager);
        mStampsGrid.setVerticalFadingEdgeEnabled(false);
        mStampsLoading = (ImageView) findViewById(R.id.iv_stamp_loading);
        initStampCategory();

        compareButton.setBackgroundResource(R.drawable.but_original_disable);
        compareButton.setEnabled(false);
        // Engine callbacks run when stamps are removed or duplicated on the canvas; they edit
        // mStampList by the same index so names stay matched to stamps.
        engine.setmDelectAllDataListeren(new CtrlTransListWidget.DelectAllDataListerner() {
            @Override
            public void delectAllData() {
                compareButton.setBackgroundResource(R.drawable.but_original_disable);
                compareButton.setEnabled(false);
            }

            @Override
            public void delectStamp(int position) {
                // An index at or past the list end is ignored rather than thrown.
                if (mStampList != null && mStampList.size() > 0 && position < mStampList.size()) {
                    mStampList.remove(position);
                }
            }

            @Override
            public void copyStamp(int position) {
                try {
                    if (mStampList != null) {
                        // The copy's name is appended at the end; an invalid index throws, and the
                        // exception is swallowed so the copy on the canvas is not affected.
                        mStampList.add(mStampList.get(position));
                    }
                } catch (Exception e) {
                }
            }
        });
        // If a resource move task is running, this blocks the calling thread until it finishes; an
        // interrupt is only logged and construction carries on.
        if (MoveResHelper.getInstance(mContext.getApplicationContext()).isMoveTaskRunnig()) {
            try {
                MoveResHelper.getInstance(mContext.getApplicationContext()).waitForMoveWorkDone();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSave() {
        // Read before the engine image is replaced by the flattened bitmap below, so history is
        // only added when this panel made changes.
        boolean changed = isModified();
        if (engine != null) {
            engine.loadImage(engine.saveToBitmap());
            if (changed) {
                EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
            }
            // Posts message 12291 with arg1 0 and arg2 -1 to the inherited handler.
            Message msg = Message.obtain(handler, 12291, 0, -1);
            handler.sendMessage(msg);

            int size = mStampList.size();
            HashMap<String, String> map = new HashMap<>();
            map.put("_ice_", fromActivity);
            // Keys are one-based, for example ["Cute/3", "Cute/0"] gives item1=Cute/3 and
            // item2=Cute/0.
            for (int i = 0; i < size; i++) {
                map.put("item" + (i + 1), mStampList.get(i));
            }
            OnEvent_2_20_A.onEventWithArgs(getContext(), "edit_sticker_save_click", map);
            HashMap<String, String> stat_map = new HashMap<String, String>();
            stat_map.put("StampCount", engine.getStampCount() + "");
            StatApi.onEvent(getContext(), "advance_editor_stamp_confirm", stat_map);
            super.onSave();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open stamp grid and consumes the press; only when the grid is
        // hidden does the base class handle it.
        if (mPanelStampList.getVisibility() == View.VISIBLE) {
            hideStampList();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public void onCategoryItemClick(int position, Object obj) {
        // A network-only category tapped while offline shows a toast and leaves the selection and
        // the grid unchanged.
        if (obj instanceof StampCategory && ((StampCategory) obj).isYunStamp() && !NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showShortToast(mContext, R.string.common_network_error);
            return;
        }

        // A null item stands for the store entry: it marks the feature used, closes the grid and
        // asks the handler to open the store.
        if (obj == null) {
            AppConfig.getInstance().useFeature("adstampshopedit_new");
            hideStampList();
            handler.sendEmptyMessage(MSG_GOTO_STAMP_STORE);
        } else {
            // Clicking a different category opens it and moves the highlight; clicking the open
            // one again toggles the grid closed.
            if (mCurrentCategoryPosition != position) {
                mCurrentCategoryPosition = position;
                showStampList((StampCategory) obj);
                if (mCateAdapter != null) {
                    mCateAdapter.setSelect(mCurrentCategoryPosition);
                }
            } else {
                hideStampList();
            }
        }
    }

    /**
     * Opens a category by name as if it had been tapped; an unknown name (position -1) does
     * nothing.
     */
    public void callOnClick(String name) {
        if (mCateAdapter != null) {
            final int position = mCateAdapter.getPositionByName(name);
            if (position != -1) {
                onCategoryItemClick(position, mCateAdapter.getItem(position));
                if (mRecyclerViewStampCategory != null) {
                    // Posted so the scroll runs after the pending layout and adapter updates on
                    // the UI thread.
                    mRecyclerViewStampCategory.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerViewStampCategory.smoothScrollToPosition(position);
                        }
                    });
                }
            }
        }
    }

    private void initStampCategory() {
        mRecyclerViewStampCategory = (RecyclerView) bottomPanel.findViewById(R.id.recyclerview_stamp_cate);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewStampCategory.setLayoutManager(linearLayoutManager);
        // Local categories fill the strip at once; the network request below answers later in
        // onShopResourceInfoAttached.
        List<StampCategory> listStampCategory = StampCategoryFactory.getCates(mContext);
        mCateAdapter = new StampCateAdapter(mContext, listStampCategory);
        mCateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                onCategoryItemClick(position, obj);
                if (obj != null && obj instanceof StampCategory) {
                    try {
                        // Any exception while building the analytics event is logged and does not
                        // undo the click handling already done.
                        OnEvent_2_61.onEventWithArgs(mContext, "editpage_stickcateex_click", "stickcate_id", ((StampCategory) obj).getName().toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mRecyclerViewStampCategory.setAdapter(mCateAdapter);
        getStampCategoryFromNet();
    }

    /**
     * Reloads local categories while keeping the current selection, then asks again for network
     * packages.
     */
    public void updateStampCategory() {
        if (mCateAdapter != null) {
            List<StampCategory> listStampCategory = StampCategoryFactory.getCates(mContext);
            mCateAdapter.updateStampCategorys(listStampCategory, mCurrentCategoryPosition);
            getStampCategoryFromNet();
        }
    }

    private void getStampCategoryFromNet() {
        mShopResourceRecommendPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_STICKER);
    }

    private void showStampList(final StampCategory cate) {
        boolean loading = false;

        StampResManager stampManager = StampResManager.getInstance();
        if (stampManager != null) {
            // Cancels any stamp download still running for a previously opened category before
            // starting on this one.
            stampManager.cancelDownStamp();
        }

        mCurrentCateRoot = cate.mRoot;
        // Categories whose local stamps are invalid need the network: the grid is hidden behind a
        // spinner until the download callback fills it.
        if (cate.isLocalStampsInvalid()) {
            if (CommonUtil.isNetworkAvailable(mContext)) {
                mPanelStampList.setVisibility(View.VISIBLE);
                mStampsGrid.setVisibility(View.GONE);
                mStampsLoading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) (mStampsLoading.getDrawable())).start();

                final StampCategory category = cate;
                StampResManager.getInstance().getCateStampsUrl(
                        mContext,
                        cate,
                        new ThumbMapManager.OnLoadThumbMapListener() {
                            @Override
                            public void onLoadThumbMapSucceed(List<String> stamps) {
                                // mCurrentCateRoot holds the same root stored when this load
                                // began; hideStampList resets it and opening another category
                                // replaces it, so results for a category no longer shown are
                                // ignored.
                                if (category.mRoot == mCurrentCateRoot) {
                                    StampRecycleAdapter adapter = new StampRecycleAdapter(mContext, category);
                                    // A successful download that still yields no stamps is treated
                                    // like a failure: the grid closes with a network error toast.
                                    if (adapter != null && adapter.getItemCount() != 0) {
                                        // Marks the package loaded and hands the adapter only the
                                        // updated map, then refreshes the strip.
                                        mStampsMap.put(category.getResId(), true);
                                        mCateAdapter.setNetCates(null, mStampsMap);
                                        mCateAdapter.notifyDataSetChanged();
                                        mStampsGrid.setAdapter(adapter);
                                        adapter.setOnItemClickListener(EditorViewStamp.this);
                                        mStampsGrid.setVisibility(View.VISIBLE);
                                        mStampsLoading.setVisibility(View.GONE);
                                        // Records use of the package with type 7, the same type
                                        // that confirmEdit checks in the purchase list.
                                        ResourceOrder.add(category.isResourceConsumption(), 7, category.getName());
                                    } else {
                                        hideStampList();
                                        ToastUtil.showShortToast(mContext,
                                                R.string.common_network_error);
                                    }
                                }
                            }

                            @Override
                            public void onLoadThumbMapFailed() {
                                hideStampList();
                                ToastUtil.showShortToast(mContext,
                                        R.string.common_network_error);
                            }
                        });
                // Tells updateServerStamps a fetch has already started, so no second background
                // fetch runs for this category.
                loading = true;
            } else {
                ToastUtil.showShortToast(mContext, R.string.common_network_error);
                hideStampList();
                // Offline with invalid local stamps returns before mCategory is updated.
                return;
            }
        } else {
            mPanelStampList.setVisibility(View.VISIBLE);

            StampRecycleAdapter adapter = new StampRecycleAdapter(mContext, cate);
            mStampsGrid.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            mStampsGrid.setVisibility(View.VISIBLE);
            mStampsLoading.setVisibility(View.GONE);
        }

        updateServerStamps(loading, cate);
        // Set last, after the grid or loading state is in place; onItemClick and hideStampList
        // read it.
        mCategory = cate;
    }

    /**
     * Builds a key from the lowercased name and each stamp path, for example category "Fun" with
     * a.png and b.png gives "fun;a.png;b.png;"; with no stamps it is just "fun;".
     */
    private String getUniqueStr(StampCategory cate) {
        ArrayList<Stamp> listStamp = cate.getStamps();
        StringBuffer buffer = new StringBuffer();
        buffer.append(cate.getName().toLowerCase()).append(";");
        if (listStamp != null && listStamp.size() > 0) {
            for (Stamp oneStamp : listStamp) {
                buffer.append(oneStamp.getPath()).append(";");
            }
        }
        return buffer.toString();
    }

    private void updateServerStamps(boolean loading,
                                    StampCategory cate) {
        // Refreshes in the background only when the category reports it needs an update and
        // showStampList did not already start a download.
        if (cate.isNeedUpdate(mContext, cate.getResId()) && !loading) {
            if (CommonUtil.isNetworkAvailable(mContext)) {
                final StampCategory category = cate;
                // Runs on its own named thread with a null listener, so the grid on screen is not
                // rebuilt from this fetch; being offline skips it silently.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        StampResManager.getInstance().getCateStampsUrl(
                                mContext,
                                category,
                                null);
                    }
                }, "updateServerStampsThread").start();
            }
        }
    }

    private void hideStampList() {
        mPanelStampList.setVisibility(View.GONE);
        // Resetting position and root here is what makes late download callbacks and repeat clicks
        // behave as a fresh open.
        mCurrentCategoryPosition = -1;
        // The adapter highlight is cleared only once some category has been shown.
        if (mCategory != null) {
            mCateAdapter.setSelect(mCurrentCategoryPosition);
        }
        mCurrentCateRoot = "";
    }

    @Override
    public void onItemClick(View v, int position) {
        // Each grid cell carries its Stamp in the view tag; a missing tag or a null bitmap ignores
        // the click.
        Stamp stampInfo = (Stamp) v.getTag();
        if (stampInfo == null) {
            return;
        }

        Bitmap stamp = stampInfo.createStamp();
        if (stamp == null) {
            return;
        }

        // Stamp controls are hidden before the add and shown again only if the engine accepts the
        // new stamp.
        engine.showStampCtrl(false);
        // A false result means the stamp limit is reached: a toast is shown, the grid closes and
        // nothing is recorded.
        if (engine.addStamp(stamp)) {
            engine.showStampCtrl(true);
            mDispView.invalidate();
            compareButton.setBackgroundResource(R.drawable.resume_btn_select);
            compareButton.setEnabled(true);
        } else {
            ToastUtil.showShortToast(mContext, R.string.edt_tst_stamp_exceed_limit);
            hideStampList();
            return;
        }
        hideStampList();

        if (mCategory != null) {
            unCheckStampCategory();
            // The Stamp's string form is stored on the engine as the sticker name sent with the
            // use event.
            engine.mSaveStickerName = String.valueOf(stampInfo);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Stickers", engine.mSaveStickerName);
            OnEvent_2_18.onEvent(getContext(), "edit_sticker_use", map);

            // For example category "Cute" and grid position 4 gives "Cute/4" on Android, which
            // confirmEdit later splits back on the same separator.
            String str = mCategory.getName() + java.io.File.separator + position;
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("_ice_", fromActivity);
            map2.put("StickerName", str);
            OnEvent_2_20_A.onEventWithArgs(getContext(), "edit_sticker_detail_click", map2);
            // Added only when a category is known, so names are recorded only for stamps added
            // after a category was opened.
            mStampList.add(str);
            Log.d("tp_onevent", "onItemClick " + str);
        }
    }

    private void unCheckStampCategory() {

    }

    @Override
    public void onResume() {
        NewUtil.useFeature(getContext(), "sFUstampKe");
        super.onResume();
    }

    public View getViewByStickerType(String type) {
        // A null type throws here because it is lowercased before the lookup.
        return stickerViews.get(type.toLowerCase());
    }

    public boolean isStampReady() {
        boolean result = true;
        return result;
    }


    @Override
    protected void confirmEdit() {
        // Count up to two purchasable stamp packages in use; ask to unlock them before saving
        int purchasedStampCount = 0;
        purchasedStampNames.clear();
        // The limit is checked at the top, so ["Pro/1", "Pro/2", "Free/0"] with Pro purchasable
        // counts two and stops before "Free/0"; the same package used twice counts twice.
        for (String stamp : mStampList) {
            if (purchasedStampCount >= 2) {
                break;
            }
            String[] names = stamp.split(File.separator);
            if (names != null && names.length > 0) {
                // Logs one save event for each part of the name, that is the category and then the
                // position.
                for (String name : names) {
                    Map<String, String> map = new HashMap<>();
                    map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_STICKER));
                    map.put("sticker", name);
                    OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_save", map);
                }
                // names[0] is the category part of "category/position", lowercased to match the
                // purchase list.
                if (names[0] != null && !TextUtils.isEmpty(names[0])) {
                    String validName = names[0].toLowerCase();
                    if (ResourceOrder.containsInPurchaseList(7, validName)) {
                        purchasedStampNames.add(validName);
                        purchasedStampCount++;
                    }
                }
            }
        }
        // The unlock dialog appears only when a purchasable package is in use, the user is not
        // VIP, and both the adapter and listener exist; otherwise the edit is saved at once.
        if (purchasedStampCount > 0 && !com.evvemex.facecam.AppConfig.getInstance().isVipAds() && mCateAdapter != null && mOnEditorStampListener != null) {
            // isLastResource is true when the count reached two; onSave runs only on a positive
            // result, so declining saves nothing.
            mOnEditorStampListener.showPurchaseUnlockDialog(purchasedStampCount == 2, new OnBoolResultListener() {
                @Override
                public void onResultAttached(boolean isOk) {
                    if (isOk) {
                        onSave();
                    }
                }
            });
        } else {
            onSave();
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> list;
        if (purchasedStampNames.size() > 0) {
            list = new ArrayList<>();
            for (String stampName : purchasedStampNames) {
                list.add(new ResourceInfo(7, stampName));
            }
        } else {
            list = super.getUsedPurchaseResourceInfoList();
        }
        return list;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    @Override
    public void onClick(View view) {
        // Only the store button is handled; it logs a click and routes to "shop" filtered to the
        // sticker category.
        if (view.getId() == R.id.ll_store) {
            OnEvent_2_60.onEventWithoutArgs(mContext, "edit_sticker_shop_click");
            Router.getInstance().build("shop").putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_STICKER).exec(mContext);
        }
    }


    /**
     * Delivered only while registered, that is after startEnterAnimation or onFaceBeautyStart and
     * until startLeaveAnimation; events for other categories are ignored.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(final ResourceInfo resourceInfo) {
        if (resourceInfo != null && resourceInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER && mCateAdapter != null) {
            if (CommonUtil.DEBUG) {
                Log.e("StampShop", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
            }
            switch (resourceInfo.getAction()) {
                case ResourceInfo.ACTION_RESOURCE_NOTIFY:
                    if (CommonUtil.DEBUG) {
                        Log.e("StampShop", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                    }
                    // NOTIFY reloads the category list after the shop changes its packages.
                    updateStampCategory();
                    break;
                case ResourceInfo.ACTION_RESOURCE_USE:
                    if (CommonUtil.DEBUG) {
                        Log.e("StampShop", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                    }
                    // USE finds the category by its local path and opens it unless it is already
                    // the open one, then scrolls the strip to it.
                    final int position = mCateAdapter.getIndexByPath(ResourceUtil.getResourceLocalPath(resourceInfo));
                    if (mCurrentCategoryPosition != position) {
                        onCategoryItemClick(position, mCateAdapter.getItem(position));
                        if (mRecyclerViewStampCategory != null) {
                            mRecyclerViewStampCategory.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerViewStampCategory.smoothScrollToPosition(position);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> listShopResourcePackageV2, int packageCategoryId) {
        // A null or empty package list, or a missing adapter, leaves the strip as it is.
        if (listShopResourcePackageV2 == null || listShopResourcePackageV2.isEmpty() || mCateAdapter == null) {
            return;
        }

        // Only stamp packages are handled here; other categories share this callback.
        if (packageCategoryId != ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            return;
        }

        List<StampCategory> list = new LinkedList<>();
        for (ShopResourcePackageV2 shopResourcePackageV2 : listShopResourcePackageV2) {
            // Each package becomes a network category built from its local path, ids and URLs, and
            // starts as not downloaded in mStampsMap.
            StampCategory stampCategory = new StampCategory(mContext, ResourceUtil.getResourceLocalPath(shopResourcePackageV2));
            stampCategory.setShopResourcePackageV2(shopResourcePackageV2.getResourceInfo());
            stampCategory.setResId(shopResourcePackageV2.getId());
            stampCategory.setThumbNetUrl(shopResourcePackageV2.getImgurl());
            stampCategory.setPackageNetUrl(shopResourcePackageV2.getPackageurl());
            stampCategory.setName(shopResourcePackageV2.getEventname());
            stampCategory.setYunStamp(true);
            mStampsMap.put(shopResourcePackageV2.getId(), false);
            list.add(stampCategory);
        }
        // Clears the factory's cached categories after the network ones are handed to the adapter.
        StampCategoryFactory.reset();
        mCateAdapter.setNetCates(list, mStampsMap);
        // An open selection is shifted by the number of network categories added, for example
        // position 2 with 3 packages becomes 5.
        if (mCurrentCategoryPosition != -1) {
            mCurrentCategoryPosition += list.size();
            if (mCateAdapter != null) {
                mCateAdapter.setSelect(mCurrentCategoryPosition);
            }
        }
        // notify data set change and scroll to current position
        post(new Runnable() {
            @Override
            public void run() {
                mCateAdapter.notifyDataSetChanged();
                if (mRecyclerViewStampCategory != null && mCurrentCategoryPosition != -1 && mCurrentCategoryPosition < mCateAdapter.getItemCount()) {
                    mRecyclerViewStampCategory.smoothScrollToPosition(mCurrentCategoryPosition);
                }
            }
        });
    }

    /**
     * Host callbacks for unlocking resources; confirmEdit uses showPurchaseUnlockDialog and waits
     * for its boolean result before saving.
     */
    public interface OnEditorStampListener {
        void unLockResource(ResourceInfo resourceInfo, OnBoolResultListener onBoolResultListener);

        void showPurchaseUnlockDialog(boolean isLastResource, final OnBoolResultListener onBoolResultListener);
    }

    @Override
    public void startEnterAnimation() {
        super.startEnterAnimation();
        // Starts receiving shop events when the panel enters; startLeaveAnimation unregisters
        // them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void startLeaveAnimation(Animation.AnimationListener l) {
        super.startLeaveAnimation(l);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFaceBeautyStart() {
        // Also subscribes to shop events and shows the bottom bar when face beauty starts.
        EventBus.getDefault().register(this);
        bottomPanel.setVisibility(View.VISIBLE);
    }
}
