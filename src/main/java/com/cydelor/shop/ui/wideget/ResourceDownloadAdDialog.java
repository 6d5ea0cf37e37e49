/*
 * Shows download progress for a shop resource next to a native ad slot. The constructor builds the
 * views, and the download code then drives them only through the ResourceDownloadListener from
 * getResourceDownloadListener, which updates the status text, the percentage and the progress bar,
 * and sets mBoolDownloaded on success. When the dialog is attached to a window it binds an ad into
 * mAdRootView, and once the ad renders it slides in over the default subscribe view; detaching
 * clears the binder. After a download finishes, tapping the percentage text dismisses the dialog
 * and passes the package on to the jump listener.
 */
package com.cydelor.shop.ui.wideget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.route.Router;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.ads.shop.ResourceDownloadAds;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.LocalizedString;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopResourceJumpListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ResourceDownloadAdDialog extends Dialog implements ShopResourceJumpListener {
    /**
     * Palette for the resource icon's background; initView picks one entry at random for each
     * dialog.
     */
    protected static int[] backgroundColors = new int[]{Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"), Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"), Color.parseColor("#bdcee0")};
    /**
     * Receives onUseResource after a successful download; it stays null when the three-argument
     * constructor is used on its own.
     */
    ShopResourceJumpListener mJumpListener = null;
    private PreviewBottomProgressView mProgressBar;
    private Downloader mDownloader = new Downloader();
    private ImageView mIvClose = null;
    private ImageView mIvResourceIcon = null;
    private TextView mTvResourceDownloadStatus = null;
    private TextView mTvPercent = null;
    private View mDefaultAdView = null;
    private View mAdRootView = null;
    private View mRlPercent = null;
    private View mAdDefaultAdViewContent = null;
    /**
     * Set only by onDownloadSucceed. It gates onUseResource and stops the dismiss listener from
     * sending the cancel event.
     */
    private boolean mBoolDownloaded = false;

    private TextView mTvPercentOff = null;
    private TextView mTvLowestPrice = null;

    /**
     * Read by ensureCancelDownload together with isShowing.
     */
    private boolean mEnableCancelDownload = true;

    public ResourceDownloadAdDialog(@NonNull Context context, int themeResId, ShopResourcePackageV2
            shopResourcePackage) {
        super(context, themeResId);
        // Touches outside do not close the dialog, so it closes through the close button,
        // onUseResource or a back-key cancel.
        setCanceledOnTouchOutside(false);
        initView(shopResourcePackage);
    }

    public ResourceDownloadAdDialog(@NonNull Context context, ShopResourcePackageV2 shopResourcePackage,
                                    ShopResourceJumpListener listener) {
        // mJumpListener is assigned only after this() returns, so initView cannot use it during
        // construction; the click handlers read it later, when tapped.
        this(context, R.style.Theme_dialog, shopResourcePackage);
        mJumpListener = listener;
    }

    /**
     * The returned listener is built in a field initializer and writes straight into this dialog's
     * views and into mBoolDownloaded.
     */
    public ResourceDownloadListener getResourceDownloadListener() {
        return mListener;
    }

    private void initView(ShopResourcePackageV2
                                  shopResourcePackage) {
        // setContentView must come first, because every findViewById below, and
        // updateWindowParams, needs the inflated layout.
        setContentView(R.layout.layout_resourcedownload_ad_dialog);
        mRlPercent = findViewById(R.id.rl_percent);
        mTvPercent = findViewById(R.id.tv_percent);
        mDefaultAdView = findViewById(R.id.layout_ad_empty);
        mDefaultAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    OnEvent_2_61.onEventWithoutArgs(getContext(), "shop_addlg_default_subscribe_click");
                }
                // getActivity may return null here; the route is still built with "from" set to
                // shop.
                Router.getInstance().build("subsribeact").
                        putExtra("from", "shop").exec(getActivity());

            }
        });
        mAdDefaultAdViewContent = findViewById(R.id.ll_rootview_content);
        // Screens 1440 px wide or wider get a 15 dp left padding on the default ad content.
        if (ScreenSizeUtil.getScreenWidth() >= 1440) {
            mAdDefaultAdViewContent.setPadding(DensityUtil.dip2px(getContext(), 15), 0, 0, 0);
        }

        mTvPercentOff = (TextView) findViewById(R.id.tv_percentoff);
        mTvLowestPrice = (TextView) findViewById(R.id.tv_lowestprice);
        setPercentOff();
        setLowestPrice();

        mAdRootView = findViewById(R.id.ll_adrootview);
        mProgressBar = findViewById(R.id.progressbar);
        mTvResourceDownloadStatus = findViewById(R.id.tv_resourcedownload_status);
        mIvResourceIcon = findViewById(R.id.iv_resourcedownload_icon);
        int colorsLen = backgroundColors.length;
        // Gives the icon a random background colour from backgroundColors, which shows behind or
        // in place of the loaded image.
        mIvResourceIcon.setBackgroundColor(backgroundColors[new Random().nextInt(colorsLen - 1)]);
        mIvClose = findViewById(R.id.iv_resource_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onUseResource ignores the tap until mBoolDownloaded is true, so taps during a
                // download do nothing.
                onUseResource(shopResourcePackage);
            }
        });
        updateWindowParams();
        // The icon image loads only when there is a package with a non-empty index image URL;
        // otherwise only the coloured background shows.
        if (shopResourcePackage != null) {
            String downloadUrl = shopResourcePackage.getIndexImgUrl();
            if (!TextUtils.isEmpty(downloadUrl)) {
                mDownloader.loadBitmap(getContext(), downloadUrl, mIvResourceIcon);
            }
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The cancel event is only sent when the dialog closes before a successful
                // download. For a collage the event value is the localized description; for other
                // categories it is the event name.
                if (!mBoolDownloaded && shopResourcePackage != null) {
                    Map<String, String> eventMapp = new HashMap<String, String>();
                    String category = OnEvent_2_61.getCategoryString(shopResourcePackage.getCategory());
                    eventMapp.put("category", category);
                    eventMapp.put(category, shopResourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ?
                            new LocalizedString(shopResourcePackage.getDescription()).getString() :
                            shopResourcePackage.getEventname());
                    OnEventKeys.onEventWithArgs(getContext(), "shop_addlg_default_subscribe_cancel",
                            eventMapp);
                }

                // Clearing the animation stops the slide-in if the dialog closes while the ad is
                // still moving.
                if (mAdRootView != null) {
                    mAdRootView.clearAnimation();
                }

            }
        });
    }

    /**
     * Styles a localized promotion string in two parts, giving the number substring the large
     * style and the rest the small style. The number is taken to sit at the start of the full
     * string or at its end.
     */
    private void setPercentOff() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String percentOfStr = context.getResources().getString(R.string.str_shop_resaddlg_precentoff);
        try {
            String percentOfStrNumb = context.getResources().getString(R.string.str_shop_resaddlg_precentoff_numb);

            SpannableStringBuilder ssb = new SpannableStringBuilder(percentOfStr);

            boolean numberFirst = percentOfStr.startsWith(percentOfStrNumb);

            TextAppearanceSpan smallSpan = new TextAppearanceSpan(context, R.style.style_shopaddlg_small_percentoff);

            TextAppearanceSpan largeSpan = new TextAppearanceSpan(context, R.style.style_shopaddlg_large_percentoff);

            if (numberFirst) {
                ssb.setSpan(largeSpan, 0, percentOfStrNumb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(smallSpan, percentOfStrNumb.length(), percentOfStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // With the number last, the final numLen characters are large: for "Save 50%" with
                // number "50%", small covers 0..5 and large covers 5..8.
                int numLen = percentOfStrNumb.length();
                ssb.setSpan(smallSpan, 0, percentOfStr.length() - numLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(largeSpan, percentOfStr.length() - numLen, percentOfStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mTvPercentOff.setText(ssb);

        } catch (Exception e) {
            mTvPercentOff.setText(percentOfStr);
        }

    }

    /**
     * Works like setPercentOff, with the normal style for the text and the yellow style for the
     * number part, at either end of the string.
     */
    private void setLowestPrice() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String lowestPriceStr = context.getResources().getString(R.string.str_shop_resaddlg_lowprice);
        try {
            String lowestPriceStrNumb = context.getResources().getString(R.string.str_shop_resaddlg_lowprice_numb);

            SpannableStringBuilder ssb = new SpannableStringBuilder(lowestPriceStr);

            boolean numberFirst = lowestPriceStr.startsWith(lowestPriceStrNumb);

            TextAppearanceSpan normalSpan = new TextAppearanceSpan(context, R.style.style_shopaddlg_normal_lowestprice);

            TextAppearanceSpan yellowSpan = new TextAppearanceSpan(context, R.style.style_shopaddlg_yellow_lowestprice);

            if (numberFirst) {
                ssb.setSpan(yellowSpan, 0, lowestPriceStrNumb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(normalSpan, lowestPriceStrNumb.length(), lowestPriceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int numLen = lowestPriceStrNumb.length();
                ssb.setSpan(normalSpan, 0, lowestPriceStr.length() - numLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(yellowSpan, lowestPriceStr.length() - numLen, lowestPriceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mTvLowestPrice.setText(ssb);

        } catch (Exception e) {
            mTvLowestPrice.setText(lowestPriceStr);
        }

    }

    /**
     * Callbacks from the download side. Each one null-checks its views before touching them.
     */
    private ResourceDownloadListener mListener = new ResourceDownloadListener() {

        @Override
        public boolean ensureCancelDownload() {
            // Cancelling is allowed only when it has been enabled and the dialog is no longer
            // showing, so a download keeps going while the dialog is visible.
            return mEnableCancelDownload && !isShowing();
        }

        @Override
        public void onDownloadSucceed() {
            mBoolDownloaded = true;
            if (mTvResourceDownloadStatus != null) {
                // Forces the bar to 100 whatever progress was last reported, and turns the
                // percentage text into the use label that onUseResource responds to.
                mTvResourceDownloadStatus.setText(R.string.preview_bottom_downloaded);
            }
            if (mProgressBar != null) {
                mProgressBar.updateProgress(100);
            }
            if (mTvPercent != null) {
                mTvPercent.setText(R.string.preview_bottom_use_it);
            }
        }

        @Override
        public void onDownloadFailed(String errors) {
            if (mTvResourceDownloadStatus != null) {
                mTvResourceDownloadStatus.setText(R.string.download_fail);
            }
            // A failure hides the whole percentage row, so the use tap can't happen.
            // mBoolDownloaded stays false, so a later dismiss sends the cancel event.
            if (mRlPercent != null) {
                mRlPercent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloading(int progress) {
            // Shows the percentage row again, for example after an earlier failure hid it.
            if (mRlPercent != null && mRlPercent.getVisibility() != View.VISIBLE) {
                mRlPercent.setVisibility(View.VISIBLE);
            }
            if (mTvResourceDownloadStatus != null) {
                mTvResourceDownloadStatus.setText(R.string.preview_bottom_downloading);
            }

            if (mTvPercent != null) {
                // The text shows the raw value while the bar clamps it: progress 120 shows "120%"
                // with a full bar.
                mTvPercent.setText(progress + "%");
            }

            if (mProgressBar != null) {
                mProgressBar.updateProgress(progress);
            }
        }
    };


    /**
     * Shows the default subscribe view and hides the ad root until an ad renders into it through
     * the binder. With no Activity, debug builds throw and release builds only log.
     */
    public void bindAdView() {
        mDefaultAdView.setVisibility(View.VISIBLE);
        mAdRootView.setVisibility(View.GONE);
        Activity act = getActivity();
        if (act != null) {
            ResourceDownloadAds.viewBinder(act, generateViewBinder(act, mAdRootView), new NativeAdsFactory.AdsListener() {
                @Override
                public void render() {
                    setVisibilityAdViews();
                    if (CommonUtil.DEBUG) {
                        Log.e("ShopAdDialog", "ResourceDownloadAdDialog ad render setVisibilityAdViews");
                    }
                }

                @Override
                public void onClicked() {
                    if (CommonUtil.DEBUG) {
                        Log.e("ShopAdDialog", "ResourceDownloadAdDialog ad onClicked");
                    }
                }
            });
        } else {
            if (CommonUtil.DEBUG) {
                throw new IllegalArgumentException("ResourceDownloadAdDialog can not get " +
                        "Activity please ensure to transinto android.app.Activity");
            } else {
                String msg = "ResourceDownloadAdDialog can not get " +
                        "Activity please ensure to transinto android.app.Activity";
                Log.e("ShopAdDialog", msg);
            }
        }
    }

    private void setVisibilityAdViews() {
        // render may be called off the main thread, so the view change is posted to the decor
        // view. With no window, the ad stays hidden.
        if (Util.isOnMainThread()) {
            showAdRootView();
        } else {
            Window window = getWindow();
            if (window != null && window.getDecorView() != null) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        showAdRootView();
                    }
                });
            }
        }

    }

    private void showAdRootView() {
        if (mDefaultAdView != null) {
            // Removes the default view's click handler so that taps can no longer open the
            // subscribe route once the ad takes over.
            mDefaultAdView.setOnClickListener(null);
        }

        if (mAdRootView != null) {
            mAdRootView.setVisibility(View.VISIBLE);
            // Only y moves: from one full height of the ad below its place up to 0, over 800 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0.0F, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0F, TranslateAnimation.RELATIVE_TO_SELF,
                    1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
            translateAnimation.setDuration(800);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mDefaultAdView != null) {
                        // The default view becomes INVISIBLE, keeping its layout space, only once
                        // the ad has finished sliding over it.
                        mDefaultAdView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAdRootView.startAnimation(translateAnimation);
        }
    }

    public void unBindAdView() {
        // getActivity may be null here, as it is in bindAdView.
        ResourceDownloadAds.clearViewBinder(getActivity());
    }

    /**
     * Maps each ad asset to a view id inside v, so these ids must exist in the ad root layout.
     */
    public ViewBinder generateViewBinder(Activity activity, View v) {
        return new ViewBinder.Builder(v).setActivity(activity).
                titleId(R.id.native_title).
                iconImageId(R.id.native_icon).
                mainLayoutId(R.id.native_coverImage).
                textId(R.id.native_description).
                callToActionId(R.id.native_titleForAdButton).
                privacyInfoLayoutId(R.id.fb_adchoicesrootview).
                build();
    }

    private void updateWindowParams() {
        // The window is 57/72 of the screen width, so 1080 px gives 855 px, and the cover is width
        // / 1.9 high, 855 / 1.9 = 450 px.
        int width = AppConfig.getInstance().screenWidth * 57 / 72;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        FrameLayout flCoverImage = (FrameLayout) findViewById(R.id.native_coverImage);
        // The cast needs native_coverImage to sit inside a FrameLayout, or this throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flCoverImage.getLayoutParams();
        layoutParams.height = (int) ((float) width / 1.9f);
        flCoverImage.setLayoutParams(layoutParams);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ad binding follows window attachment, so each show binds an ad and each detach clears
        // it.
        bindAdView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unBindAdView();
    }

    public void enableCancelDownload(boolean enable) {
        mEnableCancelDownload = enable;
    }

    /**
     * Takes one getBaseContext step from the dialog's context and returns the result only if it is
     * an Activity. Any deeper wrapping, or a context that is not an Activity, gives null, which
     * callers check.
     */
    public Activity getActivity() {
        Context cxt = getContext();
        if (cxt instanceof ContextWrapper) {
            cxt = ((ContextWrapper) cxt).getBaseContext();
        }

        if (cxt instanceof Activity) {
            return (Activity) cxt;
        }

        return null;
    }

    @Override
    public void onUseResource(ShopResourcePackageV2 shopResourcePackage) {
        if (shopResourcePackage != null && mBoolDownloaded) {
            // dismiss runs before forwarding, so the dismiss listener already sees mBoolDownloaded
            // as true and sends no cancel event.
            dismiss();
            if (mJumpListener != null) {
                mJumpListener.onUseResource(shopResourcePackage);
            }
        }

    }


    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 shopResourcePackage) {
        // This dialog never reports a resource as locked.
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 shopResourcePackage, OnBoolResultListener onBoolResultListener) {

    }
}
