/*
 * Runs the pre-editor screen, where a photo is shown with filter, beauty-level and watermark
 * controls and can be saved or shared. The constructor picks the starting filter and beauty level.
 * initPreEditorViewControl then builds the top and bottom bars, applies the filter through
 * setFilter and wires the watermark list to the image's layout callback. One click listener routes
 * every button, and saves go through PreEditorActivity.savePicture. When the done, takePic or
 * from-other-app share flows are saving, isSaving (cleared under mSyncSaveObject) makes the
 * listener drop clicks until the save callback clears it. lowDpiUi restyles the bars on the UI
 * thread depending on where the image rect falls on screen.
 */
package com.evvemex.facecam.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cam001.filter.BlingEffect;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.camera.RotateImageView;
import com.evvemex.facecam.viewmode.CaptureBaseViewMode;
import com.evvemex.facecam.widget.ResourcePurchaseUtil;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterView;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.onevent.OnEvent_2_21;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.share.ShareActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkRecyclerAdapter;
import com.cydelor.watermark.WatermarkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class PreEditorViewNewMode extends CaptureBaseViewMode {
    private ImageView mBackBtn;
    private ImageView mShareBtn;
    private ImageView mSaveBtn;
    private RelativeLayout mBottomBtnLayout;
    /**
     * When true, share and save are hidden, takePicView becomes a done button that saves and
     * reports the result, the bottom bar is not replaced and ads are hidden.
     */
    private boolean isStartFromOtherApp = false;
	 
    private boolean isSaving = false;
    
    /**
     * lowDpiUi swaps in the white close icon for an image whose top is at or above 0 only when
     * this equals exactly 0.75.
     */
    private float mAspect = 0.75f;

    /**
     * Watermark currently shown; the list selection replaces it and the image layout callback
     * re-places the watermark view from it.
     */
    private Watermark watermark;
    /**
     * isFromCameraToPre, mAspect, mCameraConfig and isStartFromOtherApp are all assigned before
     * initPreEditorViewControl runs, because it and the callbacks it registers read them.
     */
    public PreEditorViewNewMode(PreEditorActivity context, FilterView filterView, String defaultFilterPath, float defaultLevel, boolean isStartFromOtherApp, boolean isFromCameraToPre, float aspect) {
        super(context, filterView, 2);
        this.isFromCameraToPre = isFromCameraToPre;
        this.mAspect = aspect;
        mCameraConfig = CameraConfig.getInstance(context.getApplicationContext());
        // Picks the first filter whose path equals defaultFilterPath. If none matches,
        // appConfig.mFilterIndex and the stored last filter index stay as they were, and setFilter
        // later uses that stored index.
        for (int i = 0; i < mFilterRecyclerAdapter.getFilterCount(); i++) {
            if (mFilterRecyclerAdapter.getFilter(i).getPath().equals(defaultFilterPath)) {
                appConfig.mFilterIndex = i;
                mCameraConfig.setLastFilterIndex(i);
                break;
            }
        }
        // beauty level goes in steps of 0.25
        beautyLevel = (int) (defaultLevel / 0.25f);

        this.isStartFromOtherApp = isStartFromOtherApp;

        initPreEditorViewControl();
    }

    private void initPreEditorViewControl() {
        // Inflates the top bar first, because the share, save and back lookups below search
        // topButtonLayout.
        View.inflate(activity, R.layout.view_mode_normal_top, topButtonLayout);

        // setElevation exists only from API 21, so older devices keep a flat top bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            topCameraLayout.setElevation(DensityUtil.dip2px(activity,4));
        }

        mShareBtn = (ImageView) topButtonLayout.findViewById(R.id.share_image);
        mShareBtn.setOnClickListener(listener);

        mSaveBtn = (ImageView) topButtonLayout.findViewById(R.id.iv_save_img);
        mSaveBtn.setOnClickListener(listener);
        
        if(isStartFromOtherApp){
            mShareBtn.setVisibility(View.INVISIBLE);
            mSaveBtn.setVisibility(View.INVISIBLE);
        }

        mBackBtn = (ImageView) topButtonLayout.findViewById(R.id.back_image);
        mBackBtn.setOnClickListener(listener);
        
        // In the normal flow saving starts from the bottom camera button, so takePicView is hidden
        // but still gets the listener.
        if(!isStartFromOtherApp){
            takePicView.setVisibility(View.GONE);
        }else{
            takePicView.setImageResource(R.drawable.pre_editor_done_selector);
        }
        takePicView.setOnClickListener(listener);

	    // Only the normal flow swaps in the pre-editor bottom buttons; otherwise mBottomBtnLayout
	    // stays null, which lowDpiUi checks, and the beauty and filter buttons used below are not
	    // assigned here.
	    if(!isStartFromOtherApp){
		    mBottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_rl);
		    // Clearing first makes the ids looked up next resolve to the freshly inflated
		    // pre-editor buttons and not to views the layout held before.
		    mBottomBtnLayout.removeAllViews();

		    View.inflate(activity, R.layout.view_mode_pre_editor_bottom_btn, mBottomBtnLayout);

		    mBeautifyLevelBtn = (RotateImageView) mBottomBtnLayout.findViewById(R.id.ctpercent);
		    mBeautifyLevelBtn.setOnClickListener(listener);
		    mFilterBtn = (RotateImageView) mBottomBtnLayout.findViewById(R.id.ctfilter);
		    mBottomBtnLayout.findViewById(R.id.ctfilter).setOnClickListener(listener);
		    mBottomBtnLayout.findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(listener);
		    if (mIsBottomTabWhite){
			    mBottomBtnLayout.setBackgroundColor(Color.WHITE);
		    }
	    }
        // The bar button shows the current level, every level button is reset to its normal icon,
        // then only the current level's button gets its pressed icon.
        mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[beautyLevel]);
        mBeautifyLevelBtn.setSelected(false);
        for (int i = 0; i < beautyLevelNormalIcons.length; i++) {
            beautyLevelButtons[i].setImageResource(beautyLevelNormalIcons[i]);
        }
        beautyLevelButtons[beautyLevel].setImageResource(beautyLevelPressedIcons[beautyLevel]);

        // Set before the first filter is applied.
        BlingEffect.SAVE_MASK = true;
        // Uses the stored last index, which the constructor updated when defaultFilterPath
        // matched; isFirst is still true here, so this call shows no filter-name text.
        setFilter(mCameraConfig.getLastFilterIndex(), 1);
        initWatermarkList();
        loadGiftBox(false);

        if(isStartFromOtherApp){
            hideAdViews();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Unlocks ClickUtil on every resume so taps gated by it are accepted again.
        ClickUtil.setLock(false);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Ignored when ClickUtil refuses the click. From another app it saves and reports success
     * through onSaveFinished; otherwise it closes the panels, shows the pressed share icon and
     * saves before opening the share screen.
     */
    private  void takePicture(){
        if(ClickUtil.isClickable()){
            if(isStartFromOtherApp){
                isSaving = true;
                ((PreEditorActivity)activity).savePicture(new PreEditorActivity.saveDoneCallback() {
                    @Override
                    public void saveDone(String path, Uri imageUri) {
                        // Failure only when both path and uri are null; either one being set
                        // counts as success.
                        if(path == null && imageUri == null){
                            onSaveFinished(false);
                        }else {
                            onSaveFinished(true);
                        }
                    }
                });
            }else {
                hideMenus();
                takePicView.setImageResource(R.drawable.share_pressed);
                ShowSharePopup();
            }
        }
    }

    @Override
    public void hideMenus() {
        // 0 is the same value the beauty and filter toggles pass to close their panels.
        showAboveBottomView(0);
    }


    /**
     * Saves first, then opens ShareActivity with the uri as data and the path as an extra, adds
     * the gallery flag when mFromActivity is 2, and restores the normal share icon. This path does
     * not touch isSaving and does not check for a null path or uri.
     */
    private void ShowSharePopup() {
        ((PreEditorActivity)activity).savePicture(new PreEditorActivity.saveDoneCallback() {
            @Override
            public void saveDone(String path, Uri imageUri) {
                Intent it = new Intent(activity, ShareActivity.class);
                it.setData(imageUri);
                it.putExtra("shareImagePath", path);
                if (((PreEditorActivity)activity).mFromActivity == 2) {
                    it.putExtra("shareActivityCallFromGallery", 2);
                }
                activity.startActivityForResult(it, 0);
                takePicView.setImageResource(R.drawable.share_normal);
            }
        });
    }

    /**
     * If the activity has no watermark, neither the layout callback nor the list listeners are
     * installed, so the watermark view is never positioned.
     */
    protected void initWatermarkList() {
        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);

	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
		    watermarkListView.setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	    }

        Watermark watermark = ((PreEditorActivity)activity).getWaterMark();
        this.watermark = watermark;
        if (watermark != null) {
            filterView.setOnImageLayoutDoneListener(new FilterView.OnImageLayoutDoneListener() {
                @Override
                public void onImageLayoutDone(RectF dstRect) {
                    // Index 0 makes the watermark view fully transparent and any other index fully
                    // opaque; the same index is looked up in a freshly created watermark list, so
                    // it must lie within that list.
                    int curIdex = appConfig.getWaterMarkIndex();
                    if (curIdex == 0) {
                        watermarkView.setAlpha(0);
                    } else {
                        watermarkView.setAlpha(255);
                    }
                    int resId = WatermarkFactory.createWatermarkList().get(curIdex).mImageResId;
                    // Coming from the camera, the view keeps whatever image it already has.
                    if (!isFromCameraToPre) {
                        watermarkView.setImageResource(resId);

                    }
                    // imgRect is the drawn image area; layoutRect has the image's width but spans
                    // filterView from top to bottom. refreshWatermarkImageLayout reads both, so
                    // they are set here before it runs.
                    imgRect = new Rect((int) dstRect.left, (int) dstRect.top, (int) dstRect.right, (int) dstRect.bottom);
                    layoutRect = new Rect((int) dstRect.left, filterView.getTop(), (int) dstRect.right, filterView.getBottom());
                    // The first layout callback after a pause skips re-placing the watermark and
                    // consumes the flag; the next callback places it.
                    if (!((PreEditorActivity) activity).mIsPaused) {
                        refreshWatermarkImageLayout(PreEditorViewNewMode.this.watermark);
                    } else {
                        ((PreEditorActivity) activity).mIsPaused = false;
                    }
                    isWatermarkLoaded = true;
                }
            });
            watermarkListView.setCurrentIndex(appConfig.getWaterMarkIndex());
            watermarkListView.setDownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the list also closes any panel above the bottom bar.
                    watermarkListView.setVisibility(View.GONE);
                    watermarkListView.startAnimation(pushOutAnim);
                    showAboveBottomView(0);
                }
            });
            watermarkListView.setOnWaterSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {
                @Override
                public void onWatermarkSelected(Watermark watermark, int selectedPos) {
                    position = selectedPos;
                    PreEditorViewNewMode.this.watermark = watermark;
                    refreshWatermarkImageLayout(watermark);
                    // The index comes from indexOf on a new list, so it depends on Watermark
                    // equality and is -1 when there is no match. Any exception from storing or
                    // applying it is swallowed after the view has already moved.
                    try {
                        appConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(watermark));
                        filterView.changeWatermark(WatermarkFactory.createWatermarkList().indexOf(watermark));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Writes margins and size into the view's existing params, so watermarkView must sit in a
     * RelativeLayout or the casts throw ClassCastException.
     */
    private void refreshWatermarkImageLayout(Watermark watermark) {
        Rect watermarkRect = WatermarkUtil.getFilterWatermarkPosition(activity.getResources(), watermark, imgRect, layoutRect);
        ((RelativeLayout.LayoutParams) watermarkView.getLayoutParams()).leftMargin = watermarkRect.left;
        ((RelativeLayout.LayoutParams) watermarkView.getLayoutParams()).topMargin = watermarkRect.top;
        ((RelativeLayout.LayoutParams) watermarkView.getLayoutParams()).width = watermarkRect.width();
        ((RelativeLayout.LayoutParams) watermarkView.getLayoutParams()).height = watermarkRect.height();
    }

    /**
     * Each case may set umengKey, which is sent to StatApi once after the switch; the other events
     * are sent inside their cases.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a save started by the done flow, takePic, or share from another app is
            // running, every click handled here is dropped. The save's callback clears the flag.
            synchronized (mSyncSaveObject) {
                if (isSaving) {
                    return;
                }
            }
            Log.d("PreEditor", "onClick");
            String umengKey = null;
            Map<String,String> map = new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.back_image:
                    // IllegalStateException from onBackPressed is caught and printed, so the
                    // cancel events below are still sent.
                    mBackBtn.setImageResource(R.drawable.close_pressed);
                    try {
                        activity.onBackPressed();
                    } catch(IllegalStateException e){
                        e.printStackTrace();
                    }
                    umengKey = "preview_click_back";
                    OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","option","cancel");
                    break;
                case R.id.iv_save_img:
                    // Only saves when ClickUtil.isSave allows it, and does not set isSaving. The
                    // stat key is recorded even when the save is refused.
                    if(ClickUtil.isSave()){
                        ((PreEditorActivity) activity).savePicture(new PreEditorActivity.saveDoneCallback() {
                            @Override
                            public void saveDone(String path, Uri imageUri) {
                                if(path == null && imageUri == null){
                                    onSaveFinished(false);
                                }else {
                                    onSaveFinished(true);
                                }
                            }
                        });
                    }
                    umengKey = "preview_click_save";
                    appConfig.getWaterMarkIndex();
                    break;

                case R.id.takePic:
                    mShareBtn.setImageResource(R.drawable.done_pressed_top);
                    // The flag is set without taking the lock; the callback clears it under the
                    // lock and shows the toast whatever path and uri it receives.
                    isSaving = true;
                    ((PreEditorActivity)activity).savePicture(new PreEditorActivity.saveDoneCallback() {
                        @Override
                        public void saveDone(String path, Uri imageUri) {
                            synchronized (mSyncSaveObject) {
                                isSaving = false;
                            }
                            ((PreEditorActivity)activity).showSaveToast();
                        }
                    });
                    umengKey = "preview_click_save";
                    break;

                case R.id.share_image:
                    // Same save-and-report path as the done button; this branch leaves umengKey
                    // null, so StatApi gets no event for it.
                    if(isStartFromOtherApp){
                        isSaving = true;
                        ((PreEditorActivity)activity).savePicture(new PreEditorActivity.saveDoneCallback() {
                            @Override
                            public void saveDone(String path, Uri imageUri) {
                                if(path == null && imageUri == null){
                                    onSaveFinished(false);
                                }else {
                                    onSaveFinished(true);
                                }
                            }
                        });
                    }else{
                        takePicView.setImageResource(R.drawable.share_pressed);
                        ShowSharePopup();
                        umengKey = "preview_click_share";
                    }
                    break;
                case R.id.iv_pre_editor_bottom_camery:
                    // The resource event is sent before the lock check, so it fires whether or not
                    // the picture is then taken.
                    Filter filterBtn = filterView.getFilter();
                    map = new HashMap<String, String>();
                    map.put("category",OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_FILTER));
                    map.put("filter",filterBtn.getEnglishName());
                    OnEventKeys.onEventWithArgs(activity.getApplicationContext(), "editpage_resource_save", map);

                    // 4 is the filter resource category
                    boolean filterLock = filterBtn != null ? ResourceOrder.containsInPurchaseList(4, filterBtn.getPath()) : false;
                    // A true result from the purchase list is treated as locked. An unlocked
                    // filter or a VIP user saves at once; otherwise the unlock dialog runs and
                    // takePicture is called only on a true result.
                    if (!filterLock || AppConfig.getInstance().isVipAds()) {
                        takePicture();
                    } else {
                        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
                        list.add(new ResourceInfo(4, filterBtn.getEnglishName()));
                        ResourcePurchaseUtil resourcePurchaseUtil = new ResourcePurchaseUtil();
                        resourcePurchaseUtil.showPurchaseUnlockDialog(list, false, activity, new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean b) {
                                if (b) {
                                    takePicture();
                                }
                            }
                        });
                    }

                    // These events fire whatever the lock or dialog outcome.
                    OnEvent_2_21.onEventWithoutArgs(activity, "preedit_saveShare_click");
                    OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","option","save");
                    OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","savebeauty","" + beautyLevel);
                    if (mCurrFilter != null) {
                        OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","savefilter",mCurrFilter.getName());
                    }
                    break;
                case R.id.ctpercent:
                    // Toggles the beauty panel. Opening it appends the level number to the hint
                    // text (level 2 appends "2"), shows panel 1 and selects the button.
                    if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                        showAboveBottomView(0);
                    }
                    else {
                        showProgressText(activity.getResources().getString(R.string.simple_level_hint) + beautyLevel, 20);
                        showAboveBottomView(1);
                        mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[beautyLevel]);
                        mBeautifyLevelBtn.setSelected(true);
                    }
                    OnEvent_2_18.onEventId(appConfig.appContext, "preedit_click_beautify");
                    OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","option","beauty");
                    break;
                case R.id.ctfilter:
                    // Toggles the filter list. The first time the "new" tag is visible, opening
                    // the list hides the tag, records the feature as used and scrolls to the last
                    // position.
                    if (mFilterListLayout.getVisibility() == View.VISIBLE) {
                        showAboveBottomView(0);
                        mFilterBtn.setSelected(false);
                    }
                    else {
                        showAboveBottomView(SHOW_FILTER_LIST);
                        mFilterBtn.setSelected(true);
                        View view = rootView.findViewById(R.id.tag_new_btn_filter);
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                            appConfig.useFeature("filter_new");
                            filterListScrollToLastPosition();
                        }
                    }
                    OnEvent_2_18.onEventId(appConfig.appContext, "preedit_click_filter");
                    OnEvent_2_70.onEventWithArgs(activity,"preeditpage_option_click","option","filter");
                    break;
            }

            // The bottom camera, beauty, filter and from-other-app share branches leave this null
            // and report only through the OnEvent classes.
            if (umengKey != null) {
            	StatApi.onEvent(appConfig.appContext, umengKey);
            }
        }
    };

    /**
     * Makes the first setFilter call, the one made during setup, skip the filter-name text; every
     * later call shows it.
     */
    private boolean isFirst = true;

    /**
     * delta is used as an absolute index, not an offset. It updates the current filter, the stored
     * index, the activity's filter, the strength and the adapter selection, scrolls to it and
     * returns the stored index, which equals delta.
     */
    @Override
    public int setFilter(int delta, int mode) {
        Filter f = mFilterRecyclerAdapter.getFilter(delta);
        mCurrFilter = f;
        appConfig.mFilterIndex = delta;
        ((PreEditorActivity) activity).setFilter(f);
        filterView.setStrength(f.getPercent());
        mFilterRecyclerAdapter.setCurrentFilter(delta);
        if (!isFirst){
            showProgressText(mFilterRecyclerAdapter.getFilter(delta).getName(), 30);
        }else{
            isFirst = false;
        }

        scrollFilterToCurrent();
        return appConfig.mFilterIndex;
    }

    public void lowDpiUi(final RectF mRectF){

        // Runs on the UI thread because every step changes views.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // the image covers the whole screen below the top bar
                boolean isLowMode = mRectF.top <= DensityUtil.dip2px(activity,46 ) && mRectF.bottom >= appConfig.mScreenH;
                // Filter item text color is set from the mode, then the adapter is refreshed so
                // existing items redraw with it.
                CameraConfig.getInstance(activity).setFilterItemTextColor(!isLowMode);
                mFilterRecyclerAdapter.notifyDataSetChanged();

                if (!isLowMode){
                    // A gap above the image gets a white top bar. When the image is not wider than
                    // tall, the bar's height becomes the image top, so a rect with top 120 px
                    // gives a 120 px bar.
                    if (mRectF.top > 0){
                        topCameraLayout.setBackgroundColor(Color.WHITE);
                        if (mRectF.width() <= mRectF.height()){
                            topCameraLayout.getLayoutParams().height = (int) mRectF.top;
                        }
                    }else {
                        if (mAspect == 0.75f) {
                            mBackBtn.setImageResource(R.drawable.close_btn_white_selector);
                        }
                    }

                    // Recorded for initPreEditorViewControl, which whitens the bottom bar when
                    // this is true.
                    mIsBottomTabWhite = mRectF.bottom > 0;
                    if (mRectF.bottom > 0 && mBottomBtnLayout != null){
                        mBottomBtnLayout.setBackgroundColor(Color.WHITE);
                    }
                }else{
                    // Full-screen images get fixed dp heights for the panels and HD icons.
                    // Reassigning beautyLevelBtnIcons makes later level updates use the HD set,
                    // and the panels turn transparent so the image shows through.
                    watermarkListView.getLayoutParams().height = UIUtils.dp2px(activity,130);
                    if (mBottomBtnLayout != null){
                        mBottomBtnLayout.getLayoutParams().height = UIUtils.dp2px(activity,190);
                    }
                    mFilterListLayout.getLayoutParams().height = UIUtils.dp2px(activity,105);
                    beautyLevelLayout.getLayoutParams().height = UIUtils.dp2px(activity,95);
                    mBackBtn.setImageResource(R.drawable.close_btn_white_selector);
                    mFilterBtn.setImageResource(R.drawable.camera_filter_btn_hd_selector);

                    beautyLevelBtnIcons = beautyLevelHdIcons;
                    mBeautifyLevelBtn.setImageResource(beautyLevelBtnIcons[beautyLevel]);
                    beautyLevelLayout.setBackgroundColor(Color.TRANSPARENT);
                    mFilterListLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }
    
    /**
     * When true, the layout callback leaves the watermark view's image unchanged.
     */
    private boolean isFromCameraToPre;
    private CameraConfig mCameraConfig;
    private Rect imgRect,layoutRect;
    private int isDailyOn;
    private int position;

    private boolean isWatermarkLoaded = false;
    private boolean mIsBottomTabWhite = false;
	private ImageView mDailyStar;

    /**
     * Lock for clearing isSaving and for the listener's check of it; onSaveFinished posts its UI
     * work to the UI thread rather than assuming the save callback runs there.
     */
    private Object mSyncSaveObject = new Object();

    /** A save started from this screen is over: taps work again and the user sees how it went. */
    private void onSaveFinished(final boolean success) {
        synchronized (mSyncSaveObject) {
            isSaving = false;
        }
        // showSaveTips touches views, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSaveTips(success);
            }
        });
    }
}
