/*
 * Builds the preview page for one shop resource package and drives its bottom button between a
 * download state and a use state. The constructor stores the package, inflates the views, creates
 * a ShopResourceManager and checks the package's status, and that order matters because
 * initControl reads the title and checkResourceStatus needs the manager. A tap on the button
 * either passes the package to the activity's jump listener or starts a download through
 * startDownload. startDownload may open the static ad dialog shared by all view modes and hands
 * listeners to the resource manager. Success records the resource order, logs an event and posts a
 * ResourceInfo on the default EventBus; failure or cancel puts the button back in the download
 * state.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.melmemex.ads.IAdCondition;
import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_51;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.fresbo.thumb.DiskLruCache;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 封装了 ShopResoucre Preview页面的一些基本操作
 * */
public abstract class PreviewBaseViewMode extends BaseViewMode implements IAdCondition, ShopResourceJumpListener {
    private static final String TAG = "PreviewBaseViewMode";

    private static final String DISK_CACHE_SUBDIR = "shop_preview_model";

    protected RelativeLayout mainLayout;
    protected RelativeLayout bottomLayout;
    protected TextView describeText;

    protected PreviewBottomProgressView progressView;
    protected ImageView backButton;
    protected TextView titleText;

    protected Dialog loadingDialog = null;

    protected Downloader downloader = new Downloader();

    /**
     * Decides what a tap on the bottom button does: true forwards to onUseResource, false starts a
     * download. It is set from the manager's status on open and after a successful download, and
     * cleared on failure or cancel.
     */
    public boolean mBooleanResourceDownloaded = false;

    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MiB budget for the preview cache folder.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
    protected DiskLruCache diskCache;

    protected ImageView useImage;
    protected LinearLayout useLayout = null;

    protected ShopResourcePackageV2 resourcePackage = null;

    /**
     * Non-null only when the hosting activity implements ShopResourceJumpListener; otherwise
     * onUseResource does nothing.
     */
    protected ShopResourceJumpListener jumpListener = null;

    protected ShopResourceManager resourceManager = null;


    public PreviewBaseViewMode(Activity activity, ShopResourcePackageV2 model){
        super(activity);

        if(activity instanceof ShopResourceJumpListener)
            jumpListener = (ShopResourceJumpListener) activity;
        diskCache = DiskLruCache.openCache(activity, DiskLruCache.getDiskCacheDir(activity, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);
        // Must be set before initControl, which reads the package title.
        resourcePackage = model;

        initControl();
        // Created after initControl but before checkResourceStatus, which is its first user.
        resourceManager = new ShopResourceManager(activity.getApplicationContext());
        checkResourceStatus();
    }

    protected void checkResourceStatus() {
        // Any status other than the two cases below leaves the button as initControl set it, with
        // useClickListener attached.
        int resState = resourceManager.getShopResourceStatus(activity, resourcePackage);
        switch (resState) {
            // STATUS_DOWNLOADING starts the download at once, but not as STATUS_UNDOWNLOAD, so no
            // ad dialog comes up on opening.
            case ShopResourceManager.STATUS_DOWNLOADING: { // 没有下载
                startDownload(resState);
            }
            break;
            case ShopResourceManager.STATUS_DOWNLOADED: { // 已经下载解压
                // The flag comes from a second status query, and it drives both the button's look
                // and what a tap does.
                mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                exchangeBottomLayout(mBooleanResourceDownloaded);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void resume() {
        super.resume();

        // If ads are no longer allowed on return, for example after the user turned VIP, the
        // shared dialog has cancel-download turned off, is dismissed if showing and is cleared. A
        // later startDownload then shows the progress bar again.
        if(mDialogAds != null){
            if(!canLoadAd()) {
                mDialogAds.enableCancelDownload(false);
                if (mDialogAds.isShowing()) {
                    mDialogAds.dismiss();
                }
                mDialogAds = null;
            }
        }
    }

    private void initControl(){
        // Inflated with no parent, so the root view is only attached when a caller adds
        // getRootView() to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_preview_base, null);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_main);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_bottom);
        describeText = (TextView) rootView.findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) rootView.findViewById(R.id.progress_preview_bottom_downloading);

        backButton = (ImageView) rootView.findViewById(R.id.iv_preview_base_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_preview_base_title);
        useImage = (ImageView) rootView.findViewById(R.id.use_image);
        useLayout = (LinearLayout) rootView.findViewById(R.id.preview_use_ll);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The ripple background is only set on API 21 and above; older versions keep the layout's
        // background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            backButton.setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }

        titleText.setText(resourcePackage.getTitle());

        /** 使用 或 解锁按键 监听器*/
        useLayout.setOnClickListener(useClickListener);
    }

    /** 使用资源 */
    @Override
    public void onUseResource(ShopResourcePackageV2 model){
        if(jumpListener != null){
            jumpListener.onUseResource(model);
        }
    }

    /**
     * 触发资源下载的动作
     *
     * @param resState 为 0 时(用户点击下载)才允许弹出 Ad 的 Dialog
     */
    protected void startDownload(int resState) {
        // While a download runs, the button is made transparent and given an empty listener, so
        // taps cannot start a second download; exchangeBottomLayout restores useClickListener.
        describeText.setText(R.string.preview_bottom_downloading);
        useLayout.setBackgroundColor(Color.alpha(0));
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        progressView.reset();
        // Ads must be allowed for this user and the ad slot must not be switched off; this flag
        // goes to the download call even when no dialog opens.
        boolean canShowAD = this.canLoadAd() && !RetrofitAdConfigs.getInstance().isAdOff(230);
        // A dialog only opens for a download the user started and only if no shared dialog is
        // showing; a dialog still showing from another view mode blocks a new one.
        if(this.canLoadAd() && resState == ShopResourceManager.STATUS_UNDOWNLOAD) {
            boolean needShowAd = canShowAD;
            if (needShowAd && (mDialogAds == null || !mDialogAds.isShowing())) {
                //若用户希望通过观看Ad获取资源
                mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, this);
                mDialogAds.show();

                if (CommonUtil.DEBUG) Log.e("shopdebug", "PreviewBaseViewMode mDialogAds.show()");
            }
        }

        // The progress bar only shows when no dialog object exists. If mDialogAds is non-null,
        // even one left over and not showing, the bar stays hidden and that dialog's listener is
        // handed to the manager.
        final boolean needListeningProgress = (mDialogAds == null);
        progressView.setVisibility(needListeningProgress ? View.VISIBLE : View.GONE);
        resourceManager.downloadResourcePackage(resourcePackage, canShowAD, mDialogAds == null ? null : mDialogAds.getResourceDownloadListener(),
                new ResourceDownloadListener() {
                    @Override
                    public void onDownloadSucceed() {
                        // Re-reads the status from the manager rather than assuming success means
                        // downloaded.
                        mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                        // Filters are stored as their joined file paths; a collage uses its title
                        // and others use the event name.
                        if(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER){
                            // An empty string, meaning no filters were found, is not recorded.
                            String path = getFilterPaths(resourcePackage);
                            if (!TextUtils.isEmpty(path)){
                                ResourceOrder.add( resourcePackage.isResourceConsumption(), resourcePackage.getCategory(),path);
                            }
                        }else{
                            ResourceOrder.add( resourcePackage.isResourceConsumption(), resourcePackage.getCategory(), resourcePackage.getCategory() == 9 ? resourcePackage.getTitle() : resourcePackage.getEventname());

                        }
                        exchangeBottomLayout(mBooleanResourceDownloaded);

                        if (resourcePackage != null) {
                            trackResourceEvent(resourcePackage, "shop_material_download_success");

                            if(CommonUtil.DEBUG) Log.e("shopdebug", "previewbaseviewmode downloadResource onDownloadSucceed");
                            // Collage packages are named by their localized description and all
                            // others by event name; the notify action is posted to subscribers of
                            // the default EventBus.
                            ResourceInfo resourceInfo = resourcePackage.getResourceInfo()
                                    .setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY)
                                    .setResourceName(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? new LocalizedString(resourcePackage.getDescription()).getString() : resourcePackage.getEventname());
                            EventBus.getDefault().post(resourceInfo);
                        }
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        // Failure and cancel both put the button back into the download state.
                        resetDownloadedState();

                        // A failure whose message is exactly "Cancelled" shows no toast; any other
                        // message shows the download-failed toast.
                        if (!msg.equals("Cancelled")) {
                            ToastUtil.showShortToast(activity, R.string.download_fail);
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Visibility is applied again on each progress tick, and
                        // exchangeBottomLayout hides the bar once the download ends.
                        progressView.setVisibility(needListeningProgress ? View.VISIBLE : View.GONE);
                        progressView.updateProgress(progress);
                    }

                    @Override
                    public void onDownloadCanceled() {
                        resetDownloadedState();
                    }
                });
    }

    // 下载完后记录已下载的滤镜
    protected String getFilterPaths(ShopResourcePackageV2 resourceModel){
        // Joins every filter path with a trailing separator, e.g. filters at a and b give "a;b;";
        // no filters, or a null list, give "".
        FilterCategory fc = new FilterCategory(activity, ResourceUtil.getResourceLocalPath(resourceModel));
        ArrayList<Filter> filters = fc.getFilters();
        StringBuffer stringBuffer = new StringBuffer();
        if(filters != null && filters.size() > 0){
            for(Filter filter: filters){
                stringBuffer.append(filter.getPath());
                stringBuffer.append(";");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 主要用于UI的纠错
     */
    protected void resetDownloadedState(){
        // Download callbacks may arrive off the main thread, so the state change is posted to the
        // UI thread when needed; with no activity it is dropped.
        if(Util.isOnMainThread()) {
            PreviewBaseViewMode.this.mBooleanResourceDownloaded = false;
            exchangeBottomLayout(mBooleanResourceDownloaded);
        } else {
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreviewBaseViewMode.this.mBooleanResourceDownloaded = false;
                        exchangeBottomLayout(mBooleanResourceDownloaded);
                    }
                });
            }
        }
    }


    protected View.OnClickListener useClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            Map<String, String> params = new HashMap<>();
            String category = OnEvent_2_61.getCategoryStringById(resourcePackage.getCategory());
            String from = null;
            if(activity != null) {
                // A missing or empty "frompage" extra is logged as "shopnormal".
                from = activity.getIntent().getStringExtra("frompage");
            }
            params.put("category", category);
            // The package is logged under its category name; collages go by title and others by
            // event name.
            params.put(category, resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? resourcePackage.getTitle() : resourcePackage.getEventname());
            params.put("from", TextUtils.isEmpty(from) ? "shopnormal" : from);

            if (mBooleanResourceDownloaded) {
                OnEvent_2_61.onEventWithArgs(activity, "shop_detail_use_click", params);

                onUseResource(resourcePackage);
            }else {
                // Stickers send an extra event keyed by their id.
                if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    OnEvent_2_51.onEventWithArgs(activity,
                            "shop_sticker_detail_download",
                            "sticker_id",
                            resourcePackage.getId() + "");
                }
                OnEvent_2_61.onEventWithArgs(activity, "shop_detail_download_click", params);
                trackResourceEvent(resourcePackage, "shop_resource_download");

                // STATUS_UNDOWNLOAD marks a download the user started, the only case that may show
                // the ad dialog.
                startDownload(ShopResourceManager.STATUS_UNDOWNLOAD);
            }
        }
    };

    /**
     * 发送 shop 资源包相关的埋点信息
     *
     * @param eventName     埋点名称
     */
    protected void trackResourceEvent(ShopResourcePackageV2 model, String eventName) {
        // Each event carries the category name mapped to the id, the category itself and the
        // source. For example, filter 12 gives {"filter":"12","category":"filter","from":...}.
        // Unlisted categories are logged as "none", makeup is logged as "simple", and an id that
        // throws stays "none".
        if (model != null) {
            String category = "none";
            String id = "none";

            Map<String, String> resParams = new HashMap<>();
            try {
                id = String.valueOf(model.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (model.getCategory()) {
                case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                    category = "filter";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                    category = "sticker";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                    category = "collage";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                    category = "simple";
                    break;
                default:
                    break;
            }
            resParams.put(category, id);
            resParams.put("category", category);
            // "shop" if the intent carries the fromshoporrecommend extra at all, whatever its
            // value, otherwise "recommend".
            resParams.put("from", activity.getIntent().hasExtra("fromshoporrecommend")?"shop":"recommend");//onevent 来源
            OnEvent_2_42.onEventWithArgs(activity.getApplicationContext(), eventName, resParams);
        }
    }


    /**
     * True only for STATUS_DOWNLOADED; downloading or not downloaded both give false.
     */
    public boolean isReousrceDownloaded(ShopResourcePackageV2 model) {
        boolean isDownloaded = false;
        int resState = resourceManager.getShopResourceStatus(activity, model);
        switch (resState) {
            case ShopResourceManager.STATUS_DOWNLOADED: //已经下载完成
                isDownloaded = true;
                break;
            default:
                break;
        }

        return isDownloaded;
    }

    /**
     * 调整底部layout的效果 与底部文字的效果
     *
     * @param has_permission true: 代表拥有使用权,使用出现 [使用这个素材] 的按钮
     *                       false: 代表没有使用权,使用出现 [下载资源包] 的按钮
     */
    public void exchangeBottomLayout(boolean has_permission) {
        // Restores the click listener replaced in startDownload and hides the progress bar
        // whichever state is chosen.
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);
        useImage.setVisibility(has_permission ? View.VISIBLE : View.GONE);

        if (has_permission) {
            useLayout.setBackgroundResource(R.drawable.filter_delete_bk);
            describeText.setText(R.string.preview_bottom_use_it);
        } else {
            describeText.setText(R.string.preview_bottom_download);
            useLayout.setBackgroundResource(R.drawable.preview_unlock_bottom_selector);
        }
    }

    /**
     * Off the main thread the dialog is created later on the UI thread, so loadingDialog may still
     * be unset when this returns; a dismiss posted afterwards runs after it in the UI queue.
     */
    protected void showLoadingDialog(){
        if(Util.isOnMainThread()) {
            loadingDialog = NoticeDialog.showLoadingDlg(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = NoticeDialog.showLoadingDlg(activity);
                }
            });
        }
    }

    protected void dismissLoadingDialog(){
        if(Util.isOnMainThread()) {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 model) {
        return false;
    }

    @Override
    public boolean canLoadAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 model, OnBoolResultListener listener) {}
}
