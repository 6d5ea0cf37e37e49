/*
 * Shows particle effects in a RecyclerView, built from bundled and downloaded
 * ParticleImageEditInfo items plus recommended shop items that are appended later as
 * YunParticleImageEditInfo wrappers. Tapping a local item selects it and reports it to the item
 * listener. Tapping a recommended item starts a download through the ResourceListener taken from
 * the context, after a share-unlock dialog when the item is locked. A successful download posts
 * two ResourceInfo events; the @Subscribe handler in this class swaps the downloaded particle into
 * the list and then selects it. mCurrentPosition is the one selection index shared by binding,
 * clicks and those handlers.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.melmemex.base.OnItemListener;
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
import com.melmemex.util.ScreenSizeUtil;
import com.melmemex.util.TextFileUtil;
import com.melmemex.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.ResourceListener;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ParticleAdapter extends RecyclerView.Adapter implements IRecommendResource {
    private static final int NULL = -1;

    public void setOnItemClickListener(OnItemListener onItemListener) {
        mOnItemClickListener = onItemListener;
    }

    private OnItemListener mOnItemClickListener;
    private Context mContext;
    /**
     * Index of the highlighted row; it starts at 0 so the first item is selected, and clear() sets
     * it to -1 so that no row matches during binding.
     */
    private int mCurrentPosition = 0;
    /**
     * The adapter's own list; the constructor copies the caller's element references into it, so
     * adding or removing items in either list does not change the other.
     */
    private List<ParticleImageEditInfo> mListParticleVideoEditInfos = new ArrayList<ParticleImageEditInfo>();
    /**
     * Set only when the context implements ResourceListener; while it is null, recommended items
     * can't be downloaded or unlocked, and off-main-thread notifications are not sent.
     */
    private ResourceListener mYunResourceListener = null;

    public ResourceListener getResourceListener(){
        return mYunResourceListener;
    }

    public ParticleAdapter(Context cxt, List<ParticleImageEditInfo> listInfo) {
        mContext = cxt;
        if(cxt instanceof ResourceListener){
            mYunResourceListener = (ResourceListener)cxt;
        }
        if((listInfo != null) && (listInfo.size() > 0)){
            mListParticleVideoEditInfos.addAll(listInfo);
        }
    }

    public int getPosition(){
        return mCurrentPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(R.layout.editor_recyclerview_item, parent, false);
        ViewHolder vh = new ViewHolder(inflate);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The highlight cover follows mCurrentPosition, so every selection change needs a full
        // rebind through notifyDataSetChanged.
        viewHolder.selectCover.setVisibility(mCurrentPosition == position ? View.VISIBLE : View.INVISIBLE);
        final ParticleImageEditInfo info = mListParticleVideoEditInfos.get(position);
        // Tag priority for recommended items is pay, then lock, then hot, then new, and otherwise
        // the download icon; only the first matching flag is shown, so a locked item that is also
        // hot shows the lock.
        if(isYunTemplate(info)){
            YunParticleImageEditInfo yunInfo = (YunParticleImageEditInfo)info;
            if(yunInfo.isResourceConsumption()){
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
            }else if(yunInfo.isResourceLocked()){
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_lock);
            }else if(yunInfo.isHotTag()){
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_hot);
            }else if(yunInfo.isNewTag()){
                viewHolder.setTagImageResource(R.drawable.common_editpage_resource_new);
            }else{
                //判断状态，如果未下载则显示下载tag
                viewHolder.setTagImageResource(R.drawable.ic_yun_down);
            }
            viewHolder.setDownIconVisible(View.VISIBLE);
        }
        else if(ResourceOrder.containsInPurchaseList(17, info.getName())){
            viewHolder.setTagImageResource(R.drawable.common_editpage_resource_pay);
            viewHolder.setDownIconVisible(View.VISIBLE);
        }else{
            viewHolder.setDownIconVisible(View.GONE);
        }
        // The thumbnail source depends on the item kind (see getThumb); Glide shows a loading
        // placeholder meanwhile and caches the decoded resource on disk.
        final String imagePath = getThumb(mCurrentPosition == position, info);
        Glide.with(mContext)
                .load(imagePath)
                .apply(new RequestOptions().placeholder(R.drawable.editor_graffiti_loading).
                        diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                .into(((ViewHolder) holder).imageView);

        // The listener captures position and info at bind time; because every selection change
        // calls notifyDataSetChanged, the rebind refreshes these captured values.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is already selected does nothing.
                if (mCurrentPosition != position) {
                    // A recommended item needs a connection to download, so without one the tap
                    // ends here with a toast and the selection stays as it was.
                    if(isYunTemplate(info)
                            && !NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showShortToast(mContext, R.string.common_network_error);
                        return;
                    }
                    //粒子点击数据采集
                    Map<String ,String> map = new HashMap<>();
                    map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE));
                    // The analytics event reports recommended items by their shop event name and
                    // local items by their particle name.
                    map.put("type", isYunTemplate(info) ? "recommend" : "local");
                    map.put("particle", (isYunTemplate(info)) ? ((YunParticleImageEditInfo)info).getShopResourcePackageV2().getEventname() : info.getName());
                    OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
                    // A recommended item is not selected here; it becomes selected later through
                    // the ACTION_RESOURCE_USE event that is posted after a successful download.
                    if(isYunTemplate(info)){
                        final YunParticleImageEditInfo yunInfo = (YunParticleImageEditInfo)info;
                        final ResourceInfo shopResourcePackageV2 = yunInfo.getShopResourcePackageV2();
                        OnBoolResultListener shareListener = new OnBoolResultListener() {
                            @Override
                            public void onResultAttached(final boolean isConfirmed) {
                                if(isConfirmed){
                                    downloadResourcePage(viewHolder, shopResourcePackageV2);
                                }
                            }
                        };
                        // A locked item downloads only after the share-unlock dialog reports
                        // confirmation; without a ResourceListener the tap has no effect.
                        if(yunInfo.isResourceLocked()){
                            if (mYunResourceListener != null) {
                                mYunResourceListener.showShareUnlockDialog(shopResourcePackageV2, shareListener);
                            }
                        }else{
                            downloadResourcePage(viewHolder, shopResourcePackageV2);
                        }
                    }else{
                        mCurrentPosition = position;
                        notifyDataSetChanged();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(holder.itemView, position , info);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the download to the ResourceListener and shows its progress, success and failure on
     * the tapped row's ViewHolder. It returns without doing anything when no listener is set.
     */
    private void downloadResourcePage(@NonNull final ViewHolder viewHolder, @NonNull final ResourceInfo resourceInfo){
        if(null == viewHolder || null == mYunResourceListener){
            return;
        }
        mYunResourceListener.downloadResourcePage(resourceInfo, new ResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                viewHolder.onDownloadSucceed();

                // The name must be set before posting, because the ACTION_RESOURCE_USE handler
                // looks the item up by resource name.
                resourceInfo.setResourceName(resourceInfo.getEventname());
                // Order matters: ACTION_RESOURCE_NOTIFY inserts the downloaded particle into the
                // list, then ACTION_RESOURCE_USE selects it. The same object is posted twice with
                // its action changed in between, so this relies on delivery happening during
                // post().
                EventBus.getDefault().post(resourceInfo.setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
                EventBus.getDefault().post(resourceInfo.setAction(ResourceInfo.ACTION_RESOURCE_USE));
                ResourceOrder.add(resourceInfo.isResourceConsumption(), resourceInfo.getCategory(), resourceInfo.getEventname());
            }

            @Override
            public void onDownloadFailed(String message) {
                viewHolder.onDownloadFailed(message);
            }

            @Override
            public void onDownloading(int progress) {
                viewHolder.onDownloading(progress);
            }
        });
    }

    private boolean isYunTemplate(ParticleImageEditInfo info){
        return info instanceof YunParticleImageEditInfo;
    }

    private String getThumb(boolean isSelected, ParticleImageEditInfo info) {
        if(isYunTemplate(info)){
            YunParticleImageEditInfo yunInfo = (YunParticleImageEditInfo)info;
            final ResourceInfo yunIteamInfo = yunInfo.getShopResourcePackageV2();
            if(null != yunIteamInfo){
                return BitmapServerUtil.getResizeBitmapUri(yunIteamInfo.getThumburl(), ScreenSizeUtil.getScreenWidth());
            }
        }
        if (ParticleImageEditInfoFactory.isDownloadedItem(info)) {
            return info.getThumbnailPath();
        }
        return "file:///android_asset/" + info.getThumbnailPath();
    }

    @Override
    public int getItemCount() {
        return mListParticleVideoEditInfos.size();
    }

    /**
     * Deselects every row, because -1 matches no position in onBindViewHolder.
     */
    public void clear() {
        mCurrentPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Handles ResourceInfo events for the particle category only; downloadResourcePage posts the
     * two actions in order. It refreshes through notifyDataSetChangedOnUiThread because the
     * calling thread is checked, not assumed.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
        if (resourceInfo == null || resourceInfo.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE)
            return;
        if(CommonUtil.DEBUG){
            Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
        }

        ParticleImageEditInfo currentPtclInfo = null;
        int posn = -1;

        @NonNull String name;
        switch (resourceInfo.getAction()) {
            case ResourceInfo.ACTION_RESOURCE_NOTIFY:

                if (CommonUtil.DEBUG)
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                name = resourceInfo.getEventname();
                // Reads config.json from the resource's local folder; when the text read is empty,
                // the list is left as it is.
                String config = TextFileUtil.read(ResourceUtil.getResourceLocalPath(resourceInfo) + File.separator + "config.json");
                if (!TextUtils.isEmpty(config)) {
                    //如果列表里已经有这个粒子，则删除原有的，再添加
                    posn = findIndexOfRecommendList(name);
                    // A recommended wrapper is named by its event name, so a downloaded
                    // recommended item is found here and replaced at the same index. With [A, B,
                    // C] and selection 1, replacing B keeps index 1 selected. A new item D instead
                    // goes to index 0, giving [D, A, B, C], and the selection moves to 2 so that B
                    // stays highlighted.
                    if (posn != -1) {
                        mListParticleVideoEditInfos.remove(posn);
                    } else {
                        mCurrentPosition++;
                    }
                    //不在列表里的粒子放在最前面
                    mListParticleVideoEditInfos.add(posn != -1 ? posn : 0, ParticleImageEditInfoFactory.getParticleImageEditInfoByName(mContext, false, name));
                    notifyDataSetChangedOnUiThread();
                }
                break;

            case ResourceInfo.ACTION_RESOURCE_USE:
                if (CommonUtil.DEBUG)
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                // ACTION_RESOURCE_USE selects the item with this name. If none is found, the
                // previous selection is reported again.
                posn = findIndexOfRecommendList(resourceInfo.getResourceName());
                if (posn != -1) {
                    mCurrentPosition = posn;
                }
                // Reads the item at the selection, which may be unchanged, and reports it with a
                // null view because no row was tapped.
                currentPtclInfo = mListParticleVideoEditInfos.get(mCurrentPosition);
                notifyDataSetChangedOnUiThread();

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, mCurrentPosition, currentPtclInfo);
                }
                break;
        }
    }

    /**
     * Notifies at once on the main thread; on any other thread it posts the notification through
     * the ResourceListener, and without a listener no notification is sent.
     */
    private void notifyDataSetChangedOnUiThread(){
        if (Util.isOnMainThread()) {
            ParticleAdapter.this.notifyDataSetChanged();
        }else{
            if(null != mYunResourceListener){
                mYunResourceListener.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ParticleAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private int findYunTemplateCounts(){
        int cnt = 0;
        for (ParticleImageEditInfo info : mListParticleVideoEditInfos){
            if(info instanceof YunParticleImageEditInfo){
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * 在推荐列表里找到该特效的位置
     */
    private int findIndexOfRecommendList(String resourseName) {
        // Exact, case-sensitive match on the item name; the first match wins.
        for (int i = 0; i < mListParticleVideoEditInfos.size(); i++) {
            ParticleImageEditInfo info = mListParticleVideoEditInfos.get(i);
            if (info.getName().equals(resourseName))
                return i;
        }
        //如果该资源是自己下载的 则 没有出现在推荐列表
        return -1;
    }

    /**
     * Wraps each shop ResourceInfo in a YunParticleImageEditInfo named by its event name and
     * appends these after the existing items. The list change and the notify run together on the
     * main thread, posted there when the call comes from another thread. Empty input or any other
     * category is ignored.
     */
    @Override
    public void onShopResourceInfoAttached(List<ResourceInfo> resourceInfos, int category){
        if (resourceInfos == null || resourceInfos.isEmpty() || category != ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            return;
        }

        final List<ParticleImageEditInfo> addTemplates = new ArrayList<ParticleImageEditInfo>();
        for (ResourceInfo resInfo : resourceInfos){
            final YunParticleImageEditInfo yunInfo = new YunParticleImageEditInfo();
            yunInfo.setName(resInfo.getEventname());
            yunInfo.setShopResourcePackageV2(resInfo);
            addTemplates.add(yunInfo);
        }
        Runnable attach = new Runnable() {
            @Override
            public void run() {
                mListParticleVideoEditInfos.addAll(addTemplates);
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
     * 通过ViewHolder，状态根据ViewHolder的变化而显示界面
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View selectCover;

        ImageView tagNew;
        ProgressBar progressDownload;
        /**
         * downloadIcon also serves as the tag view: setTagImageResource swaps its drawable and
         * setDownIconVisible shows or hides it.
         */
        ImageView downloadIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            selectCover = itemView.findViewById(R.id.select_cover);
            selectCover.setBackgroundResource(R.drawable.shape_cover2);
            tagNew = (ImageView) itemView.findViewById(R.id.tag_new);
            progressDownload = (ProgressBar) itemView.findViewById(R.id.progress_download);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
        }

        /**
         * After a download both the tag icon and the progress bar are hidden.
         */
        public void onDownloadSucceed() {
            downloadIcon.setVisibility(View.GONE);
            progressDownload.setVisibility(View.GONE);
        }

        /**
         * On failure a network toast is shown through the application context, the icon comes back
         * and the progress bar is hidden.
         */
        public void onDownloadFailed(String message) {
            ToastUtil.showShortToast(AppConfig.getInstance().appContext, R.string.sns_msg_network_unavailable);
            downloadIcon.setVisibility(View.VISIBLE);
            progressDownload.setVisibility(View.GONE);
        }

        /**
         * Hides the icon and shows the bar on the first progress update, then passes progress to
         * ProgressBar.setProgress unchanged, so its range follows the bar's maximum.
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

        public void setTagImageResource(int resId){
            downloadIcon.setImageResource(resId);
        }

        public void setDownIconVisible(int visibility) {
            if (null != downloadIcon) {
                downloadIcon.setVisibility(visibility);
            }
        }
    }

}
