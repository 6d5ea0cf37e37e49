/*
 * Builds the shop home screen. It inflates the layout, wires a ShopCategoryLayout and a
 * ShopHomePagePresenterImpl, and picks the starting category. That category comes from the value
 * saved in shared preferences, is overridden by the "packageToCategoryId" extra, and in
 * single-category mode by "packageCategoryId", which also hides the banner and the manager button.
 * The presenter reports back through the IShopHomePageView callbacks, and each one posts its
 * layout update to a Handler. Category taps go back to the presenter through requestReources,
 * banner taps open a preview activity, and destroy saves the current category for the next visit.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.base.OnItemClickListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopHomePagePresenterImpl;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;
import com.cydelor.shop.util.DensityUtil;

import java.util.List;

public class ShopViewMode extends BaseViewMode implements OnItemClickListener, IShopViews.IShopHomePageView, ShopCategoryLayout.OnItemClickListener {

    private static final String TAG = "ShopViewMode";

    /* 最近一次使用的分类的SP键 */
    private static final String SP_KEY_SHOP_LST_CATGORY = "sp_key_shop_lst_category";


    /**
     * Zero is the "no cell count" value: a collage launch whose "cellnumber" extra is missing or 0
     * finishes the activity.
     */
    private int DEFAULT = 0;

    /**
     * Collage格子数
     */
    private int mCollageCellCount = DEFAULT;

    /**
     * 默认分类
     */
    public int mCurrentCategory = ResourceInfo.SHOP_RESOURCE_CATE_FILTER;
    /**
     * 主页Presenter
     */
    private ShopHomePagePresenterImpl mShopHomePagePresenter = null;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * this view mode. Every presenter callback posts its UI work here.
     */
    private Handler mHandler = new Handler();

    /**
     * 顶部导航容器
     */
    private View mViewTopbar = null;

    private TextView mTvTitle = null;
    private ImageView mIvManager = null;

    private ShopCategoryLayout mShopCategoryLayout = null;

    /**
     * 布尔值是否是单独分类 单独分类隐藏广告位
     */
    private boolean mBooleanIsShowSingleCategory = false;

    private FragmentManager mFragmentManger;

    /**
     * 从之前外部跳转到本地商店首页功能
     *
     * @param activity
     * @param manager
     */
    public ShopViewMode(Activity activity, FragmentManager manager) {
        super(activity);
        mFragmentManger = manager;
        Intent intent = activity.getIntent();
        // Runs before the extras are read, so an explicit "packageToCategoryId" always wins over
        // the saved category.
        getLstCategory();

        if (intent.hasExtra("packageToCategoryId")) {
            mCurrentCategory = intent.getIntExtra("packageToCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
        }
        // Set before initControl creates the category layout, and with the category chosen so far.
        // The single-category override below comes later and is not passed here.
        ShopCategoryLayout.setDefaultIndex(mCurrentCategory);

        initControl();
        // Read after initControl because this branch uses mShopCategoryLayout, mIvManager and
        // mTvTitle, which initControl assigns.
        if (intent.hasExtra("packageCategoryId")) {
            mBooleanIsShowSingleCategory = true;
            mCurrentCategory = intent.getIntExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
            // A collage needs a cell count; without one the activity is finished, though the rest
            // of the constructor still runs.
            if (mCurrentCategory == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                mCollageCellCount = intent.getIntExtra("cellnumber", DEFAULT);
                if (mCollageCellCount == DEFAULT) {
                    activity.finish();
                }
                // The tab number is kept only for a two-cell collage; any other count clears it to
                // null, which makes onEventAttached skip the collage-tab event. For example,
                // cellnumber 3 gives null.
                OnEvent_2_61.COLLAGE_TAB_NUMBER = mCollageCellCount == 2 ? OnEvent_2_61.COLLAGE_TAB_NUMBER : null;
            }
            mShopCategoryLayout.singleCategory(true);
            mShopCategoryLayout.enableBanner(false);
            mIvManager.setVisibility(View.GONE);
            mTvTitle.setText(mShopCategoryLayout.getCategoryNameByCategory(mCurrentCategory));

            mShopCategoryLayout.setCollageCellCount(mCollageCellCount);
        }
        // Only the filter category reports its show event here; other categories report it when the
        // presenter calls postCurrentCategory.
        if (ResourceInfo.SHOP_RESOURCE_CATE_FILTER == mCurrentCategory) {
            onEventAttached(mCurrentCategory);
        }
        // Selects the final category, after every override above has been applied.
        mShopCategoryLayout.setCurrentItem(mCurrentCategory);

        mShopHomePagePresenter = new ShopHomePagePresenterImpl(activity, mCurrentCategory);
        // The listener is registered before initialize, so callbacks raised during initialization
        // already reach this view.
        mShopHomePagePresenter.registeListener(this);
        mShopHomePagePresenter.initialize();
    }

    /**
     * get最近一次使用的分类信息
     */
    public void getLstCategory() {
        // The current value is the fallback, so with nothing stored it stays the filter category.
        mCurrentCategory = (Integer) SharedPreferencesUtil.get(activity.getApplicationContext(), SP_KEY_SHOP_LST_CATGORY, mCurrentCategory);
    }

    /**
     * set最近一次使用的分类信息
     */
    public void setLstCategory(int category) {
        // Uses the same key that getLstCategory reads; destroy is the caller here.
        SharedPreferencesUtil.put(activity.getApplicationContext(), SP_KEY_SHOP_LST_CATGORY, category);
    }

    @Override
    public void destroy() {
        super.destroy();
        // A single-category launch also overwrites the saved value with its own category.
        setLstCategory(mCurrentCategory);
        if (null != mShopCategoryLayout) {
            mShopCategoryLayout.onDestroy();
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        // Inflated without a parent into the rootView field inherited from BaseViewMode.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop, null);

        mViewTopbar = rootView.findViewById(R.id.rl_top_bar);
        mIvManager = (ImageView) rootView.findViewById(R.id.iv_manager);
        mIvManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The manager screen is started by action string, then a click event is logged.
                activity.startActivity(new Intent("android.intent.action.simple.shop.manager"));
                OnEvent_2_42.onEventWithoutArgs(activity, "shop_manager_click");
            }
        });
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_download_title);
        mTvTitle.setText(R.string.mainact_str_shop);


        mShopCategoryLayout = (ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout);
        // Needs mFragmentManger, which the constructor assigns before calling initControl.
        mShopCategoryLayout.initFragmentViewPager(mFragmentManger, Constant.SHOP_VIEW_MODE_DOWNLOAD);

        mShopCategoryLayout.setOnItemClickListener(this);
        mShopCategoryLayout.setBannerLayoutOnItemClickListener(this);

        // Converted from dp once. The top bar sits at 4dp while the banner is shown and at 0.5dp
        // otherwise.
        final int selectedElevation = DensityUtil.dip2px(activity, 4.0f);
        final int normalElevation = DensityUtil.dip2px(activity, 0.5f);
        mShopCategoryLayout.setOnBannerLayoutListener(new ShopCategoryLayout.onBannerLayoutListener() {
            @Override
            public void onBannerLayoutShow(boolean isShow) {
                // setElevation exists only from Lollipop (API 21), so older devices keep a flat
                // top bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mViewTopbar.setElevation(isShow ? selectedElevation : normalElevation);
                }
            }
        });

        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The ripple background is likewise applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
    }

    @Override
    public void onItemClick(ShopCategoryLayout.CategoryItem category, int position) {
        // Forwards to the private onItemClick(int), which does the switching.
        onItemClick(category.category);
    }

    @Override
    public void postCurrentCategory(int category) {
        // The event is logged with the argument before the field is updated, so it reports the
        // category the presenter sent.
        onEventAttached(category);
        mCurrentCategory = category;
    }

    /**
     * The parameter shadows the field, so only the argument is used. The category-show event is
     * logged every time; the collage-ex tab event only when COLLAGE_TAB_NUMBER is non-empty.
     */
    public void onEventAttached(int mCurrentCategory) {
        String currentTabName = OnEvent_2_61.getCategoryString(mCurrentCategory);
        if (mCurrentCategory == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            if (!TextUtils.isEmpty(OnEvent_2_61.COLLAGE_TAB_NUMBER)) {
                OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(), "shop_collageex_tab", "shop_collageex_tab_number", OnEvent_2_61.COLLAGE_TAB_NUMBER);
            }
        }
        OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(), "shop_category_show", "category", currentTabName);
    }

    private void onItemClick(int category) {
        // 记录最后一次进入的分类信息
        mCurrentCategory = category;
        // Switches the tab and re-sends the collage cell count before asking the presenter to load
        // resources for the new category.
        mShopCategoryLayout.setCurrentItem(category);

        mShopCategoryLayout.setCollageCellCount(mCollageCellCount);

        mShopHomePagePresenter.requestReources(mCurrentCategory, true);
    }


    @Override
    public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> packages, final int category) {
        // A null list is dropped. A non-null list, even an empty one, is handed to the layout on
        // the Handler's thread.
        if (null != packages) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mShopCategoryLayout.updateDate(packages, category);
                }
            });
        }
    }

    @Override
    public void onShopResourceBannerInfoAttached(final List<ShopHomePageBanner> banners) {
        if (null != banners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mShopCategoryLayout) {
                        mShopCategoryLayout.setBannerList(banners);
                    }
                }
            });
        }
    }

    @Override
    public void onShopCategoryNewTagInfoAttached(final int mCurrentCategory,
                                                 final boolean isNew, final String tagText,
                                                 final String backgroundColor) {
        // Posted with no null check. The category argument shadows the field and names which tab
        // gets the tag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mShopCategoryLayout.setEableNewTag(mCurrentCategory, isNew, tagText, backgroundColor);
            }
        });
    }

    /**
     * <pre>
     * banner layout action ,desc to jump
     * </pre>
     *
     * @param view     itemView
     * @param position index
     * @param data     banner data
     */
    @Override
    public void onItemClick(View view, int position, Object data) {
        // Any data that is not a ShopHomePageBanner is ignored.
        if (data instanceof ShopHomePageBanner) {
            jumpToPreviewDetailPage((ShopHomePageBanner) data);
        }
    }

    /**
     * <pre>
     * 跳转到预览详情页面
     * </pre>
     *
     * @param banner banner info
     */
    private void jumpToPreviewDetailPage(ShopHomePageBanner banner) {
        String detailImgUrl = banner.getDetailImgUrl();

        Intent intent = new Intent("android.intent.action.simple.shopdetail.preview");

        // "packageCategoryId" is the same key this class's constructor reads to enter
        // single-category mode.
        intent.putExtra("packageCategoryId", banner.getCategory());
        intent.putExtra("packageId", banner.getShopId());
        intent.putExtra("frompage", "shopbanner");

        // The request code identifies this preview when the activity's result comes back.
        activity.startActivityForResult(intent, Constant.REQUESTCODE_CALLER_PREVIEW_ACTIVITY);
    }

    /**
     * True only when the launching intent carried "packageCategoryId".
     */
    public boolean isShowSingleCategory() {
        return mBooleanIsShowSingleCategory;
    }
}
