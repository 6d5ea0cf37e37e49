/*
 * Shows the shop preview for one resource package and, once the user picks it, either returns it
 * to the caller or turns it into an Intent for the screen that uses it. The package comes from the
 * launching Intent first, then from a SharedPreferences cache keyed by category and id, then from
 * a network request. Whichever source succeeds, the package is tagged with the Intent's category
 * and written back to the cache. initControl picks a view mode by category and installs its root
 * view, and onResume and onDestroy forward to that view mode. On the network path, initControl
 * runs from the response callback on the UI thread rather than from onCreate.
 */
package com.melmemex.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.camera.CameraActivity;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.simple.MKCameraActivity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterCategory;
import com.melmemex.filter.FilterFactory;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.update.UpdateUtil;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.viewmode.PreviewBaseViewMode;
import com.cydelor.shop.ui.viewmode.PreviewCollageExViewMode;
import com.cydelor.shop.ui.viewmode.PreviewFilterViewMode;
import com.cydelor.shop.ui.viewmode.PreviewMakeupViewMode;
import com.cydelor.shop.ui.viewmode.PreviewStickerViewMode;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 商店中预览界面
 */

public class PreviewActivity extends BaseActivity implements ShopResourceJumpListener {
    private static final String TAG = "PreviewActivity";

    /**
     * Taken from the launching Intent. In onUseResource it decides whether the choice is returned
     * as a plain result or converted by jumpToUseResource.
     */
    private boolean mBooleanFromPush = false;
    /**
     * -1 means the Intent carried no category, and onCreate then closes the screen.
     */
    private int mCategory = -1;
    private int mId = -1;
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    private PreviewBaseViewMode mViewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.shop.PreviewActivity");

        super.onCreate(savedInstanceState);

        initFromIntent();

        // With no category the screen ends. If the package is still null here, any setup is left
        // to the network callback, when a request was started.
        if (mCategory == -1) {
            Log.e(TAG, "Get resource package failed.");
            finish();
        } else if (mShopResourcePackageV2 != null) {
            initControl();
        }
    }

    private void initFromIntent() {
        Intent i = getIntent();

        getIntent().getAction();

        mCategory = i.getIntExtra("packageCategoryId", -1);
        mId = i.getIntExtra("packageId", -1);

        mBooleanFromPush = i.getBooleanExtra(
                "extra_key_shop_from_push", false);
        mShopResourcePackageV2 =
                (ShopResourcePackageV2)
                i.getSerializableExtra("mShopResourcePackageV2");

        //从本地缓存读取
        if ((mShopResourcePackageV2 == null) && (mId != -1) && (mCategory != -1)) {
            // Reached only when the Intent had no package but both ids are known. The read and the
            // writes use the same key builder, so a package saved once by these ids is found here
            // next time.
            mShopResourcePackageV2 = getFromCacheShopResourcePackageV2(mCategory, mId);
            if (mShopResourcePackageV2 == null) {
                // On a cache miss the package is fetched by id. A failed, empty or unsuccessful
                // response closes the screen. A good one is tagged, cached, and then shown through
                // initControl posted to the UI thread, since views are set up there.
                ApiManager.getInstance().getShopDetailReource(mId,
                        new retrofit2.Callback<ShopDetailResourceResponse>() {
                            @Override
                            public void onResponse(Call<ShopDetailResourceResponse> call,
                                                   Response<ShopDetailResourceResponse> response) {
                                if (response == null || response.body() == null
                                        || !response.body().isConnectSuccessful()) {
                                    finish();
                                } else {
                                    mShopResourcePackageV2 = response.body().getData();
                                    if (mShopResourcePackageV2 == null) {
                                        finish();
                                    } else {
                                        mShopResourcePackageV2.setCategory(mCategory);
                                        putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initControl();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
                                finish();
                            }
                        });
            }
        }

        // Covers the Intent and cache sources. The stored category is overwritten with the one
        // from the Intent, and the package is saved again so a later open with the same ids can
        // skip the network.
        if (mShopResourcePackageV2 != null) {
            mShopResourcePackageV2.setCategory(mCategory);
            putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);
        }
    }

    private ShopResourcePackageV2 getFromCacheShopResourcePackageV2(int category, int id) {
        String spKey = getSpKeyByIds(category, id);
        return SharedPreferencesUtil.getObject(getApplicationContext(), spKey, ShopResourcePackageV2.class);
    }

    private void putToCacheShopResourcePackageV2(int category, int id, ShopResourcePackageV2 shopResourcePackageV2) {
        String spKey = getSpKeyByIds(category, id);
        SharedPreferencesUtil.putObject(getApplicationContext(), spKey, shopResourcePackageV2);
    }

    private String getSpKeyByIds(int category, int id) {
        // Gives one cache key per category and id pair; for example, category 2 and id 35 give
        // "sp_key_2_35".
        return String.format("sp_key_%d_%d", category, id);
    }

    private void initControl() {
        // Each supported category gets its own view mode. The filter one also needs a non-empty
        // event name, since jumpToUseResource builds the filter folder path from it.
        switch (mCategory) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: //滤镜
                if (TextUtils.isEmpty(mShopResourcePackageV2.getEventname())) {
                    finish();
                    return;
                } else {
                    mViewMode = new PreviewFilterViewMode(this, mShopResourcePackageV2);
                }
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER: // 贴纸
                mViewMode = new PreviewStickerViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: //collage
                mViewMode = new PreviewCollageExViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: //photobooth
                mViewMode = new PreviewMakeupViewMode(this, mShopResourcePackageV2);
                break;
            // Categories other than these four have no preview and close the screen.
            default:
                Log.e(TAG, "Resource package class not fit.");
                finish();
                return;
        }

        // Reached only once a view mode has been assigned, because every failing branch returns
        // first.
        setContentView(mViewMode.getRootView());
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.shop.PreviewActivity");

        super.onResume();

        // The event is sent only once a package is present, so a resume while the network request
        // is pending sends nothing. Collage packages are reported by title and others by event
        // name. A missing "frompage" extra is reported as "shopnormal".
        if(mShopResourcePackageV2 != null) {
            Map<String, String> data = new HashMap<>();
            String from = getIntent().getStringExtra("frompage");
            String cat = OnEvent_2_61.getCategoryStringById(mShopResourcePackageV2.getCategory());
            data.put("category",cat);
            data.put(cat, mShopResourcePackageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?
                    mShopResourcePackageV2.getTitle()
                    : mShopResourcePackageV2.getEventname());
            data.put("category", cat);
            data.put("from", TextUtils.isEmpty(from) ? "shopnormal" : from);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(),
                    "shop_detail_onresume", data);
        }

        // Null until initControl has run.
        if (mViewMode != null) {
            mViewMode.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewMode != null) {
            mViewMode.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUseResource(ShopResourcePackageV2 shopResourcePackageV2) {
        // When opened from a push, the package is turned into a ready Intent here. Otherwise the
        // use flag and the package are returned for the caller to handle, as ShopActivity does for
        // its preview request code.
        if (mBooleanFromPush) {
            jumpToUseResource(this, shopResourcePackageV2);
        } else {

            Intent result = new Intent();

            result.putExtra("key_use_shop_resource_ornot", true);
            result.putExtra("key_use_shop_resource_package",
                    shopResourcePackageV2);
            result.putExtra("packageCategoryId", shopResourcePackageV2.getCategory());

            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 shopResourcePackageV2) {
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 shopResourcePackageV2, OnBoolResultListener listener) {

    }

    /**
     * Returns an Intent naming the screen that uses the package, as this screen's result, rather
     * than starting it. Every case carries the category id, and an unknown category returns only
     * that.
     */
    public void jumpToUseResource(Activity activity, ShopResourcePackageV2 shopResourcePackageV2) {
        Intent i = new Intent();
        i.putExtra("packageCategoryId", shopResourcePackageV2.getCategory());
        switch (shopResourcePackageV2.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: {
                //trans package to asset category
                FilterCategory category = new FilterCategory(
                        activity.getApplicationContext(),
                        "filters/" + shopResourcePackageV2.getEventname());

                Filter filter = null;
                if(category.getFilters() != null) {
                    filter = category.getFilters().get(0);
                }
                CameraConfig config = CameraConfig.getInstance(activity.getApplicationContext());

                if(filter != null) {
                    config.setLastFilterIndex(FilterFactory.getFilterIndex(filter));

                    UpdateUtil.isFirstUpdate(activity.getApplicationContext(), UpdateUtil.FILTERLIST);
                }

                i.setClass(activity, CameraActivity.class);
                i.putExtra("shopNewFilterEn", true);
                break;
            }
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                i.putExtra("go_to_sticker", true);
                i.putExtra("sticker_type", shopResourcePackageV2.getEventname());
                // i is reassigned to the Intent that the Router builds for the "gallery" route
                // from the extras set on the temporary Intent.
                i = Router.getInstance().build("gallery").
                        putExtras(i).getIntent(activity);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX: //collage
                i.setClass(activity, GalleryCollageActivity.class);
                // The localized description also gives the collage cell limit through
                // TemplateCollageCategory.getCellCountFromTitle, and both the text and the number
                // are passed on.
                String cellCountDesc = new LocalizedString(shopResourcePackageV2.getDescription()).getString();
                i.putExtra("the_number_of_collage_limit_desc", cellCountDesc);
                i.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(cellCountDesc));
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP: //photobooth,
                i.setClass(activity, MKCameraActivity.class);
                i.putExtra("simple_resfolder_name", shopResourcePackageV2.getEventname());
                break;
            default:
                break;
        }

        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.shop.PreviewActivity");
        super.onStart();
    }
}
