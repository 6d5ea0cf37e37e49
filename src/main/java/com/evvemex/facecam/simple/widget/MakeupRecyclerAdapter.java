/*
 * Binds a list of makeup templates to fixed-width cells. Each cell gets a selection cover, a tag
 * icon for cloud or purchased items, and a progress indicator for positions flagged as
 * downloading. updateData changes the list passed in at construction in place. Downloading flags
 * are kept by adapter position, so they follow positions rather than items. A click logs an
 * analytics event, sends locked cloud templates with a package through an unlock dialog, and
 * otherwise reports the selection to the listener.
 */
package com.evvemex.facecam.simple.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvemex.facecam.R;
import com.evvemex.facecam.simple.res.LocalTemplate;
import com.evvemex.facecam.simple.res.YunTemplate;
import com.evvemex.facecam.widget.ResourceUnlockUtil;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.DensityUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupRecyclerAdapter extends RecyclerView.Adapter<MakeupRecyclerAdapter.FilterRecyclerViewHolder> {
    private Activity mContext;
    private List<LocalTemplate> mMakeUpList = null;
    private final LayoutInflater mLayoutInflater;
    private final OnItemSelectedListener selListener;
    /**
     * Only the presence of a key matters; every stored value is true.
     */
    private Map<Integer, Boolean> mMapDownLoad;

    /**
     * -1 means nothing is selected yet.
     */
    int mSelectIndex = -1;

    public MakeupRecyclerAdapter( Activity context, OnItemSelectedListener selectedListener ){
        // Starts from an empty ArrayList so updateData has a mutable list to clear and refill.
        this(context, selectedListener, new ArrayList<LocalTemplate>());
    }

    /**
     * The list is kept by reference, so later updateData calls change the caller's list too.
     */
    public MakeupRecyclerAdapter( Activity context, OnItemSelectedListener selectedListener, List<LocalTemplate> list ){
        mContext = context;
        mMakeUpList = list;
        selListener = selectedListener;
        mLayoutInflater = LayoutInflater.from(context);
        mMapDownLoad = new HashMap<>();
    }

    @Override
    public FilterRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.simple_item, parent, false);
        FilterRecyclerViewHolder viewHolder = new FilterRecyclerViewHolder(view);
       return viewHolder;
    }

    public void addDownLoadIndex(int pos) {
        // Positions outside the current item count are ignored, so flags can only be set for rows
        // that exist.
        if (pos > -1 && pos < getItemCount()) {
            mMapDownLoad.put(pos, true);
        }
    }

    public void removeDownLoadIndex(int pos) {
        if (pos > -1 && pos < getItemCount() &&
                mMapDownLoad.containsKey(pos)) {
            mMapDownLoad.remove(pos);
        }
    }

    public void updateData(List<LocalTemplate> list) {
        // A null or empty list is ignored, so this method can never empty the adapter.
        if (list != null && list.size() > 0) {
            // Copying first matters when the argument is the adapter's own list: clear would
            // otherwise empty the source before addAll runs.
            List<LocalTemplate> copy = new ArrayList<>(list);
            mMakeUpList.clear();
            mMakeUpList.addAll(copy);

            notifyDataSetChanged();
        }
    }

    public void setSelectIndex(int index) {
        // Notifies the old and then the new position, so both rows rebind and move the cover.
        if (index > -1 && index < getItemCount()) {
            notifyItemChanged(mSelectIndex);
            mSelectIndex = index;
            notifyItemChanged(mSelectIndex);
        }
    }

    @Override
    public void onBindViewHolder(final FilterRecyclerViewHolder holder, final int position) {
        LocalTemplate template = mMakeUpList.get(position);
        final LocalTemplate item = template;
        String tLabel = template.getName();
        holder.mItemView.setMakeUpName(tLabel);

        if (isYunTemplate(template)) {
            final YunTemplate yunTemplate = (YunTemplate) template;
            holder.mItemView.setMakeUpThumb(yunTemplate.getThumbUrl());
        } else {
            holder.mItemView.setMakeUpThumb(template.getThumb());
        }

        // The click handler reads this id back as the position check, so every bound row passes
        // it.
        holder.mItemView.setId(position);

        if (mSelectIndex == position) {
            holder.mItemView.setSelCover();
        } else {
            holder.mItemView.hideSelCover();
        }

        if (isYunTemplate(template)){
            int resId;
            final YunTemplate yunTemplate = (YunTemplate) template;

            // The first true check wins: pay, then lock, then hot, then new, then the plain
            // download icon. For example, a locked and hot template shows the lock icon.
            if (yunTemplate.isResourceConsumption()) {
                resId = R.drawable.common_editpage_resource_pay;
            } else if (yunTemplate.isResourceLocked()) {
                resId = R.drawable.common_editpage_resource_lock;
            } else if (yunTemplate.isHotTag()) {
                resId = R.drawable.common_editpage_resource_hot;
            } else if (yunTemplate.isNewTag()) {
                resId = R.drawable.common_editpage_resource_new;
            } else {
                resId = R.drawable.ic_yun_down;
            }

            holder.mItemView.setTagImageResource(resId);
            holder.mItemView.setDownIconVisible(View.VISIBLE);

        } else if (ResourceOrder.containsInPurchaseList(16,
                        new File(template.getResPath()).getName())) {
            holder.mItemView.setTagImageResource(R.drawable.common_editpage_resource_pay);
            holder.mItemView.setDownIconVisible(View.VISIBLE);
        } else {
            holder.mItemView.setDownIconVisible(View.GONE);
        }

        // For a cloud template flagged as downloading, the progress indicator replaces the down
        // icon set above.
        if (template instanceof YunTemplate &&
                mMapDownLoad.containsKey(position)) {
            holder.mItemView.setProgressDownloadVisible(View.VISIBLE);
            holder.mItemView.setDownIconVisible(View.GONE);
        } else {
            holder.mItemView.setProgressDownloadVisible(View.GONE);
        }

        // The handler keeps the position captured at this bind and reads mMakeUpList at that index
        // when clicked.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MakeListItemView itemView = (MakeListItemView) v;
                if (!itemView.isPressed()) {
                    int id = v.getId();
                    if (id >= 0) {
                        Map<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP));
                        eventMap.put("type", isYunTemplate(item) ? "recommend" : "local");
                        eventMap.put("photoboothv2", item.getENName());
                        OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", eventMap);
                        if (isYunTemplate(item)) {
                            YunTemplate yunTemplate = (YunTemplate) item;
                            // A locked template with a package opens the unlock dialog and reports
                            // selection only after a successful unlock. The return skips the
                            // direct selection below. A locked template without a package falls
                            // through to it.
                            if (yunTemplate.isResourceLocked()) {
                                ShopResourcePackageV2 shopResourceInfoV2 = yunTemplate.getShopResourcePackageV2();
                                if (shopResourceInfoV2 != null) {
                                    ResourceUnlockUtil unlockUtil = new ResourceUnlockUtil();
                                    unlockUtil.showShareUnlockDialog(mContext, shopResourceInfoV2.getResourceInfo(), new OnBoolResultListener() {
                                        @Override
                                        public void onResultAttached(boolean hasUnlocked) {
                                            if (hasUnlocked && selListener != null) {
                                                selListener.onItemSelected(itemView, mMakeUpList.get(position), position);
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        selListener.onItemSelected(itemView, mMakeUpList.get(position), position);
                    }
                }
            }
        });
    }

    private boolean isYunTemplate(LocalTemplate template) {
        return template instanceof YunTemplate;
    }


    @Override
    public void onViewRecycled(FilterRecyclerViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mMakeUpList.size();
    }

    public static class FilterRecyclerViewHolder extends RecyclerView.ViewHolder {
        MakeListItemView mItemView;

        FilterRecyclerViewHolder(View itemView) {
            super(itemView);
            mItemView = (MakeListItemView)itemView.findViewById(R.id.item_simple_list);
            // Fixes each cell at 60dp converted to pixels. The inflated view has layout params
            // because it was inflated against the parent.
            itemView.getLayoutParams().width = DensityUtil.dip2px(itemView.getContext(), 60.0F);
        }
    }

    /**
     * 条目选择事件的接口
     */
    public interface OnItemSelectedListener {
        /**
         * Receives the clicked cell, the template at that position and the position itself.
         */
        void onItemSelected(MakeListItemView itemView, LocalTemplate target, int position);
    }
}
