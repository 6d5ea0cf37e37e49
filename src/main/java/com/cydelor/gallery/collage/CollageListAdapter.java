/*
 * Binds a list of TemplateCollage items to CollageListItemView rows and tracks one selected
 * position in currentIndex. Each bind marks its row selected or not, and binding the selected row
 * also calls the listener's onNormalClick for that item. A click first blocks YunTemplateCollage
 * items when no network is available, then logs an event carrying the template's file name. It
 * then either asks the listener to unlock a locked YunTemplateCollage, or moves the selection when
 * the item view reports no lock. Each path that changes or keeps the selection refreshes every
 * row.
 */
package com.cydelor.gallery.collage;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.base.OnBoolResultListener;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ToastUtil;
import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.YunTemplateCollage;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.gallery.R;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageListAdapter extends RecyclerView.Adapter<CollageListAdapter.CollageRecyclerViewHolder> {

    private List<TemplateCollage> mTemplateCollageList = new ArrayList<>();
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final CollageListItemView.OnCollageClickListener mOnCollageClickListener;
    /**
     * -1 matches no position, so no row is drawn as selected.
     */
    private int currentIndex = -1;

    public CollageListAdapter(Context context, List<TemplateCollage> list, int defaultIndex, CollageListItemView.OnCollageClickListener listener) {
        this.mTemplateCollageList = list;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mOnCollageClickListener = listener;
        this.currentIndex = defaultIndex;
    }

    /**
     * All rows are refreshed, since the new list may differ in size or content and the selection
     * may move.
     */
    public void updateData(List<TemplateCollage> list, int defaultIndex) {
        this.mTemplateCollageList = list;
        this.currentIndex = defaultIndex;
        notifyDataSetChanged();
    }

    @Override
    @TargetApi(17)
    public CollageRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollageListItemView collageListItemView = new CollageListItemView(mContext);
        try {
            // Forces left-to-right layout in each row; any exception is swallowed so the row is
            // still created.
            collageListItemView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Exception ex) {}
        CollageRecyclerViewHolder holder = new CollageRecyclerViewHolder(collageListItemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollageRecyclerViewHolder holder, final int position) {
        final TemplateCollage templateCollage = mTemplateCollageList.get(position);
        holder.listItemView.setTemplateCollage(mTemplateCollageList.get(position), mOnCollageClickListener);
        holder.listItemView.setTag(mTemplateCollageList.get(position));
        // Because this runs on every bind of the selected row, the listener hears onNormalClick
        // again after each notifyDataSetChanged, not only after a real click.
        if (position == currentIndex) {
            holder.listItemView.asImageView().setSelected(true);
            if (mOnCollageClickListener != null) {
                mOnCollageClickListener.onNormalClick(mTemplateCollageList.get(currentIndex), holder.listItemView, currentIndex);
            }
        } else {
            holder.listItemView.asImageView().setSelected(false);
        }
        holder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, a YunTemplateCollage click only shows a toast and returns, before
                // logging or any change to the selection.
                if (mTemplateCollageList.get(position) instanceof YunTemplateCollage
                    && !NetworkUtil.isNetworkAvailable(mContext)) {
                    ToastUtil.showShortToast(mContext, R.string.common_network_error);
                    return;
                }
                String path = templateCollage.getPath();
                // Stays -1 when the path has no separator or getPath returns null (the thrown
                // exception is caught), so the full path is logged. With a separator, "dir/name"
                // is cut to "name".
                int index = -1;
                try {
                    index = path.lastIndexOf(File.separator);
                } catch (Exception ex) {

                }
                if (index != -1) {
                    path = path.substring(index + 1, path.length());
                }
                Map<String, String> map = new HashMap<>();
                map.put("category", OnEvent_2_61.getCategoryString(9));
                map.put("type", isYunTemplate(templateCollage) ? "recommend" : "local");
                map.put("collageex", path);
                OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
                if (templateCollage instanceof YunTemplateCollage) {
                    YunTemplateCollage yunTemplateCollage = (YunTemplateCollage)templateCollage;
                    // A locked item goes to the listener along with a callback, and the selection
                    // moves only when the callback reports true. The return skips the normal
                    // selection below; with no listener the click falls through to it.
                    if (yunTemplateCollage.isResourceLocked()) {
                        if (mOnCollageClickListener != null) {
                            mOnCollageClickListener.unLockResource(yunTemplateCollage.getShopResourcePackageV2(), new OnBoolResultListener() {
                                @Override
                                public void onResultAttached(boolean b) {
                                    if (b) {
                                        currentIndex = position;
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                // When the row view reports a lock the old selection is kept, but the rows are
                // still refreshed.
                if (!((CollageListItemView)v).isCollageLock()) {
                    currentIndex = position;
                }
                notifyDataSetChanged();
            }
        });
    }

    private boolean isYunTemplate(TemplateCollage temp) {
        return temp instanceof YunTemplateCollage;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mTemplateCollageList == null ? 0 : mTemplateCollageList.size();
    }

    public static class CollageRecyclerViewHolder extends RecyclerView.ViewHolder {

        CollageListItemView listItemView;

        CollageRecyclerViewHolder(View itemView) {
            super(itemView);
            // The cast means every row view must be a CollageListItemView, which
            // onCreateViewHolder ensures.
            this.listItemView = (CollageListItemView)itemView;
        }
    }
}
