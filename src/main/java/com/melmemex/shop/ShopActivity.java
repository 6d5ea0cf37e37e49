/*
 * Hosts the shop's ShopViewMode and turns a chosen resource package into the screen that uses it.
 * Packages arrive directly through onUseResource or come back from the preview screen in
 * onActivityResult, and both paths go through jumpToUseResource. That method posts a ResourceInfo
 * over EventBus when the view mode shows a single category; otherwise it returns an Intent as this
 * screen's result. Lock state is read from preferences and the purchase list, and EventBus
 * messages clear or open locks, with the registration made in onCreate removed in onDestroy. Ads
 * are preloaded and allowed only when the VIP ads flag is off.
 */
package com.melmemex.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.camera.CameraActivity;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.simple.MKCameraActivity;
import com.evvemex.facecam.widget.ResourceUnlockUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.IAdCondition;
import com.melmemex.ads.shop.ResourceDownloadAds;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterFactory;
import com.melmemex.gallery.GalleryActivity;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_51;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.update.UpdateUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.SelfieUtil;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.adapter.ClearLock;
import com.cydelor.shop.ui.adapter.UnLockEvent;
import com.cydelor.shop.ui.viewmode.ShopViewMode;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Activity(path = "shop")
public class ShopActivity extends BaseActivity implements IAdCondition,ShopResourceJumpListener{
    private static final String TAG = "ShopActivity";
    private ShopViewMode mViewMode;

    private Dialog mPackageSaleWarningDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.shop.ShopActivity");

        super.onCreate(savedInstanceState);
        // Ad preloading follows canLoadAd, so it is skipped when the VIP ads flag is set.
        if (canLoadAd()) {
            ResourceDownloadAds.preLoad(this);
        }
        mViewMode = new ShopViewMode(this, getSupportFragmentManager());

        setContentView(mViewMode.getRootView());
        // Lets the @Subscribe handlers below receive lock events; onDestroy removes this
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.shop.ShopActivity");

        super.onResume();
        // setLayoutDirection exists only from API level 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View decorView = getWindow().getDecorView();
            CommonUtil.isRtlLayout();
            // the shop is always laid out left-to-right
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        OnEvent_2_42.onEventWithoutArgs(getApplicationContext(), "shop_onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnEvent_2_61.resetCollageTab();
        mViewMode.destroy();

        if (mPackageSaleWarningDialog != null) {
            if (!mPackageSaleWarningDialog.isShowing()) {
                mPackageSaleWarningDialog.dismiss();
            }
            mPackageSaleWarningDialog = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("requestCode", "shop\uff1a" + requestCode + "#" + resultCode);
        switch (requestCode) {
            // This request code's result carries a package from the preview. The
            // package is then opened as if it had been chosen here.
            case Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY:
                // Only an OK result with the use flag set is acted on, so a preview closed any
                // other way leaves the shop open.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getBooleanExtra(
                            "key_use_shop_resource_ornot", false)) {
                        ShopResourcePackageV2 shopResourcePackageV2 =
                                (ShopResourcePackageV2) data.getSerializableExtra(
                                        "key_use_shop_resource_package");
                        jumpToUseResource(shopResourcePackageV2);
                    }
                }
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }


    @Override
    public void onUseResource(ShopResourcePackageV2 shopResourcePackageV2) {
        jumpToUseResource(shopResourcePackageV2);
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 shopResourcePackageV2) {
        // A package counts as locked only while both hold: its lock flag in preferences is still
        // true (it reads true when never written), and it has no product id, or that id followed
        // by the file separator is not in the purchased list. So clearing the flag or owning the
        // product is enough to unlock it.
        boolean isForever = mConfig.getPreferenceBooleanValue(ResourceUnlockUtil.getResourceLockSpkey(shopResourcePackageV2.getCategory(),shopResourcePackageV2.getId()),true);

        String mProductId = shopResourcePackageV2.getProductId();
        boolean isRemove = TextUtils.isEmpty(mProductId) || (!SelfieUtil.getInAppPurchasedList().contains(mProductId + File.separator));

        return isForever && isRemove;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 shopResourcePackageV2, OnBoolResultListener listener) {
        if (shopResourcePackageV2 != null) {
            ResourceInfo resourceInfo = shopResourcePackageV2.getResourceInfo();
            // Unlocking goes through the share-unlock dialog, which reports back through the
            // listener. A null package does nothing.
            new ResourceUnlockUtil("shop").showShareUnlockDialog(true, this, resourceInfo , listener);
        }
    }

    /**
     * Clears the stored lock for the package. Except for category 4, it also deletes the order
     * entry, keyed by title for collages and by event name otherwise. Null events or packages are
     * ignored.
     */
    @Subscribe
    public void onClearLockAttached(ClearLock event) {
        if (event != null) {
            ShopResourcePackageV2 shopResourcePackageV2 = event.getShopResourcePackageV2();
            if (shopResourcePackageV2 != null) {
                ResourceUnlockUtil.clearResourceLockStatus(shopResourcePackageV2.getResourceInfo());
                if(shopResourcePackageV2.getCategory() != 4) {
                    ResourceOrder.delete(shopResourcePackageV2.isResourceConsumption(), shopResourcePackageV2.getCategory(),
                            shopResourcePackageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?
                                    shopResourcePackageV2.getTitle() : shopResourcePackageV2.getEventname());
                }
            }
        }
    }

    /**
     * Opens the local lock for the package carried by the event. Null events or packages are
     * ignored.
     */
    @Subscribe
    public void onUnLockEventAttached(UnLockEvent shopResourcePackageV2) {
        if (shopResourcePackageV2 != null) {
            ShopResourcePackageV2 unLockResourcePackageV2 = shopResourcePackageV2.getShopResourcePackageV2();
            if(unLockResourcePackageV2 != null) {
                Log.e("xuan", "onUnLockEventAttached " + unLockResourcePackageV2.getId());
                ResourceUnlockUtil.openLocalLock(unLockResourcePackageV2.getResourceInfo());
            }
        }
    }


    /**
     * A null package is ignored without finishing. In single-category mode the package is posted
     * as a use action, named by the localized description for collages or by the event name
     * otherwise, and the camera config is told the filter comes from the shop. Otherwise an Intent
     * for the using screen becomes the result. Either way the shop then finishes.
     */
    public void jumpToUseResource(ShopResourcePackageV2 shopResourcePackageV2) {
        if (shopResourcePackageV2 != null) {
            if(mViewMode.isShowSingleCategory()) {
                ResourceInfo resourceInfo = shopResourcePackageV2.getResourceInfo();
                ResourceInfo info = resourceInfo.setAction(ResourceInfo.ACTION_RESOURCE_USE);
                info = info.setResourceName(shopResourcePackageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?
                        new LocalizedString(shopResourcePackageV2.getDescription()).getString() : shopResourcePackageV2.getEventname());
                mConfig.setUseFilterResFromShop(true);
                EventBus.getDefault().post(info);
            } else {
                Intent i = new Intent();
                i.putExtra("packageCategoryId", shopResourcePackageV2.getCategory());
                switch (shopResourcePackageV2.getCategory()) {
                    case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: { // new filter usage
                        // Packages bundled in assets are read from the assets path, others from
                        // their local download path. A missing category stops here, leaving a
                        // result Intent with only the category id and no target class.
                        FilterCategory category = FilterFactory.getCategoryByPath((ResourceUtil.isResourceInAssert(this, shopResourcePackageV2) ?
                                ResourceUtil.getAssetsPath(shopResourcePackageV2) :
                                ResourceUtil.getResourceLocalPath(shopResourcePackageV2)));
                        if (category == null) {
                            break;
                        }
                        // The first filter becomes the camera's last filter index, so the camera
                        // opens with the package's filter.
                        Filter filter = category.getFilters() == null ? null : category.getFilters().get(0);
                        CameraConfig config = CameraConfig.getInstance(getApplicationContext());

                        if (filter != null) {
                            config.setLastFilterIndex(FilterFactory.getFilterIndex(filter));

                            UpdateUtil.isFirstUpdate(getApplicationContext(), UpdateUtil.FILTERLIST);
                        }
                        i.setClass(this, CameraActivity.class);
                        i.putExtra("shopNewFilterEn", true);
                        break;
                    }
                    case ResourceInfo.SHOP_RESOURCE_CATE_STICKER: //sticker, go to gallery

                        OnEvent_2_51.onEventWithArgs(this, "shop_sticker_detail_use",
                                "sticker_id", "" + shopResourcePackageV2.getId());

                        i.setClass(this, GalleryActivity.class);
                        i.putExtra("go_to_sticker", true);
                        i.putExtra("sticker_type", shopResourcePackageV2.getEventname());
                        // i is reassigned to the Intent that the Router builds for the "gallery"
                        // route from these extras.
                        i = Router.getInstance().build("gallery").
                                putExtras(i).getIntent(this);
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: //photobooth
                        OnEvent_2_51.onEventWithArgs(this, "shop_photobooth_use",
                                "photobooth_id", "" + shopResourcePackageV2.getId());
                        i.setClass(this, MKCameraActivity.class);
                        i.putExtra("simple_resfolder_name", shopResourcePackageV2.getEventname());
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: //collage
                        i.setClass(this, GalleryCollageActivity.class);
                        String cellCountDesc = new LocalizedString(shopResourcePackageV2.getDescription()).getString();
                        i.putExtra("the_number_of_collage_limit_desc", cellCountDesc);
                        i.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(cellCountDesc));

                        OnEvent_2_51.onEventWithArgs(this, "shop_collage_use", "shop_collage_id", cellCountDesc);
                        break;
                    default:
                        break;

                }
                // -1 is RESULT_OK, the same code PreviewActivity uses when it returns a ready
                // Intent.
                setResult(-1, i);
            }
            finish();
        }
    }

    @Override
    public boolean canLoadAd() {
        // Both ad checks depend only on the VIP ads flag.
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !mConfig.isVipAds();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.shop.ShopActivity");
        super.onStart();
    }
}
