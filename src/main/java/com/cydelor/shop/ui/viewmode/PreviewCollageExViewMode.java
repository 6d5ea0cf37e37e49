/*
 * Builds the preview screen for a collage-style shop package by swapping the base bottom bar for
 * one from its own layout and sizing a blurred backdrop view. It then loads the package's index
 * image through the shared downloader. While the image loads, a progress dialog is shown. When the
 * image arrives, it is shown as-is in the content view, and a faded, blurred crop of it is shown
 * behind. The bottom bar switches between download and use states from the resource status that
 * the resource manager reports.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.util.BitmapUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

public class PreviewCollageExViewMode extends PreviewBaseViewMode {

    private ImageView mIvBlur = null;
    private ImageView mIvContentBg = null;
    private ImageView mIvContent = null;
    private Dialog mLoadingDialog = null;
    /**
     * Width-to-height ratio of the blur view, computed in setupViews and read by createBlurBmp so
     * the blurred bitmap has the same proportions as the view; it is 1 until setupViews runs.
     */
    private float mBlurRatio = 1f;

    public PreviewCollageExViewMode(Activity activity, ShopResourcePackageV2 resourcePackage) {
        super(activity, resourcePackage);
        setupViews();
    }

    protected void setupViews() {
        // The inherited bottom bar is emptied and detached so that the bar inflated from the
        // collage layout, looked up below, takes its place.
        bottomLayout.removeAllViews();
        mainLayout.removeView(bottomLayout);
        View.inflate(activity, R.layout.main_rl_preview_collageex, mainLayout);

        mIvBlur = (ImageView) mainLayout.findViewById(R.id.iv_blur);
        ViewGroup.LayoutParams layoutParams = mIvBlur.getLayoutParams();
        layoutParams.width = ScreenSizeUtil.getScreenWidth();
        // The blur view is square plus 13dp of extra height; e.g. a 1080px-wide screen where 13dp
        // is 39px gives 1080x1119 and a ratio of about 0.965.
        layoutParams.height = ScreenSizeUtil.getScreenWidth() + DensityUtil.dip2px(activity, 13);
        mBlurRatio = 1f * layoutParams.width / layoutParams.height;
        mIvBlur.setLayoutParams(layoutParams);

        mIvContentBg = (ImageView) mainLayout.findViewById(R.id.iv_content_bg);
        mIvContent = (ImageView) mainLayout.findViewById(R.id.iv_content);

        // bottomLayout and the widgets after it are reassigned to views from the newly inflated
        // layout, so later base-class updates act on these views.
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_preview_collageex_bottom);
        describeText = (TextView) bottomLayout.findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) bottomLayout.findViewById(R.id.progress_preview_bottom_downloading);
        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5));
        useImage = (ImageView) bottomLayout.findViewById(R.id.use_image);
        useLayout = (LinearLayout) bottomLayout.findViewById(R.id.preview_use_ll);
        useLayout.setOnClickListener(useClickListener);
        titleText.setText(null);
        initTopMargin();

        // Only the downloading and downloaded states change the bottom bar here; any other status
        // leaves it as inflated.
        int status = resourceManager.getShopResourceStatus(activity, resourcePackage);
        switch (status) {
            case ShopResourceManager.STATUS_DOWNLOADING:
                startDownload(status);
                break;
            case ShopResourceManager.STATUS_DOWNLOADED:
                mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                exchangeBottomLayout(mBooleanResourceDownloaded);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
            showLoading();
            downloader.loadBitmap(activity.getApplicationContext(), resourcePackage.getIndexImgUrl(), new Downloader.CallBack() {
                @Override
                public void onCallback(Bitmap bitmap, String model) {
                    // The bitmap is applied only if the callback's model matches the current index
                    // URL, so a result for some other URL is ignored and the dialog stays up.
                    if (resourcePackage.getIndexImgUrl().equals(model)) {
                        setImageBitmap(bitmap);
                        dismissLoading();
                    }
                }
            });
        }
    }

    private void initTopMargin() {
        RelativeLayout.LayoutParams ivBgLayoutParam = (RelativeLayout.LayoutParams) mIvContentBg.getLayoutParams();
        RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        int screenW = ScreenSizeUtil.getScreenWidth();
        // Widths below 720px use the smallest margins, widths above 1080px the largest, and 720 to
        // 1080 inclusive the middle pair.
        if (screenW < 720) {
            ivBgLayoutParam.topMargin = DensityUtil.dip2px(activity, 25);
            bottomParam.topMargin = DensityUtil.dip2px(activity, 325);
        } else if (screenW > 1080) {
            ivBgLayoutParam.topMargin = DensityUtil.dip2px(activity, 65);
            bottomParam.topMargin = DensityUtil.dip2px(activity, 430);
        } else {
            ivBgLayoutParam.topMargin = DensityUtil.dip2px(activity, 42);
            bottomParam.topMargin = DensityUtil.dip2px(activity, 375);
        }
        mIvContentBg.setLayoutParams(ivBgLayoutParam);
        bottomLayout.setLayoutParams(bottomParam);
    }

    @Override
    public void exchangeBottomLayout(boolean isDownloaded) {
        // The use listener is reattached on every call because a running download may replace it
        // with another handler.
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);
        useImage.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        if (isDownloaded) {
            useLayout.setBackgroundResource(R.drawable.shoppreview_use_bottom_style_v2_selector);
            describeText.setText(R.string.preview_bottom_use_it);
        } else {
            describeText.setText(R.string.preview_bottom_download);
            useLayout.setBackgroundResource(R.drawable.shoppreview_unlock_bottom_style_v2_selector);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void showLoading() {
        // No second dialog is opened while one is showing, and none is opened once the activity is
        // gone; isDestroyed is used from API 17, isFinishing before that.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() || activity == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing())) {
            return;
        }

        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is kept even if show threw, so dismissLoading later tests its isShowing
        // state.
        mLoadingDialog = dialog;
    }

    private void dismissLoading() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing() || activity == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing())) {
            return;
        }

        try {
            mLoadingDialog.dismiss();
            // The reference is cleared only after a successful dismiss; if dismiss throws, the
            // field keeps the old dialog.
            mLoadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImageBitmap(Bitmap currentBmp) {
        // A null bitmap leaves both image views unchanged.
        if (currentBmp != null) {
            mIvContent.setImageBitmap(currentBmp);
            Bitmap blurBmp = createBlurBmp(currentBmp);
            if (blurBmp != null && !blurBmp.isRecycled()) {
                mIvBlur.setImageBitmap(blurBmp);
                mIvBlur.setAlpha(0.75f);
            }
        }
    }

    private Bitmap createBlurBmp(Bitmap bitmap) {
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();

        // The central 3/4 of the image fills the top; the extra height below it gets a gradient fade
        int originW = bmpW * 3 / 4;
        int originH = bmpH * 3 / 4;
        int canvasW = originW;
        // Canvas height follows the blur view ratio; e.g. an 800x800 bitmap with ratio 0.965 gives
        // a 600x621 canvas, so otherH is 21.
        int canvasH = (int) (canvasW / mBlurRatio);
        int otherH = canvasH - originH;

        Bitmap newBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Paint gradientAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha runs from transparent at the rectangle's top (originH - otherH*2) to opaque white
        // otherH*3 below it, so the rectangle drawn below fades in from its top.
        gradientAlpha.setShader(new LinearGradient(0, originH - otherH * 2, 0, originH + otherH, 0, 0xFFFFFFFF, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(newBitmap);
        // Source rect runs from 1/8 to 7/8 of each side, the central 3/4 (100..700 for 800px),
        // scaled into the top originW x originH area.
        canvas.drawBitmap(bitmap,
                new Rect(bmpW >> 3, bmpH >> 3, bmpW * 7 >> 3, bmpH * 7 >> 3),
                new Rect(0, 0, originW, originH), null);

        // The faded rectangle starts 2*otherH above the cropped image's bottom edge and runs to
        // the canvas bottom; with the numbers above that is rows 558 to 621.
        canvas.drawRect(0, originH - otherH * 2, canvasW, canvasH, gradientAlpha);
        // The unblurred intermediate bitmap is recycled once the blur returns, so only the blurred
        // result is kept.
        Bitmap result = BitmapUtil.fastNoMaskblur(activity, newBitmap, 8);
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }

        return result;
    }
}
