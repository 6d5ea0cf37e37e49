/*
 * Backs the graffiti strip in the editor: local items come from GraffitiFactory, and recommended
 * shop items (YunGraffiti) are appended when onShopResourceInfoAttached delivers them. Tapping a
 * ready local item selects it and reports its position through GraffitiAdapterCallback, while
 * tapping a shop item downloads it through the context's ResourceListener, first going through the
 * share-unlock dialog if it is locked. A successful download posts a NOTIFY and then a USE event
 * on EventBus. onShopResourceInfoEventAttached handles them: NOTIFY swaps the shop entry for the
 * local item built from the downloaded files, and USE selects it. mClickPosition is the selection
 * shared by binding, clicks and event handling.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.ixtanex.hz.selfportrait.editor.graffiti.factory.Graffiti;
import com.ixtanex.hz.selfportrait.editor.graffiti.factory.GraffitiFactory;
import com.ixtanex.hz.selfportrait.editor.graffiti.factory.YunGraffiti;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GraffitiAdapter extends RecyclerView.Adapter implements IRecommendResource {
    /**
     * The sentinel for "nothing selected" in mClickPosition and for "not found" from
     * findIndexOfRecommendList.
     */
    private static final int NULL = -1;

    private Context mContext;
    private List<Graffiti> mGraffitiList;
    private GraffitiAdapterCallback mCallback;
    /**
     * Index into mGraffitiList; starts on the first item, becomes NULL after clear, and shifts by
     * one when NOTIFY inserts at the front.
     */
    private int mClickPosition = 0;

    /**
     * Null when the context does not implement ResourceListener; shop items then cannot be
     * downloaded or unlocked, and off-main-thread refreshes are dropped.
     */
    private ResourceListener mYunResourceListener = null;

    public interface GraffitiAdapterCallback {
        void onGraffitiSelect(int position);
    }

    public GraffitiAdapter(Context context, GraffitiAdapterCallback callback) {
        mGraffitiList = new ArrayList<>();

        if (context instanceof ResourceListener) {
            mYunResourceListener = (ResourceListener) context;
        }

        this.mContext = context;
        this.mCallback = callback;
        // Loads the local list at once, so getItemCount is valid before the RecyclerView first
        // asks.
        notifyGraffitiList();
    }

    public int getCurrentPosition() {
        return mClickPosition;
    }

    public ResourceListener getResourceListener() {
        return mYunResourceListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Graffiti graffiti = mGraffitiList.get(position);

        // The "new" badge is keyed by the item's toString and shown only when the item is flagged
        // new and AppConfig's count check for that key passes.
        if (mGraffitiList.get(position).isTagNew() && AppConfig.getInstance().getNewIconCount(mGraffitiList.get(position).toString())) {
            viewHolder.tagNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagNew.setVisibility(View.GONE);
        }

        if (mClickPosition != position) {
            viewHolder.selectCover.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.selectCover.setVisibility(View.VISIBLE);
            // Selecting a badged item clears its flag in AppConfig, so the badge stays hidden on
            // later binds.
            if (viewHolder.tagNew.getVisibility() == View.VISIBLE) {
                AppConfig.getInstance().setNewIcon(mGraffitiList.get(position).toString(), false);
                viewHolder.tagNew.setVisibility(View.GONE);
            }
        }

        if (isYunTemplate(graffiti)) {
            YunGraffiti yunGraffiti = (YunGraffiti) graffiti;

            // Only one tag fits on downloadIcon, so the priority is pay, then lock, then hot, then
            // new, and otherwise the plain download icon.
            if (yunGraffiti.isResourceConsumption()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
            } else if (yunGraffiti.isResourceLocked()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_lock);
            } else if (yunGraffiti.isHotTag()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_hot);
            } else if (yunGraffiti.isNewTag()) {
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_new);
            } else {
                viewHolder.setTagImageResource(R.drawable.ic_yun_down);
            }
            viewHolder.setDownIconVisible(View.VISIBLE);
        } else if (ResourceOrder.containsInPurchaseList(14, graffiti.getName())) {
            viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
            viewHolder.setDownIconVisible(View.VISIBLE);
        } else {
            viewHolder.setDownIconVisible(View.GONE);
        }

        // The placeholder shows until Glide has loaded the thumbnail; DiskCacheStrategy.ALL caches
        // both the source and the resized image.
        Glide.with(mContext)
                .load(graffiti.getThumb())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.editor_graffiti_loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter())
                .into(viewHolder.imageView);

        // The listener captures the position and item from this bind, so it acts on whatever item
        // was bound to this row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing.
                if (mClickPosition != position) {
                    // Only shop items need the network; local items are selected offline.
                    if (isYunTemplate(graffiti) && !NetworkUtil.isNetworkAvailable(mContext)) {
                        ToastUtil.showShortToast(mContext, R.string.common_network_error);
                        return;
                    }

                    // The analytics event is sent before the lock, download and ready checks, so
                    // it is recorded even if the item ends up not selected.
                    Map<String, String> map = new HashMap<>();
                    map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI));
                    map.put("type", isYunTemplate(graffiti)? "recommend": "local");
                    map.put("graffiti", graffiti.getName());
                    OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);

                    if (isYunTemplate(graffiti)) {
                        final YunGraffiti yunGraffiti = (YunGraffiti) graffiti;
                        final ResourceInfo shopResourcePackageV2 = yunGraffiti.getShopResourcePackageV2();
                        // Download starts only if the unlock dialog reports success; a false
                        // result leaves the item as it is.
                        final OnBoolResultListener boolResultListener = new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(boolean result) {
                                if (result) {
                                    downloadResourcePage(viewHolder, shopResourcePackageV2);
                                }
                            }
                        };

                        if (yunGraffiti.isResourceLocked()) {
                            if (mYunResourceListener != null) {
                                mYunResourceListener.showShareUnlockDialog(shopResourcePackageV2, boolResultListener);
                            }
                        } else {
                            downloadResourcePage(viewHolder, shopResourcePackageV2);
                        }
                    } else {
                        // A local item that is not ready ignores the tap and the selection is
                        // unchanged.
                        if (mGraffitiList.get(position).isReady()) {
                            mClickPosition = position;
                            // A full refresh is needed because both the old and the new row must
                            // redraw their selection cover.
                            notifyDataSetChanged();
                            if (mCallback != null) {
                                mCallback.onGraffitiSelect(mClickPosition);
                            }
                        }
                    }
                }
            }
        });
    }

    private void downloadResourcePage(@NonNull final ViewHolder holder, @NonNull final ResourceInfo info) {
        // Without a listener there is nothing to download through, and the tap has no visible
        // effect.
        if (holder == null || mYunResourceListener == null) {
            return;
        }

        mYunResourceListener.downloadResourcePage(info, new ResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                holder.onDownloadSucceed();
                // The name is set to the event name because NOTIFY finds the entry by getEventname
                // while USE finds it by getResourceName; this makes both look up the same item.
                info.setResourceName(info.getEventname());
                // ACTION_RESOURCE_NOTIFY inserts the downloaded item into the list and
                // ACTION_RESOURCE_USE then selects it, so this order matters. Both posts reuse the
                // same info object, mutated in place.
                EventBus.getDefault().post(info.setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
                EventBus.getDefault().post(info.setAction(ResourceInfo.ACTION_RESOURCE_USE));
                // The download is recorded in ResourceOrder with its consumption flag, category
                // and event name.
                ResourceOrder.add(info.isResourceConsumption(), info.getCategory(), info.getEventname());
            }

            @Override
            public void onDownloadFailed(String errormsg) {
                holder.onDownloadFailed(errormsg);
            }

            @Override
            public void onDownloading(int progress) {
                holder.onDownloading(progress);
            }
        });
    }

    private boolean isYunTemplate(Graffiti graffiti) {
        return graffiti instanceof YunGraffiti;
    }

    @Override
    public int getItemCount() {
        return mGraffitiList.size();
    }

    public void notifyGraffitiList() {
        mGraffitiList = GraffitiFactory.getListItems(mContext);
        notifyDataSetChanged();
    }

    public void clear() {
        // With mClickPosition at NULL no row shows the cover, and the next tap on any row passes
        // the position check.
        mClickPosition = NULL;
        notifyDataSetChanged();
    }

    /**
     * Throws for an index outside the list, such as NULL after clear; callers pass the position
     * reported by onGraffitiSelect.
     */
    public Bitmap[] getGraffiti(int index) {
        return mGraffitiList.get(index).getGraffiti();
    }

    public int getMode(int index) {
        return mGraffitiList.get(index).getMode();
    }

    public String getGraffitiName(int index) {
        return mGraffitiList.get(index).getName();
    }

    public void destroy() {
    }

    /**
     * downloadIcon doubles as the tag badge and the download indicator; the progress bar replaces
     * it while a download runs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View selectCover;
        ImageView tagNew;
        ImageView downloadIcon;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectCover = itemView.findViewById(R.id.select_cover);
            selectCover.setBackgroundResource(R.drawable.shape_cover2);
            tagNew = (ImageView) itemView.findViewById(R.id.tag_new);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
        }

        public void onDownloadSucceed() {
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The toast uses the application context because the row's own context may be gone when a
         * background download fails; the download icon is restored so the user can tap again.
         */
        public void onDownloadFailed(String errormsg) {
            ToastUtil.showShortToast(AppConfig.getInstance().appContext, R.string.sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        public void onDownloading(int progress) {
            if (downloadIcon != null) downloadIcon.setVisibility(View.GONE);
            // Visibility is changed only once, not on every progress tick.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }

        public void setTagImageResource(int resId) {
            downloadIcon.setImageResource(resId);
        }

        public void setDownIconVisible(int visibility) {
            if (downloadIcon != null) downloadIcon.setVisibility(visibility);
        }
    }

    @Override
    public void onShopResourceInfoAttached(List<ResourceInfo> list, int category) {
        // Lists for other categories, and null or empty lists, are ignored.
        if (list != null && !list.isEmpty() && category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            final List<Graffiti> yunGraffitiList = new ArrayList<>();
            for (ResourceInfo info : list) {
                // Each shop entry is wrapped in a YunGraffiti that carries its ResourceInfo, and
                // bind and click read it back from there.
                YunGraffiti yunGraffiti = new YunGraffiti(mContext, null);
                yunGraffiti.setShopResourcePackageV2(info);
                yunGraffitiList.add(yunGraffiti);
            }
            Runnable attach = new Runnable() {
                @Override
                public void run() {
                    mGraffitiList.addAll(yunGraffitiList);
                    notifyDataSetChanged();
                }
            };
            // The list is changed and refreshed only on the main thread; from another thread the
            // append is posted and happens later.
            if (Util.isOnMainThread()) {
                attach.run();
            } else {
                UIUtils.postToMain(attach);
            }
        }
    }

    /**
     * EventBus calls this for every posted ResourceInfo, but only while this adapter is registered
     * as a subscriber.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo shopResourceInfo) {
        if (shopResourceInfo != null && shopResourceInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            if (CommonUtil.DEBUG) Log.e("GraffitiDebug", "onShopResourceInfoEventAttached  resourceName = " + shopResourceInfo.getResourceName());
            switch (shopResourceInfo.getAction()) {
                case ResourceInfo.ACTION_RESOURCE_NOTIFY:
                {
                    if (CommonUtil.DEBUG) Log.e("GraffitiDebug", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                    String resourceName = shopResourceInfo.getEventname();
                    // NOTIFY acts only once thumb.png exists in the resource's local folder;
                    // otherwise the event is ignored.
                    File thumb = new File(ResourceUtil.getResourceLocalPath(shopResourceInfo) + File.separator + "thumb.png");
                    if (thumb.exists()) {
                        int index = findIndexOfRecommendList(resourceName);
                        if (index != -1) {
                            // Replacing the entry at the same index keeps mClickPosition pointing
                            // at the same row.
                            mGraffitiList.remove(index);
                        } else {
                            // Inserting at the front shifts every row down one, so the selection
                            // follows it: a selection at 2 becomes 3.
                            mClickPosition += 1;
                        }
                        // a resource not yet listed goes to the front, ahead of the selection
                        mGraffitiList.add(index != -1 ? index : 0, GraffitiFactory.getItemByName(mContext, false, resourceName));
                        // Off the main thread the refresh goes through the listener; without a
                        // listener no refresh happens.
                        notifyDataSetChangedOnUiThread();
                    }
                    break;
                }
                case ResourceInfo.ACTION_RESOURCE_USE:
                {
                    if (CommonUtil.DEBUG) Log.e("GraffitiDebug", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                    // If the name is not found, the selection stays where it was, but the callback
                    // below still reports that position.
                    int index = findIndexOfRecommendList(shopResourceInfo.getResourceName());
                    if (index != -1) {
                        mClickPosition = index;
                    }
                    notifyDataSetChangedOnUiThread();
                    if (mCallback != null) {
                        // The callback runs on the posting thread, possibly before a posted
                        // refresh has run.
                        mCallback.onGraffitiSelect(mClickPosition);
                    }
                    break;
                }
            }
        }
    }

    private int findYunTemplateCounts() {
        int count = 0;
        for (Graffiti graffiti : mGraffitiList) {
            if (graffiti instanceof YunGraffiti) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Linear scan by exact name that returns the first match, or NULL if there is none.
     */
    private int findIndexOfRecommendList(String graffitiName) {
        for (int index = 0; index < mGraffitiList.size(); index++) {
            Graffiti graffiti = mGraffitiList.get(index);
            if (graffiti.getName().equals(graffitiName)) return index;
        }
        return NULL;
    }

    /**
     * Refreshes at once on the main thread; otherwise it is posted through the listener, and
     * without one it is skipped.
     */
    private void notifyDataSetChangedOnUiThread() {
        if (Util.isOnMainThread()) {
            notifyDataSetChanged();
        } else if (mYunResourceListener != null) {
            mYunResourceListener.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
