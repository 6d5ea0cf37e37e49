/*
 * Feeds the voting card stack. It keeps its own list of works, sizes each inflated card to a 3:4
 * width-to-height ratio derived from the screen width, and loads the work image with Glide.
 * VoteActivity and the swipe callback share the list returned by getListVoteInfos, and index 0 is
 * taken as the card currently on top.
 */
package com.melmemex.beautycontest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.R;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter {
    /**
     * Card width divided by height; height is computed as width / 0.75.
     */
    private static final float ITEMRATIO = 0.75f;
    private Context mContext = null;
    private List<DetailWorkInfo> mListVoteInfos = null;

    public VoteAdapter(Context context) {
        mListVoteInfos = new ArrayList<DetailWorkInfo>();
        mContext = context;
    }

    public VoteAdapter(Context context, List<DetailWorkInfo> listInfos) {
        // The given list is copied into a new ArrayList, so later changes to the caller's list do
        // not reach the adapter. Null gives an empty adapter.
        mListVoteInfos = new ArrayList<DetailWorkInfo>();
        mContext = context;
        if (listInfos != null) {
            mListVoteInfos.addAll(listInfos);
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object handed out by getListVoteInfos.
     */
    public void updateData(List<DetailWorkInfo> listInfos) {
        mListVoteInfos.clear();
        if (listInfos != null) {
            mListVoteInfos.addAll(listInfos);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // 布局
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_vote_item, viewGroup, false);
        setItemViewLayoutParam(mContext, view);
        return new VodteAdapterViewHolder(view);
    }

    public void setItemViewLayoutParam(
            Context context,
            View itemView) {

        /**
         * 1.计算宽高
         */
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int c_leftMargin = 16;
        // Width is the screen minus 16dp on each side. E.g. 1080px at density 3 gives 1080 - 48*2
        // = 984px wide and 984 / 0.75 = 1312px tall.
        int width = screenWidth - DensityUtil.dip2px(context, c_leftMargin) * 2;
        int height = (int) (width / ITEMRATIO);
        /**
         * 2.设置itemView的长宽
         */
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VodteAdapterViewHolder myHolder = (VodteAdapterViewHolder) holder;
        ImageView img = myHolder.avatarImg;
        // Images are cached on disk and shown without Glide's fade-in, with the placeholder
        // visible until loading finishes.
        Glide.with(mContext)
                .load(mListVoteInfos.get(position).getImgUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_defualt_banner)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate())
                .into(img);

    }

    @Override
    public int getItemCount() {
        return mListVoteInfos.size();
    }

    /**
     * 获得数据
     */
    public List<DetailWorkInfo> getListVoteInfos() {
        // Returns the live list, not a copy, so whoever holds it changes what the adapter shows.
        return mListVoteInfos;
    }

    public DetailWorkInfo getCurrentWorkInfo() {
        // Null on an empty list; otherwise the work at index 0, the top card.
        if (mListVoteInfos.isEmpty()) {
            return null;
        }
        return mListVoteInfos.get(0);
    }

    /**
     * Holds the per-card views. VoteActivity fades alphaColorView, likeImg and dislikeImg during a
     * drag, and avatarImg shows the work image.
     */
    public static class VodteAdapterViewHolder extends RecyclerView.ViewHolder {
        View alphaColorView = null;
        ImageView avatarImg;
        ImageView likeImg,dislikeImg;

        VodteAdapterViewHolder(View itemView) {
            super(itemView);
            alphaColorView = itemView.findViewById(R.id.view_alpha_color);
            avatarImg = (ImageView) itemView.findViewById(R.id.iv_avatar);
            likeImg = (ImageView) itemView.findViewById(R.id.iv_like);
            dislikeImg = (ImageView) itemView.findViewById(R.id.iv_dislike);
        }
    }
}
