/*
 * Backs a RecyclerView row of font thumbnails and tracks one selected position, mixing local fonts
 * from FontFactory with remote shop fonts wrapped in YunFontItem. Tapping a local font selects it
 * at once and reports the position to the OnClickListener. Tapping a remote font needs a network
 * connection and may go through an unlock dialog; it is then downloaded through the
 * ResourceListener, which is the context if it implements that interface. When the download
 * succeeds, EventBus events come back into onShopResourceInfoEventAttached, which swaps in the
 * installed font and selects it. Remote entries arrive through onShopResourceInfoAttached, and
 * mClickPosition is shared, and shifted or clamped, by all of these paths.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.cydelor.common.utils.UIUtils;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;
import com.melmemex.filter.ui.IRecommendResource;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ResourceUtil;
import com.melmemex.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.ResourceListener;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TextEditAdapter extends RecyclerView.Adapter implements IRecommendResource {


    /**
     * Returned by findIndexOfRecommendList when no item matches; it has nothing to do with Java
     * null.
     */
    private static final int NULL = -1;

    /**
     * Local fonts from FontFactory come first, and remote YunFontItem entries are appended after
     * them; notifyFontList replaces the whole list.
     */
    private List<FontItem> mFontList = new ArrayList<>();
    /**
     * Starts at 0, so the first font is selected. List changes can push it out of range, which is
     * why the getCurrent methods clamp it before use.
     */
    private int mClickPosition = 0;
    private OnClickListener mOnClickListener;
    private Context mContext = null;
    /**
     * Set only when the context implements ResourceListener. While it is null, unlock dialogs,
     * downloads and off-main-thread refreshes are skipped.
     */
    private ResourceListener mYunResourceListener = null;

    public TextEditAdapter(Context context, OnClickListener listener) {
        mContext = context;
        if (context instanceof ResourceListener) {
            mYunResourceListener = (ResourceListener) context;
        }

        mOnClickListener = listener;
        mFontList = FontFactory.getListItems(context);
    }

    public ResourceListener getResourceListener() {
        return mYunResourceListener;
    }

    public int getCurrentPosition() {
        return mClickPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_recyclerview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final FontItem fontItem = mFontList.get(position);

        // The new badge needs both the item's own flag and a true result from AppConfig, keyed by
        // the item's toString value.
        if (fontItem.isTagNew() && AppConfig.getInstance().getNewIconCount(mFontList.get(position).toString())) {
            viewHolder.tagNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagNew.setVisibility(View.GONE);
        }

        // Binding the selected row while its new badge is showing stores the flag as false through
        // setNewIcon, so choosing a font marks it as seen.
        if (mClickPosition != position) {
            viewHolder.selectCover.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.selectCover.setVisibility(View.VISIBLE);
            if (viewHolder.tagNew.getVisibility() == View.VISIBLE) {
                AppConfig.getInstance().setNewIcon(mFontList.get(position).toString(), false);
                viewHolder.tagNew.setVisibility(View.GONE);
            }
        }

        // Badge priority for remote items is pay, then lock, then hot, then new, then the plain
        // download icon. For example, a locked item that is also hot shows the lock.
        if (isYunTemplate(fontItem)) {
            YunFontItem yunTemplateItem = (YunFontItem) fontItem;
            if (yunTemplateItem.isResourceConsumption()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
            } else if (yunTemplateItem.isResourceLocked()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_lock);
            } else if (yunTemplateItem.isHotTag()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_hot);
            } else if (yunTemplateItem.isNewTag()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_new);
            } else {
                viewHolder.setTagImageResource(R.drawable.ic_yun_down);
            }
            viewHolder.setDownIconVisible(View.VISIBLE);
        } else {
            // Local fonts show the pay badge only when ResourceOrder lists their name for category
            // 12; otherwise the icon view is hidden.
            if (ResourceOrder.containsInPurchaseList(12, fontItem.getName())) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
                viewHolder.setDownIconVisible(View.VISIBLE);
            } else {
                viewHolder.setDownIconVisible(View.GONE);
            }
        }

        // Remote items supply a thumbnail URL resized to the screen width.
        // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk rather than the
        // source data.
        Glide.with(mContext)
                .load(fontItem.getThumb())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.editor_font_loading)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .fitCenter()
                )
                .into(viewHolder.imageView);

        // The listener captures the position from this bind. Tapping the item that is already
        // selected does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickPosition != position) {
                    if (isYunTemplate(fontItem)) {
                        // Only remote items need the network; local fonts are selected even while
                        // offline.
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            ToastUtil.showShortToast(mContext, R.string.common_network_error);
                            return;
                        }
                    }

                    // The analytics event is logged before any unlock or download, so a tap that
                    // is later cancelled is still counted.
                    Map<String, String> map = new HashMap<>();
                    map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_FONT));
                    map.put("type", isYunTemplate(fontItem) ? "recommend" : "local");
                    map.put("font", fontItem.getName());
                    OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
                    if (isYunTemplate(fontItem)) {
                        final YunFontItem yunFontItem = (YunFontItem) fontItem;
                        final ResourceInfo shopResourcePackageV2 = yunFontItem.getShopResourcePackageV2();
                        // Callback for the unlock dialog; the download starts only on a true
                        // result.
                        OnBoolResultListener resultListener = new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean result) {
                                if (result) {
                                    downloadResourcePage(viewHolder, shopResourcePackageV2);
                                }
                            }
                        };
                        // A locked item with no ResourceListener does nothing when tapped.
                        if (yunFontItem.isResourceLocked()) {
                            if (mYunResourceListener != null) {
                                mYunResourceListener.showShareUnlockDialog(shopResourcePackageV2, resultListener);
                            }
                        } else {
                            downloadResourcePage(viewHolder, shopResourcePackageV2);
                        }
                    } else {
                        // Only local fonts change the selection here; remote ones are selected
                        // later by the ACTION_RESOURCE_USE event posted after download.
                        mClickPosition = position;
                        notifyDataSetChanged();

                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands the download to the ResourceListener and forwards progress, success and failure to the
     * holder bound at tap time. Selection is not changed here; it changes later through the posted
     * events.
     */
    private void downloadResourcePage(@NonNull final ViewHolder holder, @NonNull final ResourceInfo resourceInfo) {
        if (holder == null) {
            return;
        }

        if (mYunResourceListener != null) {
            mYunResourceListener.downloadResourcePage(resourceInfo, new ResourceDownloadListener() {
                @Override
                public void onDownloadSucceed() {
                    holder.onDownloadSucceed();
                    // The resource name is set to the event name before posting, because
                    // ACTION_RESOURCE_USE looks the item up by getResourceName.
                    resourceInfo.setResourceName(resourceInfo.getEventname());
                    // Order matters: ACTION_RESOURCE_NOTIFY swaps the remote item for the installed
                    // font, then ACTION_RESOURCE_USE selects it by name. The same object is posted
                    // twice with its action changed, so this relies on each post being delivered
                    // before setAction runs again.
                    EventBus.getDefault().post(resourceInfo.setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
                    EventBus.getDefault().post(resourceInfo.setAction(ResourceInfo.ACTION_RESOURCE_USE));
                    // The purchase or usage record is added only after both events have been
                    // posted, using the consumption flag, the category and the event name.
                    ResourceOrder.add(resourceInfo.isResourceConsumption(), resourceInfo.getCategory(), resourceInfo.getEventname());
                }

                @Override
                public void onDownloadFailed(String errorMessage) {
                    holder.onDownloadFailed(errorMessage);
                }

                @Override
                public void onDownloading(int progress) {
                    holder.onDownloading(progress);
                }
            });
        }
    }


    private boolean isYunTemplate(FontItem fontItem) {
        return fontItem instanceof YunFontItem;
    }

    @Override
    public int getItemCount() {
        return mFontList.size();
    }

    /**
     * Rebuilds the list from FontFactory, which drops any remote items appended earlier.
     * mClickPosition is left as it is and is clamped on the next getCurrent call.
     */
    public void notifyFontList(Context context) {
        mFontList = FontFactory.getListItems(context);
        notifyDataSetChanged();
    }

    public Typeface getTypeface(int position) {
        return mFontList.get(position).getTypeface();
    }

    /**
     * Clamps mClickPosition into 0 to size minus 1 and stores the result. For example, 7 with five
     * fonts becomes 4. On an empty list the index becomes -1 and get throws.
     */
    public Typeface getCurrentTypeface() {
        mClickPosition = mClickPosition < 0 ? 0 : mClickPosition;
        mClickPosition = mClickPosition >= mFontList.size() ? mFontList.size() - 1 : mClickPosition;
        return mFontList.get(mClickPosition).getTypeface();
    }

    public String getFontName(int position) {
        return mFontList.get(position).getName();
    }

    /**
     * Applies the same clamping as getCurrentTypeface, so both methods agree on the selected item.
     */
    public String getCurrentFontName() {
        mClickPosition = mClickPosition < 0 ? 0 : mClickPosition;
        mClickPosition = mClickPosition >= mFontList.size() ? mFontList.size() - 1 : mClickPosition;
        return mFontList.get(mClickPosition).getName();
    }

    /**
     * Resets the selection to the first font without calling the OnClickListener.
     */
    public void onTextClear() {
        mClickPosition = 0;
        notifyDataSetChanged();
    }

    public void destroy() {

    }

    /**
     * Ignores null or empty lists and any category other than fonts. Each ResourceInfo is wrapped
     * in a YunFontItem and appended after the existing items.
     */
    @Override
    public void onShopResourceInfoAttached(List<ResourceInfo> resourceInfoList, int type) {
        if (resourceInfoList == null || resourceInfoList.isEmpty()
                || type != ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            return;
        }

        final List<FontItem> yunFontItems = new ArrayList<>();

        for (ResourceInfo resourceInfo : resourceInfoList) {
            YunFontItem yunFontItem = new YunFontItem();
            yunFontItem.setShopResourcePackageV2(resourceInfo);
            yunFontItems.add(yunFontItem);
        }

        // The list is changed and the adapter notified in one step on the main thread, so the
        // RecyclerView never sees a changed list without a notification.
        Runnable attach = new Runnable() {
            @Override
            public void run() {
                mFontList.addAll(yunFontItems);
                notifyDataSetChanged();
            }
        };
        if (Util.isOnMainThread()) {
            attach.run();
        } else {
            UIUtils.postToMain(attach);
        }

    }

    /**
     * EventBus subscriber with the default posting thread mode, so it can run on whatever thread
     * posted the event; this is why refreshes go through notifyDataSetChangedOnUiThread.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event == null
                || event.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            return;
        }

        if (CommonUtil.DEBUG) Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());

        switch (event.getAction()) {

            case ResourceInfo.ACTION_RESOURCE_NOTIFY: {

                if (CommonUtil.DEBUG)
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");

                // The remote entry is matched by event name, which is what YunFontItem.getName
                // returns.
                String resourceName = event.getEventname();
                File thumbIconFile = new File(ResourceUtil.getResourceLocalPath(event) + File.separator + "thumb.png");
                // The event has an effect only if thumb.png exists in the resource's local folder;
                // otherwise it is ignored.
                if (thumbIconFile.exists()) {
                    int index = findIndexOfRecommendList(resourceName);
                    if (index != NULL) {
                        mFontList.remove(index);
                    } else {
                        // A font not yet listed goes to the front, shifting the selection by one
                        mClickPosition += 1;
                    }
                    // A matched remote entry is replaced in place. For example, a remote font at
                    // index 6 becomes the installed font at index 6, while an unlisted font goes
                    // to index 0.
                    mFontList.add(index != NULL ? index : 0, FontFactory.getItemByName(mContext, false, resourceName));
                    notifyDataSetChangedOnUiThread();

                }
                break;
            }

            case ResourceInfo.ACTION_RESOURCE_USE: {

                if (CommonUtil.DEBUG)
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                // If no item matches, the selection stays where it was, but the listener is still
                // called with the current position.
                int index = findIndexOfRecommendList(event.getResourceName());
                if (index != NULL) {
                    mClickPosition = index;
                }

                notifyDataSetChangedOnUiThread();

                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mClickPosition);
                }
                break;

            }
        }
    }


    /**
     * Caches the row's views. downloadIcon doubles as the badge image and the download indicator.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View selectCover;
        ImageView tagNew;
        ProgressBar progressDownload;
        ImageView downloadIcon;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            selectCover = view.findViewById(R.id.select_cover);
            tagNew = (ImageView) view.findViewById(R.id.tag_new);
            progressDownload = (ProgressBar) view.findViewById(R.id.progress_download);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
        }

        public void onDownloadSucceed() {
            downloadIcon.setVisibility(View.GONE);
            progressDownload.setVisibility(View.GONE);
        }

        /**
         * Shows the toast through the application context and shows the icon again so the user can
         * retry.
         */
        public void onDownloadFailed(String errorMessage) {
            ToastUtil.showShortToast(AppConfig.getInstance().appContext, R.string.sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            progressDownload.setVisibility(View.GONE);
        }

        /**
         * Hides the badge icon and shows the progress bar. The progress value is passed to the bar
         * unchanged.
         */
        public void onDownloading(int progress) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }

            if (progressDownload.getVisibility() != View.VISIBLE) {
                progressDownload.setVisibility(View.VISIBLE);
            }
            progressDownload.setProgress(progress);
        }

        /**
         * Swaps the image on downloadIcon, the same view that setDownIconVisible and the download
         * callbacks show and hide.
         */
        public void setTagImageResource(int resId) {
            downloadIcon.setImageResource(resId);
        }

        public void setDownIconVisible(int visible) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(visible);
            }
        }
    }

    public interface OnClickListener {
        void onClick(int position);
    }


    /**
     * Counts the remote entries currently in the list.
     */
    private int findYunTemplateCounts() {
        int counts = 0;
        for (FontItem item : mFontList) {
            counts = item instanceof YunFontItem ? counts + 1 : counts;
        }
        return counts;
    }

    /**
     * Linear scan that returns the first index whose name equals resourceName, or NULL if none
     * matches.
     */
    private int findIndexOfRecommendList(String resourceName) {
        int index = NULL;
        for (int i = 0; i < mFontList.size(); i++) {
            if (mFontList.get(i).getName().equals(resourceName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Off the main thread, the refresh is posted through the ResourceListener; with no listener it
     * is skipped.
     */
    private void notifyDataSetChangedOnUiThread() {
        if (Util.isOnMainThread()) {
            notifyDataSetChanged();
        } else {
            if (mYunResourceListener != null) {
                mYunResourceListener.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
