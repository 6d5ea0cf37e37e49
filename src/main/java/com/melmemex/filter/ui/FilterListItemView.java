/*
 * A filter list cell that stacks a thumbnail, a name label, a pressed cover, a favourite mark, a
 * lock, a "new" badge, a divider and a download tag with a progress bar. isPressed is overridden
 * to mean "cover is visible", and setFavorite uses it to decide whether to change the cover image.
 * The resource info drives the tag icon that setThumb chooses. Download callbacks switch the tag
 * and the progress bar between each other. The favourite animation runs through a Handler that
 * posts one message per frame.
 */
package com.melmemex.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melmemex.base.BaseItem;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.filter.Filter;
import com.melmemex.filter.R;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class FilterListItemView extends RelativeLayout {

    /**
     * Handler message code for each step of the favourite animation.
     */
    private static final int MSG_ANIMATION = 0x1001;
    private Context mContext = null;
    private Handler mHandler = null;
    private ImageView mImage = null;
    private TextView mText = null;
    private Filter mFilter = null;
    protected ImageView mCover = null;
    private ImageView mLockView = null;
    private ImageView mFavView = null;
    private ImageView mDevider = null;
    private boolean mIsSelected = false;
    private boolean mIsFavorite = false;
    private boolean isNew = false;

    private int mThumbW = 90;
    private ResourceInfo mShopResourcePackageV2 = null;
    private ImageView mIvTag;
    private ProgressBar mProgressDownload;

    public ImageView getmDevider() {
        return mDevider;
    }

    public FilterListItemView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    protected void initViews() {
        // Inflates the item layout into this view, so every findViewById below searches inside it.
        inflate(mContext, R.layout.item_filter_list, this);
        mImage = findViewById(R.id.iv_magic_cate_bk);
        mText = findViewById(R.id.tv_magic_cate_text);
        mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat indefinitely.
        mText.setMarqueeRepeatLimit(-1);
        mCover = findViewById(R.id.iv_magic_cate_cover);
        mLockView = findViewById(R.id.iv_magic_cate_lock);
        mFavView = findViewById(R.id.filter_item_favorite);
        mDevider = findViewById(R.id.filter_item_devider);
        mProgressDownload = findViewById(R.id.progress_download);
        mIvTag = findViewById(R.id.iv_download);
    }

    //如果同步加载预览缩略图
    public void setFilterThumb(Bitmap bitmap) {
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
            // The leading b0 is the alpha byte, which gives the cover a translucent tint over the
            // thumbnail.
            mCover.setBackgroundColor(Color.parseColor("#b0ff3c5e"));
        }
    }

    public void setShopResourcePackageV2(ResourceInfo shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    public boolean isRecommended() {
        // With no resource info attached, this and the other tag queries below return false.
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption() {
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceConsumption();
    }

    public void onDownloadSucceed() {
        mIvTag.setVisibility(GONE);
        mProgressDownload.setVisibility(GONE);
    }

    public void onDownloadFailed(String messsage) {
        // The message argument is not read. The tag icon is shown again and the progress bar
        // hidden.
        ToastUtil.showShortToast(mContext, R.string.sns_msg_network_unavailable);
        mIvTag.setVisibility(VISIBLE);
        mProgressDownload.setVisibility(GONE);
    }

    public void onDownloading(int progress) {
        if (mIvTag != null) {
            mIvTag.setVisibility(GONE);
        }
        // Making the bar visible only when it is not already visible keeps repeated progress calls
        // from re-setting visibility.
        if (mProgressDownload.getVisibility() != VISIBLE) {
            mProgressDownload.setVisibility(VISIBLE);
        }
        mProgressDownload.setProgress(progress);
    }

    public void setThumb(@NonNull String thumb) {
        // An empty thumb returns early, leaving both the image and the tag icon unchanged.
        if (TextUtils.isEmpty(thumb)) {
            return;
        }
        String url = BitmapServerUtil.getResizeBitmapUri(thumb, mContext);
        Glide.with(mContext)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loadbmp_default))
                .into(mImage);

        // Only one icon is shown, picked in priority order: lock, then pay, then hot, then new,
        // and otherwise the download icon.
        if (isResourceLocked()) {
            mIvTag.setImageResource(R.drawable.common_editpage_resource_lock);
        } else if (isResourceConsumption()) {
            mIvTag.setImageResource(R.drawable.common_editpage_resource_pay);
        } else if (isHotTag()) {
            mIvTag.setImageResource(R.drawable.common_editpage_resource_hot);
        } else if (isNewTag()) {
            mIvTag.setImageResource(R.drawable.common_editpage_resource_new);
        } else {
            mIvTag.setImageResource(R.drawable.ic_yun_down);
        }

        mIvTag.setVisibility(VISIBLE);
    }

    public void setFilterName(String name) {
        mText.setText(name);
    }

    public void setFilterName(String name, String textColor) {
        mText.setTextColor(Color.parseColor(textColor));
        mText.setText(name);
    }

    public String getFilterName() {
        return (mText != null) ? mText.getText().toString() : null;
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
        if (mFilter != null) {
            // The filter's path is looked up in the purchase list under code 4. A null filter
            // leaves the tag as it was.
            boolean isConsumption = ResourceOrder.containsInPurchaseList(4, mFilter.getPath());
            if (isConsumption) {
                mIvTag.setImageResource(R.drawable.common_editpage_resource_pay);
                mIvTag.setVisibility(VISIBLE);
            } else {
                mIvTag.setVisibility(GONE);
            }
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setFavorite(boolean fav) {
        setFavorite(fav, false);
    }

    public void setFavorite(boolean fav, boolean ani) {
        mIsFavorite = fav;
        // The favourite mark always follows the flag, but the cover image changes only while the
        // item counts as pressed.
        mFavView.setVisibility(mIsFavorite ? VISIBLE : GONE);

        if (isPressed()) {
            if (mIsFavorite) {
                if (ani) {
                    startFavoriteAnimation();
                } else {
                    mCover.setImageResource(R.mipmap.filter_item_fav9);
                }
            } else {
                mCover.setImageResource(R.mipmap.filter_item_select);
            }
        }
    }

    private void startFavoriteAnimation() {
        if (mHandler == null) {
            // Created on first use, with no Looper argument, so it is bound to the calling
            // thread's Looper.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ANIMATION) {
                        if (mIsFavorite) {
                            // arg1 counts frames from 0, and the id arithmetic relies on fav1 to
                            // fav9 having consecutive resource ids. For example, arg1 0 shows fav1
                            // and arg1 8 shows fav9, which ends the chain after eight 50 ms
                            // delays. Clearing the favourite flag stops it at the next step.
                            int resId = R.mipmap.filter_item_fav1 + msg.arg1;
                            mCover.setImageResource(resId);
                            if (resId < R.mipmap.filter_item_fav9) {
                                Message message = Message.obtain(mHandler,
                                        MSG_ANIMATION, msg.arg1 + 1, 0);
                                mHandler.sendMessageDelayed(message, 50);
                            }
                        }
                    }
                }
            };
        }

        // An empty message has arg1 0, so the animation starts at the first frame.
        mHandler.sendEmptyMessage(MSG_ANIMATION);
    }

    public void showPressedImage() {
        showPressedBtnBg();
        if (mIsFavorite) {
            mCover.setImageResource(R.mipmap.filter_item_fav9);
        } else {
            mCover.setImageResource(R.mipmap.filter_item_select);
        }
    }

    public void showPressedBtnBg() {
        // Shows the cover with no image, which makes isPressed return true.
        mCover.setVisibility(VISIBLE);
        mCover.setImageDrawable(null);
    }

    @Override
    public boolean isPressed() {
        // Pressed state is taken from the cover's visibility, not the view's own pressed flag.
        return mCover.getVisibility() == VISIBLE;
    }

    public void showNoneSeekBarPressedImage() {
        mCover.setImageBitmap(null);
        mCover.setVisibility(VISIBLE);
    }

    public void showFilterStoreImage() {
        mImage.setImageResource(R.drawable.store_filter_selector);
    }

    public void hidePressedImage() {
        mCover.setVisibility(GONE);
    }

    public void showDevider() {
        mDevider.setVisibility(VISIBLE);
        // Top, right and bottom padding are reset to 0, keeping only the left padding.
        setPadding(getPaddingLeft(), 0, 0, 0);
    }

    public void hideDevider() {
        mDevider.setVisibility(GONE);
        // The 12dp gap goes on the side away from the text start: the left in right-to-left
        // layouts, the right otherwise.
        if (CommonUtil.isRtlLayout()) {
            setPadding(DensityUtil.dip2px(mContext, 12), 0, getPaddingRight(), 0);
        } else {
            setPadding(getPaddingLeft(), 0, DensityUtil.dip2px(mContext, 12), 0);
        }
    }

    public void showItemLock() {
        mLockView.setVisibility(VISIBLE);
    }

    public void hideItemLock() {
        mLockView.setVisibility(GONE);
    }

    public void setAsNew() {
        isNew = true;
        findViewById(R.id.iv_new_filter).setVisibility(VISIBLE);
    }

    public boolean clearNew() {
        // Returns true only when the badge was showing and has just been hidden.
        boolean ret = false;
        if (isNew) {
            isNew = false;
            findViewById(R.id.iv_new_filter).setVisibility(GONE);
            ret = true;
        }
        return ret;
    }


    BaseItem mItem = null;

    public void setItem(BaseItem item) {
        mItem = item;
    }

    public BaseItem getItem() {
        return mItem;
    }
}
