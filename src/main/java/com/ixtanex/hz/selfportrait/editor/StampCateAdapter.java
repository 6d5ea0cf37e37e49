/*
 * Drives a list of sticker categories in a RecyclerView: each row shows the category thumbnail, a
 * "new" badge and a status icon, and the row matching the stored selection is drawn as selected.
 * Categories arrive through the constructor, updateStampCategorys or setNetCates, and setNetCates
 * also supplies a map from resource id to a flag that decides whether the status icon is shown. A
 * click logs an analytics event and then takes one of two paths. A locked cloud category is
 * unlocked through the editor listener before the item-click listener runs. Any other category
 * clears its new flags and forwards the click at once.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.OnItemClickListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.DensityUtil;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.stamp.StampCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sentinel for "no row": the initial selection, and the result of getPositionByName when no
     * name matches.
     */
    public final static int POSITION_NONE = -1;
    AppConfig appConfig = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<StampCategory> mCates = new ArrayList<StampCategory>();
    /**
     * Keyed by category resource id. Only an entry of false turns the status icon on; a missing
     * entry or true leaves it off. setNetCates replaces this field with the caller's map instead
     * of merging into it.
     */
    private Map<Integer, Boolean> mStampsMap = new HashMap<Integer, Boolean>();

    private View[] mViews = null;
    /**
     * Bound against each position in onBindViewHolder to set the row's selected state.
     */
    private int mSelectedPosition = POSITION_NONE;
    private OnItemClickListener mItemClickListener = null;
    private EditorViewStamp.OnEditorStampListener mOnEditorStampListener = null;

    public StampCateAdapter(Context context, List<StampCategory> stampCategoryList) {
        mContext = context;
        if (stampCategoryList != null && !stampCategoryList.isEmpty()) {
            mCates.addAll(stampCategoryList);
        }
        mInflater = LayoutInflater.from(context);
        appConfig = AppConfig.getInstance();
    }

    /**
     * Replaces the whole list and the selection, then redraws every row. A null or empty list
     * leaves the adapter empty.
     */
    public void updateStampCategorys(List<StampCategory> categorys, int selectPosition) {
        mCates.clear();
        if (categorys != null && !categorys.isEmpty()) {
            mCates.addAll(categorys);
        }
        mSelectedPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setOnEditorStampListener(EditorViewStamp.OnEditorStampListener listener) {
        mOnEditorStampListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Returns false and changes nothing when the position is already selected. Off the main thread
     * the new selection is stored but the rows are not refreshed, so they show it only after the
     * next refresh.
     */
    public boolean setSelect(int position) {
        if (mSelectedPosition == position) return false;
        mSelectedPosition = position;
        if (Util.isOnMainThread()) {
            notifyDataSetChanged();
        }
        return true;
    }

    private int getCount() {
        return mCates.size();
    }

    public Object getItem(int i) {
        return mCates.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; StampViewHolder sets the row's layout params itself.
        return new StampViewHolder(mInflater.inflate(R.layout.edit_stamp_cate_item, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final StampViewHolder stampHolder = (StampViewHolder) holder;
        final StampCategory category = mCates.get(position);
        Bitmap bmp = category.getThumbnail();

        // The placeholder goes in first so that a recycled row never keeps the previous category's
        // image while this one's thumbnail is missing or downloading.
        stampHolder.image.setImageResource(R.drawable.sticker_default_thumb_);
        stampHolder.itemView.setVisibility(View.VISIBLE);
        if (bmp != null) {
            stampHolder.image.setImageBitmap(bmp);
        } else {
            if (category.getThumbNetUrl() != null) {
                // The callback writes into this holder only if it still shows this category, since
                // it may have been rebound to another position by the time the download finishes.
                StampResManager.getInstance().downloadCategoryThumb(category, new StampResManager.OnThumbDownloadCallback() {
                    @Override
                    public void onThumbDownloadCallback(boolean success) {
                        if (success) {
                            Bitmap bmp = category.getThumbnail();
                            int pos = stampHolder.getAdapterPosition();
                            if (bmp != null && pos != RecyclerView.NO_POSITION && pos < mCates.size() && mCates.get(pos) == category) {
                                stampHolder.image.setImageBitmap(bmp);
                            }
                        }
                    }
                });
            } else {
                // Categories with neither a bitmap nor a URL are hidden; every bind first sets the
                // view back to VISIBLE, so a recycled holder is shown again.
                stampHolder.itemView.setVisibility(View.GONE);
            }
        }
        // Compared with the position passed to this bind, so a selection change shows only after
        // rows are rebound.
        stampHolder.itemView.setSelected(position == mSelectedPosition);

        // 映射中标记为 false 的分类显示资源状态图标
        boolean hasNet = false;
        // Example: with the map {12 → false}, category 12 gets hasNet = true; with {12 → true}, or
        // no entry for 12, hasNet stays false.
        if (mStampsMap.get(category.getResId()) != null) {
            hasNet = !mStampsMap.get(category.getResId());
        }
        boolean hasNetCommon = hasNet;

        stampHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "type" field is "recommend" for cloud categories and "local" for all others.
                HashMap<String, String> event_map = new HashMap<>();
                event_map.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_STICKER));
                event_map.put("type", category.isYunStamp()?"recommend":"local");
                event_map.put("sticker", category.getName());
                OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", event_map);

                // The unlock path runs only when a listener is set. Without a listener, a locked
                // cloud category falls through to the plain click path below.
                if (category.isYunStamp() && category.isResourceLocked() && mOnEditorStampListener != null) {
                    mOnEditorStampListener.unLockResource(category.getShopResourcePackageV2(), new OnBoolResultListener() {
                        @Override
                        public void onResultAttached(boolean success) {
                            if (success) {
                                // Once unlocked, the category is no longer a cloud one, so later
                                // clicks take the direct path and log as "local".
                                category.setYunStamp(false);
                                //红点不再显示
                                if (!TextUtils.isEmpty(category.getmTipsImageUrl())&&category.getmTipsImageUrl().length() > StampResManager.NO_PIC_LENGTH) {
                                    appConfig.setStampShopNewFlag(category.getResId() + "", false);

                                    appConfig.setNewIcon(category.getResId() + "", false);
                                }
                                if (mItemClickListener != null) {
                                    // Looks up the category's current index, since the list may
                                    // have changed before the async unlock returns.
                                    int index = mCates.indexOf(category);
                                    if (index >= 0) {
                                        mItemClickListener.onItemClick(stampHolder.itemView, index, category);
                                    }
                                }

                            }
                        }
                    });

                } else {
                    //红点不再显示
                    if (!TextUtils.isEmpty(category.getmTipsImageUrl())&& category.getmTipsImageUrl().length() > StampResManager.NO_PIC_LENGTH) {
                        appConfig.setStampShopNewFlag(category.getResId() + "", false);

                        appConfig.setNewIcon(category.getResId() + "", false);
                    }
                    if (mItemClickListener != null) {
                        // Uses the position captured when this row was bound, unlike the unlock
                        // path, which looks the category up again.
                        mItemClickListener.onItemClick(stampHolder.itemView, position, mCates.get(position));
                    }

                }
            }
        });
        // The badge needs all three conditions: a non-empty tips URL, a stored new flag for the
        // resource id, and a URL longer than NO_PIC_LENGTH. Each time it is shown, the new-icon
        // flag for that id is also set to true in AppConfig.
        if (!TextUtils.isEmpty(category.getmTipsImageUrl())&& appConfig.getStampShopNewFlag(category.getResId() + "")&&category.getmTipsImageUrl().length() > StampResManager.NO_PIC_LENGTH) {
            stampHolder.newTagView.setVisibility(View.VISIBLE);

            appConfig.setNewIcon(category.getResId() + "", true);
        } else {
            stampHolder.newTagView.setVisibility(View.GONE);

        }
        //根据资源状态显示图标
        if (hasNetCommon) {

            // Icons follow a fixed priority: lock, then pay (for consumption), then hot, then new,
            // and the cloud download icon when none of these apply.
            if (category.isResourceLocked()) {
                stampHolder.downloadIconView.setImageResource(R.drawable.common_editpage_resource_lock);
            } else {
                if (category.isResourceConsumption()) {
                    stampHolder.downloadIconView.setImageResource(R.drawable.common_editpage_resource_pay);
                } else if (category.isHotTag()) {
                    stampHolder.downloadIconView.setImageResource(R.drawable.common_editpage_resource_hot);
                } else if (category.isNewTag()) {
                    stampHolder.downloadIconView.setImageResource(R.drawable.common_editpage_resource_new);

                } else {
                    stampHolder.downloadIconView.setImageResource(R.drawable.icon_yun_download);

                }

            }
            stampHolder.downloadIconView.setVisibility(View.VISIBLE);
        } else {
            //已购买列表中的资源显示付费图标
            if (ResourceOrder.containsInPurchaseList(7, category.getName().toLowerCase())) {
                stampHolder.downloadIconView.setImageResource(R.drawable.common_editpage_resource_pay);
                stampHolder.downloadIconView.setVisibility(View.VISIBLE);
            } else {
                stampHolder.downloadIconView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Stops at the first category whose id has a new-icon count in AppConfig. An empty list gives
     * false.
     */
    private boolean isHaveNew() {
        boolean ishave = false;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            StampCategory category = (StampCategory) getItem(i);
            int cateId = category.getResId();
            if (appConfig.getNewIconCount(cateId + "")) {
                ishave = true;
                break;
            }
        }
        return ishave;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift whenever categories are reordered or inserted.
        return position;
    }

    @Override
    public int getItemCount() {
        return mCates == null ? 0 : mCates.size();
    }

    /**
     * Looks for an exact path match and returns the first one. When nothing matches, it returns
     * the current selection instead of POSITION_NONE. Example: with no match and selection 3, the
     * result is 3.
     */
    public int getIndexByPath(String path) {
        for (int i = 0; i < mCates.size(); i++) {
            if (mCates.get(i).getPath().equals(path)) return i;
        }
        return mSelectedPosition;
    }

    /**
     * Matches names without regard to case and returns the first hit.
     */
    public int getPositionByName(String name) {
        for (int i = 0; i < mCates.size(); i++) {
            if (mCates.get(i).getName().equalsIgnoreCase(name)) return i;
        }
        return POSITION_NONE;
    }

    /**
     * Puts the incoming categories first, in their order, then appends the existing ones they
     * lack, matched by equals. Example: current [A, B, C] and incoming [C, D] give [C, D, A, B]. A
     * null list leaves the categories untouched, but the map is still replaced. Nothing is redrawn
     * here, so the caller must refresh.
     */
    public void setNetCates(List<StampCategory> cateList, Map<Integer, Boolean> map) {
        if (cateList != null) {
            List<StampCategory> list = new ArrayList<StampCategory>();
            for (StampCategory cate : cateList) {
                list.add(cate);
            }
            for (StampCategory cate : mCates) {
                if (!list.contains(cate)) {
                    list.add(cate);
                }
            }
            mCates.clear();
            for (StampCategory cate : list) {
                mCates.add(cate);
            }
        }
        mStampsMap = map;
    }

    public int indexOfCate(StampCategory cate) {
        return mCates.indexOf(cate);
    }

    class StampViewHolder extends RecyclerView.ViewHolder {
        ImageView image = null;

        ImageView newTagView = null;
        ImageView downloadIconView = null;

        public StampViewHolder(View itemView) {
            super(itemView);
            // Each row is 82dp wide, converted to pixels, and fills the parent's height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 82.0f), RecyclerView.LayoutParams.MATCH_PARENT));
            image = (ImageView) itemView.findViewById(R.id.stamp_cate_image);
            newTagView = (ImageView) itemView.findViewById(R.id.tag_new_btn_shop);
            downloadIconView = (ImageView) itemView.findViewById(R.id.download_icon);

        }
    }
}
