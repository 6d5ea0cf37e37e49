/*
 * Draws one points-shop card: a colored background image, a large name, a line built from that
 * name, a line with the point cost and a small title. initControl inflates the card layout into
 * this view and keeps its child views; setName fills and shows the text, hideDetailView blanks it,
 * and setBackgroundColor picks the image and the cost text color from a color tag. The plain tags
 * are used for grid tiles and the _BIG tags for the larger card on the exchange screen.
 */
package com.melmemex.point.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;

/**
 * 积分商城
 */

public class PointListCardItemView extends RelativeLayout {
    private Context mContext = null;
    /**
     * Public so the adapter and the exchange screen can resize the image or set it directly.
     */
    public ImageView mIvBg = null;
    private TextView mTvDay = null;
    private TextView mTvDetailName = null;
    private TextView mTvDetailTop = null;
    private TextView mTvDetailBottom = null;
    /**
     * Small tags for the list grid; each has a _BIG counterpart below that uses a larger drawable
     * and the same cost text color.
     */
    public static final String COLOR_RED = "red";
    public static final String COLOR_BLUE = "blue";
    public static final String COLOR_GREEN = "green";
    public static final String COLOR_YELLOW = "yellow";

    public static final String COLOR_RED_BIG = "red_big";
    public static final String COLOR_BLUE_BIG = "blue_big";
    public static final String COLOR_GREEN_BIG = "green_big";
    public static final String COLOR_YELLOW_BIG = "yellow_big";


    public PointListCardItemView(Context context) {
        super(context);
        mContext = context;
        initControl();
    }

    public PointListCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControl();
    }

    private void initControl() {
        // Both constructors call this, so the children exist before any setter runs; inflating
        // with this view as root attaches them to it.
        inflate(mContext, R.layout.point_card_item_view, this);
        mIvBg = (ImageView) findViewById(R.id.card_item_color);
        mTvDetailName = (TextView) findViewById(R.id.big_title_txt);
        mTvDetailTop = (TextView) findViewById(R.id.txt_detail_top_msg);
        mTvDetailBottom = (TextView) findViewById(R.id.txt_detail_bottom_top_msg);
        mTvDay = (TextView) findViewById(R.id.small_title_top_txt);
    }

    /**
     * detailName fills the title and the txt_remove_day format, and integralNum fills
     * txt_point_detail, so a 30-day card costing 300 puts "30" into the first two and "300" into
     * the third; mTvDay is only made visible, its text comes from the layout.
     */
    public void setName(String detailName, String integralNum) {
        mTvDetailName.setText(detailName);
        mTvDetailTop.setText(String.format(getResources().getString(R.string.txt_remove_day), String.valueOf(detailName)));
        mTvDetailBottom.setText(String.format(getResources().getString(R.string.txt_point_detail), integralNum));

        // Undoes hideDetailView, so a recycled card shows its text again.
        if (mTvDetailName.getVisibility() != View.VISIBLE) {
            mTvDetailName.setVisibility(View.VISIBLE);
        }
        if (mTvDetailTop.getVisibility() != View.VISIBLE) {
            mTvDetailTop.setVisibility(View.VISIBLE);
        }
        if (mTvDetailBottom.getVisibility() != View.VISIBLE) {
            mTvDetailBottom.setVisibility(View.VISIBLE);
        }

        if (mTvDay.getVisibility() != View.VISIBLE) {
            mTvDay.setVisibility(View.VISIBLE);
        }
    }

    public void hideDetailView() {
        // INVISIBLE rather than GONE keeps the text space, so placeholder cards stay the same size
        // as real ones.
        mTvDetailName.setVisibility(View.INVISIBLE);
        mTvDetailTop.setVisibility(View.INVISIBLE);
        mTvDetailBottom.setVisibility(View.INVISIBLE);
        mTvDay.setVisibility(View.INVISIBLE);
    }

    /**
     * A tag matching no case leaves image and text color unchanged; callers pass a non-null tag,
     * since a switch on a null String throws NullPointerException.
     */
    public void setBackgroundColor(String color) {
        switch (color) {
            case COLOR_RED:
                mIvBg.setImageResource(R.drawable.point_card_item_red);
                mTvDetailBottom.setTextColor(Color.parseColor("#ff81f8"));
                break;
            case COLOR_GREEN:
                mIvBg.setImageResource(R.drawable.point_card_item_green);
                mTvDetailBottom.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case COLOR_BLUE:
                mIvBg.setImageResource(R.drawable.point_card_item_blue);
                mTvDetailBottom.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case COLOR_YELLOW:
                mIvBg.setImageResource(R.drawable.point_card_item_yellow);
                mTvDetailBottom.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case COLOR_BLUE_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_blue_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case COLOR_GREEN_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_green_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case COLOR_RED_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_red_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#ff81f8"));
                break;
            case COLOR_YELLOW_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_yellow_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#ffa67f"));
                break;
        }
    }

}
