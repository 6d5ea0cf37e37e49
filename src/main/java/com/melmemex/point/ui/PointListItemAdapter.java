/*
 * Binds points-shop cards to grid tiles and remembers which large color tag goes with each card.
 * Each bind sizes the tile's image from the screen width, fills or hides its text, and at the
 * first four positions applies a small color tag while storing the matching _BIG tag in colorMap
 * under the card's dayNum. getCardViewColor reads that map so the exchange screen shows the same
 * color.
 */
package com.melmemex.point.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.melmemex.point.presenter.PointResourceInfo;
import com.cydelor.common.adapter.recyclerview.BaseViewHolder;
import com.cydelor.common.adapter.recyclerview.GridRecyclerViewAdapter;
import com.cydelor.common.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointListItemAdapter extends GridRecyclerViewAdapter<PointResourceInfo> {
    private List<PointResourceInfo> mList;
    /**
     * Filled only while binding, so a card not yet bound has no entry; cards with the same dayNum
     * share one key and the last one bound wins.
     */
    private Map<Integer, String> colorMap = new HashMap<>();

    public PointListItemAdapter(Context context, List<PointResourceInfo> list, RecyclerView rcv) {
        super(context, list, rcv);
        mList = list;
    }

    @Override
    public BaseViewHolder createViewHolderByViewType(Context context, int viewType) {
        // Inflated with a null parent; the tile's size is set later by setItemViewLayoutParam on
        // the card image.
        View view = LayoutInflater.from(mContext).inflate(R.layout.point_card_detail_view, null);
        return new CardItemViewHolder(view);
    }

    /**
     * Makes the view square, its width half of the screen minus two 15dp and three 12dp margins:
     * at 1080px and density 3, (1080 - (90 + 108)) / 2 = 441px. Even positions get 12dp left and
     * 6dp right margins, odd ones the reverse.
     */
    public void setItemViewLayoutParam(View itemView, int pos) {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int marginWidth = UIUtils.dp2px(mContext, 15)*2 + UIUtils.dp2px(mContext, 12) * 3;
        int realWidth = (screenWidth - marginWidth) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realWidth, (int) (realWidth / 1.0f));
        if (pos %2 == 0) {
            layoutParams.leftMargin = UIUtils.dp2px(mContext, 12);
            layoutParams.rightMargin = UIUtils.dp2px(mContext, 6);
        } else {
            layoutParams.leftMargin = UIUtils.dp2px(mContext, 6);
            layoutParams.rightMargin = UIUtils.dp2px(mContext, 12);
        }
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Returns null for null info or a dayNum with no entry.
     */
    public String getCardViewColor(PointResourceInfo info) {
        String color = null;
        if (info != null) {
            if (colorMap.get(info.dayNum) != null) {
                color = colorMap.get(info.dayNum);
            }
        }
        return color;
    }

    private class CardItemViewHolder extends BaseViewHolder<PointResourceInfo> {
        private PointListCardItemView mCardView;
        /**
         * The same index in colorTag and colorBigTag names the same color, e.g. position 0 is blue
         * in both.
         */
        private String[] colorTag = {PointListCardItemView.COLOR_BLUE, PointListCardItemView.COLOR_YELLOW, PointListCardItemView.COLOR_GREEN, PointListCardItemView.COLOR_RED};
        private String[] colorBigTag = {PointListCardItemView.COLOR_BLUE_BIG, PointListCardItemView.COLOR_YELLOW_BIG, PointListCardItemView.COLOR_GREEN_BIG, PointListCardItemView.COLOR_RED_BIG};

        public CardItemViewHolder(View itemView) {
            super(itemView);
            mCardView = (PointListCardItemView) itemView.findViewById(R.id.card_item_view);
        }

        @Override
        public void bindView(int position) {

        }

        @Override
        public void bindData(int position, PointResourceInfo data, int viewType) {

            // Sizes the card's image, not the holder's item view.
            setItemViewLayoutParam(mCardView.mIvBg, position);
            if (data.dayNum == 0 || data.priceNum == 0) {//服务器没下发
                mCardView.hideDetailView();
            } else {
                mCardView.setName(data.dayNum + "", data.priceNum + "");
            }

            // Positions past the fourth get the blue image with white cost text and no colorMap
            // entry, so their exchange screen keeps its default colors.
            if (position < colorTag.length) {
                mCardView.setBackgroundColor(colorTag[position]);
                colorMap.put(data.dayNum, colorBigTag[position]);
            } else {
                mCardView.mIvBg.setImageResource(R.drawable.point_card_item_blue);
                ((TextView) mCardView.findViewById(R.id.txt_detail_bottom_top_msg)).setTextColor(Color.WHITE);
            }
        }
    }
}
