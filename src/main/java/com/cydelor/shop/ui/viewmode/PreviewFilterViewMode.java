/*
 * Shows a live filter preview for a shop filter package on a model photo, with a row of tappable
 * filter thumbnails. The resource status decides where the filters come from. An assets-bundled
 * package is read directly. An undownloaded package is fetched as a temporary preview package. A
 * package being downloaded is fetched in full, and a downloaded package is read from local
 * storage. Each of these paths ends in initFilterLists, which builds a FilterCategory from the
 * path and, if it holds any filters, rebuilds the preview layout and thumbnails. The selected
 * thumbnail is tracked in mCurrentImage, and its overlay colour depends on whether the package is
 * downloaded.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterView;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;
import com.cydelor.shop.util.BitmapUtil;
import com.cydelor.shop.util.DensityUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PreviewFilterViewMode extends PreviewBaseViewMode {
    /**
     * Filters from the most recent successful load; a load whose category returns null filters
     * leaves this list as it was.
     */
    private List<Filter> mFilterList;
    private FilterCategory mFilterCategory;
    private FilterView mFilterView;
    private ImageView mCurrentImage;
    /**
     * True only when mFilterList is non-null and non-empty after the last initFilterLists call.
     */
    private boolean mIsFilterListEable;

    public PreviewFilterViewMode(Activity activity, ShopResourcePackageV2 resourcePackage) {
        super(activity, resourcePackage);
    }

    /**
     * Assets-bundled resources need no download. Otherwise STATUS_UNDOWNLOAD loads a temporary
     * package just for the preview, STATUS_DOWNLOADING downloads the full package, and
     * STATUS_DOWNLOADED uses the local copy.
     */
    @Override
    protected void checkResourceStatus() {
        // Bundled packages take the base status handling and then load filters straight from their
        // assets path, skipping the download logic below.
        if (ResourceUtil.isResourceInAssert(activity.getApplicationContext(), resourcePackage)) {
            super.checkResourceStatus();
            initFilterLists(ResourceUtil.getAssetsPath(resourcePackage));
            return;
        }

        // Temporary packages live at a separate path from the full local copy, so previewing an
        // undownloaded package does not count as downloaded.
        final String tempLocalPath = ResourceUtil.getResourceTempLocalPath(resourcePackage);
        int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
        switch (status) {
            case ShopResourceManager.STATUS_UNDOWNLOAD:
                // A downloaded temp status means the temporary package is already present, so the
                // filters load without a download.
                if (resourceManager.getShopTempResourceStatus(resourcePackage) == ShopResourceManager.STATUS_DOWNLOADED) {
                    initFilterLists(tempLocalPath);
                } else {
                    showLoadingDialog();
                    trackResourceEvent(resourcePackage, "shop_resource_download");
                    // Any failure message other than "Cancelled" shows a network error and
                    // finishes the activity, since there is nothing to preview without the
                    // temporary package.
                    resourceManager.downloadTempResourcePackage(resourcePackage, false, new ResourceDownloadListener() {
                        @Override
                        public void onDownloadSucceed() {
                            dismissLoadingDialog();
                            initFilterLists(tempLocalPath);
                        }

                        @Override
                        public void onDownloading(int percentage) {
                        }

                        @Override
                        public void onDownloadFailed(String msg) {
                            if (!msg.equals("Cancelled")) {
                                ToastUtil.showShortToast(activity, R.string.event_network_error);
                                activity.finish();
                            }
                        }
                    });
                }
                break;
            // A download already in progress is rejoined with the loading dialog shown; its
            // success callback dismisses the dialog and loads filters from the full local path.
            case ShopResourceManager.STATUS_DOWNLOADING:
                showLoadingDialog();
                startDownload(status);
                break;
            case ShopResourceManager.STATUS_DOWNLOADED:

                mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                exchangeBottomLayout(mBooleanResourceDownloaded);
                initFilterLists(ResourceUtil.getResourceLocalPath(resourcePackage));
                break;
            default:
                break;
        }
    }

    @Override
    protected void startDownload(int status) {
        describeText.setText(R.string.preview_bottom_downloading);
        // While downloading, the use bar turns transparent and its clicks are swallowed;
        // exchangeBottomLayout restores the real listener once the state changes.
        useLayout.setBackgroundColor(Color.alpha(0));
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do not handle this event
            }
        });
        progressView.reset();
        boolean canShowAd;
        if (canLoadAd()) {
            canShowAd = !RetrofitAdConfigs.getInstance().isAdOff(230);
            // The ad dialog is opened only for an undownloaded status and only if none is already
            // showing. Since this view mode calls startDownload with the downloading status, the ad
            // dialog is never opened from here.
            if (status == ShopResourceManager.STATUS_UNDOWNLOAD && canShowAd && (mDialogAds == null || !mDialogAds.isShowing())) {
                mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, this);
                mDialogAds.show();
                if (CommonUtil.DEBUG)
                    Log.e("lena", "PreviewBaseViewMode mDialogAds.show()");
            }
        } else {
            canShowAd = false;
        }
        // Captured once: the progress bar is shown only when no ad dialog exists at all, and
        // onDownloading reapplies the same choice on each update.
        final boolean progressViewVisible = (mDialogAds == null);
        progressView.setVisibility( progressViewVisible ? View.VISIBLE : View.GONE);

        // When an ad dialog exists, its listener is passed alongside this one so both follow the
        // same download.
        resourceManager.downloadResourcePackage(resourcePackage, canShowAd,
                mDialogAds == null ? null : mDialogAds.getResourceDownloadListener(),
                new ResourceDownloadListener(){
                    @Override
                    public void onDownloadSucceed() {
                        mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);

                        // The package's filter path is recorded in ResourceOrder only when it is
                        // non-empty.
                        String filterNamePath = getFilterPaths(resourcePackage);
                        if (!TextUtils.isEmpty(filterNamePath)) {
                            ResourceOrder.add(resourcePackage.isResourceConsumption(), resourcePackage.getCategory(), filterNamePath);
                        }

                        exchangeBottomLayout(mBooleanResourceDownloaded);
                        if (resourcePackage != null) {
                            trackResourceEvent(resourcePackage, "shop_material_download_success");
                            if (CommonUtil.DEBUG) {
                                Log.e("lena", "previewbaseviewmode downloadResource onDownloadSucceed");
                            }
                            // The notify event is named by the localized description for
                            // collage-ex packages and by the event name for all other categories,
                            // then posted on the default EventBus.
                            ResourceInfo resourceInfo = resourcePackage.getResourceInfo()
                                    .setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY)
                                    .setResourceName(resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX
                                            ? new LocalizedString(resourcePackage.getDescription()).getString()
                                            : resourcePackage.getEventname());
                            EventBus.getDefault().post(resourceInfo);
                        }
                        dismissLoadingDialog();
                        // Filters are reloaded from the full local path, which replaces any
                        // preview built from the temporary package.
                        initFilterLists(ResourceUtil.getResourceLocalPath(resourcePackage));
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        dismissLoadingDialog();
                        resetDownloadedState();
                        if (!msg.equals("Cancelled")) { // no toast when the download was cancelled
                            ToastUtil.showShortToast(activity, R.string.download_fail);
                        }
                    }

                    @Override
                    public void onDownloading(int percentage) {
                        progressView.setVisibility(progressViewVisible ? View.VISIBLE : View.GONE);
                        progressView.updateProgress(percentage);
                    }

                    @Override
                    public void onDownloadCanceled() {
                        resetDownloadedState();
                    }
                });
    }

    private void initFilterLists(String path) {
        // A new FilterCategory is built for each path, but mFilterList changes only when it
        // returns a non-null list.
        mFilterCategory = new FilterCategory(activity.getApplicationContext(), path);
        if (mFilterCategory.getFilters() != null) {
            mFilterList = mFilterCategory.getFilters();
        }
        mIsFilterListEable = mFilterList != null && !mFilterList.isEmpty();

        if (mIsFilterListEable) {
            initFilterViews();
        }
    }

    public boolean isFilterListEnable() {
        return mIsFilterListEable;
    }

    protected void initFilterViews() {
        // Clears the main layout, including any earlier filter preview, and puts the bottom bar back
        // before the filter layout is inflated above it.
        mainLayout.removeAllViews();
        // The main layout is cleared, removing any earlier filter preview, and the bottom bar is
        // added back before the filter layout is inflated, so repeated loads do not stack
        // previews.
        mainLayout.addView(bottomLayout);
        View.inflate(activity, R.layout.main_rl_preview_filter, mainLayout);
        mFilterView = (FilterView) mainLayout.findViewById(R.id.fv_preview_filter_surface);
        mFilterView.setScaleToFit(false);
        // A cached copy of the package image is used when the disk cache has a path for it;
        // otherwise the bundled model drawable is used.
        if (getModelImageUri() != null) {
            mFilterView.setImage(getModelImageUri());
        } else {
            mFilterView.setImage(getModelBitmap());
        }

        LinearLayout thumbLayout = (LinearLayout) rootView.findViewById(R.id.ll_preview_filter_thumb);
        for (int i = 0; i < mFilterList.size(); i++) {
            final Filter filter = mFilterList.get(i);
            final ImageView thumbView = new ImageView(activity);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previously selected thumbnail is redrawn unselected from the Filter
                    // stored in its tag before the new one is marked, so at most one shows the
                    // selection overlay.
                    if (mCurrentImage != null) {
                        mCurrentImage.setImageBitmap(getThumBmp((Filter) mCurrentImage.getTag(), false));
                        mCurrentImage = null;
                    }
                    mCurrentImage = thumbView;
                    thumbView.setImageBitmap(getThumBmp(filter, true));

                    mFilterView.setFilter(filter);
                    // Each filter's own percent is used as the starting strength when it is
                    // applied.
                    mFilterView.setStrength(filter.getPercent());
                }
            });

            thumbView.setImageBitmap(getThumBmp(filter, false));
            thumbView.setTag(filter);
            LinearLayout.LayoutParams thumbParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            thumbParam.leftMargin = DensityUtil.dip2px(activity, 12);
            // Every thumbnail gets a 12dp left margin, and only the last also gets a 12dp right
            // margin, so the row has equal padding at both ends.
            if (i == mFilterList.size() - 1) {
                thumbParam.rightMargin = DensityUtil.dip2px(activity, 12);
            }
            thumbView.setLayoutParams(thumbParam);
            thumbLayout.addView(thumbView);
        }
    }

    private Bitmap getThumBmp(Filter filter, boolean isSelected) {
        // A filter without a thumbnail gets a null bitmap, which leaves its ImageView empty.
        if (filter.getThumbnail() == null) {
            return null;
        }
        // The thumbnail tile is 50x75dp: a 50dp square image on top and a label area below; e.g.
        // at 2px per dp it is 100x150px with the image in the top 100x100.
        int width = DensityUtil.dip2px(activity, 50);
        int height = DensityUtil.dip2px(activity, 75);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Bitmap bmpThum = filter.getThumbnail();
        if (bmpThum != null) {
            canvas.drawBitmap(bmpThum, null, new Rect(0, 0, width, width), null);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#7d7d7d"));
        paint.setTextSize(DensityUtil.dip2px(activity, 11));
        String text = filter.getName();
        paint.setTextAlign(Paint.Align.LEFT);
        Rect textbound = new Rect();
        paint.getTextBounds(text, 0, text.length(), textbound);
        // The name is centred horizontally using its measured width, with its baseline 5dp above
        // the bottom; at 2px per dp that is y=140.
        canvas.drawText(text, width / 2 - textbound.width() / 2, height - DensityUtil.dip2px(activity, 5), paint);

        if (isSelected) {
            // The selection overlay colour depends on whether the package is downloaded, and the
            // selection icon is drawn centred on the square image area.
            paint.setColor(Color.parseColor(mBooleanResourceDownloaded ? "#cc0bcca5" : "#b0ff3c5e"));
            canvas.drawRect(new Rect(0, 0, width, width), paint);

            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.store_item_select);
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, width / 2 - bitmap.getHeight() / 2, null);
        }
        return result;
    }

    private int getModelResId() {
        if (resourcePackage == null || TextUtils.isEmpty(resourcePackage.getEventname())) {
            return R.drawable.filter_model;
        }
        // The event name "bling", in any letter case, selects the bling model image; a null
        // package, an empty name or any other name selects the default model.
        return resourcePackage.getEventname().equalsIgnoreCase("bling")
                ? R.drawable.bling_filter_model : R.drawable.filter_model;
    }

    private Bitmap getModelBitmap() {
        return BitmapUtil.decodeBmpUseRes(activity, getModelResId());
    }

    private Uri getModelImageUri() {
        // The disk cache is queried twice: once to test for a cached file and again to build the
        // file Uri.
        return diskCache.getFilePath(resourcePackage.getImgurl()) != null ?
                Uri.fromFile(new File(diskCache.getFilePath(resourcePackage.getImgurl()))) : null;
    }

    /**
     * Redraws the current selection so its overlay colour follows a change in
     * mBooleanResourceDownloaded; this does nothing if no thumbnail is selected.
     */
    public void changeSelectThumbnailColor(){
        if(mCurrentImage != null && mCurrentImage.getTag() != null){
            mCurrentImage.setImageBitmap(getThumBmp((Filter)mCurrentImage.getTag(), true));
        }
    }
}
