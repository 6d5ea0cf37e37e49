/*
 * Binds each watermark's thumbnail into a square cell, showing a selection marker on the current
 * position and reporting taps to the listener. A tap updates the stored position, calls the
 * listener, redraws all cells so the marker moves, hides the cell's new badge and records it as
 * seen in shared preferences under the key held in the badge's tag, then logs a selection event
 * with the index. Preferences are opened lazily on first use.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvemex.facecam.AppConfig;
import com.melmemex.stat.StatApi;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 水印列表 recyclerview 适配器, 实现了点击和选择效果
 */
public class WatermarkRecyclerAdapter extends RecyclerView.Adapter<WatermarkRecyclerAdapter.WatermarkRecyclerViewHolder> {

    /**
     * Index whose cell shows the selection marker; starts at the first item and changes on a tap
     * or through setCurrentPosition.
     */
    private int mCurrentSelectedPosition = 0;
    private final LayoutInflater mLayoutInflater;
    private List<Watermark> mWatermarkList = new ArrayList<>();
    private OnWatermarkSelectedListener mOnWatermarkSelectedListener;
    private SharedPreferences mPref = null;
    private Context mContex = null;

    public WatermarkRecyclerAdapter(Context context, List<Watermark> list) {
        mContex = context;
        mLayoutInflater = LayoutInflater.from(context);
        mWatermarkList = list;
    }

    @Override
    public WatermarkRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_watermark, parent, false);
        // Cell side is one third of the screen width after 15 dp margins on each side; e.g. a 1080
        // px screen where dp2px gives 45 px yields (1080 - 45 * 2) / 3 = 330 px.
        int itemPixelSize = (AppConfig.getInstance().screenWidth - UIUtils.dp2px(mContex, 15.0f) * 2) / 3;
        view.getLayoutParams().width = itemPixelSize;
        view.getLayoutParams().height = itemPixelSize;
        return new WatermarkRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WatermarkRecyclerViewHolder holder, final int position) {

        // Every bind sets the marker either way, because a recycled holder may still show the
        // state of an earlier item.
        if (position == mCurrentSelectedPosition) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.thumbView.setImageResource(mWatermarkList.get(position).mThumbResId);
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set; position is the value captured when
                // this cell was bound.
                if (mOnWatermarkSelectedListener != null) {
                    mCurrentSelectedPosition = position;
                    mOnWatermarkSelectedListener.onWatermarkSelected(mWatermarkList.get(position), position);
                    // Rebinding all cells clears the marker from the previous selection and draws
                    // it on the new one.
                    notifyDataSetChanged();

                    if (holder.newIconView.getVisibility() == View.VISIBLE) {
                        holder.newIconView.setVisibility(View.GONE);
                        // The preference key comes from the badge's tag; with a null or empty tag
                        // the badge is hidden only on this view and nothing is saved.
                        String sp = (String) holder.newIconView.getTag();
                        if (sp != null && !sp.isEmpty())
                            setWaterMarkNewIconValue(sp, false);
                    }

                    //统计
                    HashMap map = new HashMap();
                    // The index is sent as a string value.
                    map.put(WatermarkEventName.KEY_SELECT_INDEX, "" + position);
                    StatApi.onEvent(mContex, WatermarkEventName.EVENT_WATERMARK_SELECT, map);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWatermarkList.size();
    }

    public void setOnWatermarkSelectedListener(OnWatermarkSelectedListener listener) {
        mOnWatermarkSelectedListener = listener;
    }

    public static class WatermarkRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        View selectedView;
        ImageView newIconView;

        WatermarkRecyclerViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.iv_watermark_selected);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_watermark_thumb);
            newIconView = (ImageView) itemView.findViewById(R.id.watermark_new_icon);
        }
    }

    /**
     * 设置选中卡片
     *
     * @param position
     */
    public void setCurrentPosition(int position) {
        // Does not call the selection listener; only the marker is redrawn.
        mCurrentSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 卡片选择接口
     */
    public interface OnWatermarkSelectedListener {
        void onWatermarkSelected(Watermark watermark, int position);
    }

    /**
     * 获取是否显示new图标, true显示, false不显示
     *
     * @param str 区分不同图标key
     * @return
     */
    public boolean getThumbNewIconValue(String str) {
        if (mPref == null)
            mPref = mContex.getSharedPreferences(WatermarkUtil.SP_NAME, Context.MODE_PRIVATE);
        // Keys never written read as true, so a badge shows until its key is first set to false.
        return mPref.getBoolean(str, true);
    }

    /**
     * 设置不同水印new图标的显示
     *
     * @param str   区分不同图标的key
     * @param value
     */
    public void setWaterMarkNewIconValue(String str, boolean value) {
        if (mPref == null)
            mPref = mContex.getSharedPreferences(WatermarkUtil.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(str, value);
        // apply writes asynchronously and reports no failure to the caller.
        editor.apply();
    }
}
