/*
 * Shows a ranked list of works, each as a fixed-size tile with the work image, the author's
 * circular avatar, a like count and a rank badge. onCreateViewHolder inflates one layout, gathers
 * its views into a RankingsViewHolder and sizes the tile. onBindViewHolder then fills that holder
 * from the list entry at the same position. Taps on the image and on the author area report to the
 * registered OnItemClickListener with codes 0 and 2 and the bound position.
 */
package com.melmemex.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.GlideCircleTransform;
import com.evvemex.facecam.R;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.Util;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class RankingsAdapter extends RecyclerView.Adapter<RankingsAdapter.RankingsViewHolder> {
    private static final float ITEMRATIO = 0.75f;
    private Context mContext = null;
    private List<DetailWorkInfo> mRankPersonInfoList = null;
    /**
     * Badges for ranks one to three in order; the last entry serves every rank after the third.
     */
    private int[] mResIds = {R.drawable.ic_rank_1st, R.drawable.ic_rank_2nd, R.drawable.ic_rank_3rd, R.drawable.ic_rank_others};
    private GlideCircleTransform mGlideCircleTransform = null;

    public RankingsAdapter(Context context, List<DetailWorkInfo> lists) {
        mContext = context;
        mRankPersonInfoList = lists;
        // Avatar transform that crops to a circle with a 1 dp white border.
        mGlideCircleTransform = new GlideCircleTransform(context, context.getResources().getColor(R.color.white), UIUtils.dp2px(mContext, 1.0F));
    }

    @Override
    public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses this layout, and the tile size is fixed here because it depends
        // only on screen width.
        View conView = LayoutInflater.from(mContext).inflate(R.layout.layout_ranklist_small_item, null);
        ImageView ivContent = (ImageView) conView.findViewById(R.id.iv_content);
        RelativeLayout bottomHeadLayout = (RelativeLayout) conView.findViewById(R.id.bottom_head_rl);
        ImageView civHeadIcon = (ImageView) conView.findViewById(R.id.civ_head_icon);
        TextView tvLikes = (TextView) conView.findViewById(R.id.tv_likes);
        TextView tvRank = (TextView) conView.findViewById(R.id.tv_rank);
        ImageView ivRankAfterThree = (ImageView) conView.findViewById(R.id.iv_rank_afterthree);
        ImageView ivRankTopThree = (ImageView) conView.findViewById(R.id.iv_rank_topthree);


        RankingsViewHolder holder = new RankingsViewHolder(conView, bottomHeadLayout, civHeadIcon, ivContent, tvLikes, tvRank, ivRankTopThree, ivRankAfterThree);
        setItemViewLayoutParam(mContext, conView);
        return holder;
    }

    /**
     * Uses the same formula as setItemViewLayoutParam, so it reports the tile size. At density 3
     * on a 1080 px screen: margin = 48, contentWidth = 120, itemWidth = (1080 - 120) / 2 + 30 =
     * 510 and itemHeight = 680.
     */
    public Point getItemSize() {
        int defaultMargin = DensityUtil.dip2px(mContext, 16.0F);
        int contentWidth = 5 * defaultMargin / 2;
        int itemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - contentWidth) / 2 + DensityUtil.dip2px(mContext, 10.0F);
        int itemHeight = (int) (itemWidth / ITEMRATIO);
        return new Point(itemWidth, itemHeight);
    }

    public void setItemViewLayoutParam(Context context, View view) {
        int defaultMargin = DensityUtil.dip2px(context, 16.0F);
        int contentWidth = 5 * defaultMargin / 2;
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - contentWidth) / 2 + DensityUtil.dip2px(context, 10.0F);
        int itemHeight = (int) (itemWidth / ITEMRATIO);

        // RecyclerView.LayoutParams is used because the tile is a direct child of the
        // RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
    }


    @Override
    public void onBindViewHolder(final RankingsViewHolder holder, final int position) {
        // Binding is skipped entirely when the layout lacks iv_content, leaving the row as
        // inflated.
        if (holder.mIvContent != null) {
            final DetailWorkInfo mVo = mRankPersonInfoList.get(position);
            Glide
                    .with(mContext)
                    .load(mVo.getImgUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_browse_default_34).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.mIvContent);


            Glide.with(mContext).load(mVo.getHeadImg()).apply(new RequestOptions().placeholder(R.drawable.ic_personal_nofill_headimg_default).diskCacheStrategy(DiskCacheStrategy.ALL).transform(mGlideCircleTransform)).into(holder.mCivHeadIcon);

            // The listeners capture the position passed to this bind, so a click reports the
            // position the row had when it was last bound.
            holder.mIvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Code 0 marks a tap on the work image.
                        mOnItemClickListener.onItemClick(0, position);
                    }
                }
            });


            holder.mBottomHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Code 2 marks a tap on the author's avatar area.
                        mOnItemClickListener.onItemClick(2, position);
                    }
                }
            });

            holder.mTvLikes.setText(Util.transformString(mVo.getLikesCount()));
            // Positions 0 to 2 pick their own badge, and any later position picks the last entry;
            // for example, position 5 picks index 3.
            int index = position < 3 ? position : (mResIds.length - 1);

            int resourceId = mResIds[index];
            // The top three show only the medal image, while later ranks show the generic badge
            // with text such as "4th" for position 3. Both branches set every visibility so a
            // recycled row loses the state from its previous rank.
            if (position < 3) {
                holder.mIvRankTopThree.setImageResource(resourceId);
                holder.mIvRankTopThree.setVisibility(View.VISIBLE);
                holder.mIvRankAfterThree.setVisibility(View.GONE);
                holder.mTvRank.setVisibility(View.GONE);
            } else {
                holder.mIvRankAfterThree.setImageResource(resourceId);
                holder.mIvRankTopThree.setVisibility(View.GONE);
                holder.mIvRankAfterThree.setVisibility(View.VISIBLE);
                holder.mTvRank.setVisibility(View.VISIBLE);
                holder.mTvRank.setText(String.valueOf(position + 1) + "th");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be built before data arrives.
        return mRankPersonInfoList == null ? 0 : mRankPersonInfoList.size();
    }

    /**
     * Holds the views found in onCreateViewHolder so binding does not repeat the lookups.
     */
    public static class RankingsViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvContent = null;
        ImageView mIvRankTopThree = null;
        ImageView mIvRankAfterThree = null;
        TextView mTvLikes = null;
        TextView mTvRank = null;
        ImageView mCivHeadIcon = null;
        RelativeLayout mBottomHeadLayout = null;

        public RankingsViewHolder(View view, RelativeLayout bottomHeadLayout, ImageView civHeadIcon, ImageView ivContent, TextView tvLikes, TextView tvRank, ImageView ivRankTopThree, ImageView ivRankAfterThree) {
            super(view);
            mBottomHeadLayout = bottomHeadLayout;
            mCivHeadIcon = civHeadIcon;
            mIvContent = ivContent;
            mTvLikes = tvLikes;
            mTvRank = tvRank;
            mIvRankTopThree = ivRankTopThree;
            mIvRankAfterThree = ivRankAfterThree;
        }
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
