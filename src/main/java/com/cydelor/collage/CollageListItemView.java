/*
 * Shows one collage template in a list as a thumbnail with a badge icon, a lock overlay and a
 * download progress bar. setTemplateCollage stores the click listener and calls setCollage, which
 * loads a remote template's thumbnail by URL through Glide or shows a local template's drawable,
 * then picks the badge. onCollageClick, onDownloading, onDownloadSucceeded and onDownloadFailed
 * then switch the same views between badge and progress as a download advances.
 */
package com.cydelor.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.collage.R;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.YunTemplateCollage;

public class CollageListItemView extends RelativeLayout {
    public interface OnCollageClickListener {
        public void onNormalClick(TemplateCollage item, CollageListItemView v, int position);
        public void unLockResource(ResourceInfo resInfo, OnBoolResultListener listener);
    }
    private ImageView collageThumbImage;
    private ImageView collageLockImage;

    private TemplateCollage mTemplateCollage = null;
    private OnCollageClickListener onCollageClickListener = null;

    /**
     * Placeholder size, replaced in initControls by 75dp in pixels and used as Glide's square
     * override.
     */
    private int mThumbW = 90;
    private ProgressBar mYunDownProgress = null;
    private ImageView mYunDownIv = null;

    public CollageListItemView(Context context) {
        super(context);
        // Assigned before initControls because inflation uses it.
        mContext = context;
        initControls();
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControls();
    }

    /**
     * On success both the badge and the progress bar are hidden.
     */
    public void onDownloadSucceed() {
        mYunDownIv.setVisibility(GONE);
        mYunDownProgress.setVisibility(GONE);
    }

    /**
     * On failure a toast is shown, the badge comes back and the progress bar is hidden.
     */
    public void onDownloadFailed(String errInfo) {
        ToastUtil.showShortToast(mContext, R.string.sns_msg_network_unavailable);
        //
        mYunDownIv.setVisibility(VISIBLE);
        mYunDownProgress.setVisibility(GONE);
    }

    /**
     * Hides the badge, shows the progress bar only if it is not already visible, then sets the
     * progress.
     */
    public void onDownloading(int nProgress) {
        if (mYunDownIv != null) {
            mYunDownIv.setVisibility(GONE);
        }
        if (mYunDownProgress.getVisibility() != VISIBLE) {
            mYunDownProgress.setVisibility(VISIBLE);
        }
        mYunDownProgress.setProgress(nProgress);
    }

    private Context mContext;
    /**
     * Inflates the item layout into this view and looks up its children.
     */
    private void initControls() {

        inflate(mContext, R.layout.item_collage_list_new, this);
        mThumbW = DensityUtil.dip2px(getContext(), 75.0F);
        collageThumbImage = (ImageView) findViewById(R.id.collage_thumb);
        collageLockImage = (ImageView) findViewById(R.id.collage_lock);
        //yun
        mYunDownProgress = (ProgressBar) findViewById(R.id.collage_progress);
        mYunDownIv = (ImageView) findViewById(R.id.collage_down);
    }

    public void setCollage(TemplateCollage collage) {
        // A null template is ignored and the previous binding stays.
        if(collage == null) {
            return;
        }
        mTemplateCollage = collage;

        if (mTemplateCollage instanceof YunTemplateCollage) {
            Glide.with(mContext.getApplicationContext()).load(((YunTemplateCollage) mTemplateCollage).getThumbUrl())
                    .apply(new RequestOptions().placeholder(getResources().getDrawable(R.mipmap.ic_collage_down_placeholder))
                            .override(mThumbW, mThumbW).dontAnimate().centerCrop()).into(collageThumbImage);
            YunTemplateCollage yunTC = (YunTemplateCollage) mTemplateCollage;
            // Badge priority is locked, then paid, then hot, then new, then the download icon; the
            // first true flag wins.
            if(yunTC.isResourceLocked()) { // 锁定
                mYunDownIv.setImageResource(R.drawable.common_editpage_resource_lock);
            } else if(yunTC.isResourceConsumption()) { // 付费
                mYunDownIv.setImageResource(R.drawable.common_editpage_resource_pay);
            } else if(yunTC.isHotTag()) { // hot
                mYunDownIv.setImageResource(R.drawable.common_editpage_resource_hot);
            } else if(yunTC.isNewTag()) { // new
                mYunDownIv.setImageResource(R.drawable.common_editpage_resource_new);
            } else {
                mYunDownIv.setImageResource(R.drawable.ic_yun_down);
            }
            mYunDownIv.setVisibility(VISIBLE);

        } else {
            // 9: collage resource type
            if(ResourceOrder.containsInPurchaseList(9, mTemplateCollage.getTitle())){
                mYunDownIv.setImageResource(R.drawable.common_editpage_resource_pay);
                mYunDownIv.setVisibility(VISIBLE);
            } else {
                mYunDownIv.setVisibility(GONE);
            }
            //
            mYunDownProgress.setVisibility(GONE);
            collageThumbImage.setImageDrawable(mTemplateCollage.getThumbnail());
        }

        // Lock overlay follows isCollageLock, so an unbound item shows it.
        if (isCollageLock()) {
            collageLockImage.setVisibility(VISIBLE);
        } else {
            collageLockImage.setVisibility(GONE);
        }
    }

    public void setTemplateCollage(TemplateCollage templateCollage, OnCollageClickListener listener) {
        onCollageClickListener  = listener;
        setCollage(templateCollage);
    }

    public boolean isCollageLock() {
        // A missing template counts as locked.
        return mTemplateCollage == null || mTemplateCollage.isLock();
    }

    public void onCollageClick() {
        // Switches from badge to progress as soon as the item is clicked, before any progress
        // value arrives.
        mYunDownIv.setVisibility(GONE);
        mYunDownProgress.setVisibility(VISIBLE);
    }

    public ImageView asImageView() {
        return collageThumbImage;
    }
}
