/*
 * A selectable subscription-plan tile that inflates its own layout and keeps references to its
 * title, period, price, saving and badge text views and its divider line. The subscription screen
 * fills it in through the setters, switches its selected look, and picks a badge label from a
 * period key. Selecting a tile and setting its badge are separate calls. Deselecting hides the
 * badge, so a caller that reselects a tile must set the badge again afterwards.
 */
package com.evvemex.facecam.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;

/**
 * 内购界面的itemview
 */

public class PurchaseItemView extends RelativeLayout {

    /**
     * These period keys are matched in setmTvMostPopular. Callers also pass them to
     * setPurchaseData, which shows the key string itself as the title text.
     */
    public static final String PURCHASE_MONTHLY = "1";          // 月
    public static final String PURCHASE_QUARTERLY = "3";        // 季
    public static final String PURCHASE_ANNUAL = "12";          // 年

    private Context mContext = null;

    private TextView mTvTitle;                          // 标题
    private TextView mTvDate;                           // 月 or 季 or 年
    private TextView mTvPrice;                          // 价格
    private TextView mTvSave;                           // 节省多少
    private TextView mTvMostPopular;                    // 最受欢迎 最佳价值

    private RelativeLayout mRlBg;
    private ImageView mIvLine;


    public PurchaseItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PurchaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    /**
     * Both constructors call this. Inflating with this view as the root attaches the layout as
     * children, so the findViewById lookups that follow search those new views.
     */
    protected void initView() {
        inflate(mContext, R.layout.purchase_item_view, this);
        mRlBg = (RelativeLayout) findViewById(R.id.context_item_rl);
        mTvTitle = (TextView) findViewById(R.id.pur_title);
        mTvDate = (TextView) findViewById(R.id.pur_date);
        mTvPrice = (TextView) findViewById(R.id.pur_price);
        mTvSave = (TextView) findViewById(R.id.pur_save);
        mIvLine = (ImageView) findViewById(R.id.pur_line);
        mTvMostPopular = (TextView) findViewById(R.id.txt_most_popular);

    }

    /**
     * 设置 Purchase 标题 和 时间
     * @param mPurchaseType
     * @param titleId
     * @param price
     * @param mSave
     */
    public void setPurchaseData(String mPurchaseType, int titleId, String price, String mSave) {
        // The title shows the type string unchanged, while titleId is a string resource that goes
        // into the date field.
        mTvTitle.setText(mPurchaseType);
        mTvDate.setText(titleId);
        mTvPrice.setText(price);
        mTvSave.setText(mSave);
    }

    /**
     * 设置 Purchase item的各个控件选中状态
     * @param isSelect
     */
    public void setPurchaseSelected(boolean isSelect) {
        // Setting the selected state on the text views lets any state-dependent colours or
        // drawables in their layout change with the tile.
        mTvTitle.setSelected(isSelect);
        mTvDate.setSelected(isSelect);
        mTvPrice.setSelected(isSelect);
        mTvSave.setSelected(isSelect);

        if (isSelect) {
            mRlBg.setBackgroundResource(R.drawable.purchase_red_kuang);
            mIvLine.setVisibility(INVISIBLE);
        } else {
            // Deselecting also hides the badge, and only setmTvMostPopular can make it visible
            // again.
            mRlBg.setBackgroundDrawable(null);
            mIvLine.setVisibility(VISIBLE);
            mTvMostPopular.setVisibility(INVISIBLE);
        }
    }

    public void setmTvMostPopular(String type) {
        // Monthly hides the badge, while quarterly and annual show it with different labels. Any
        // other key leaves the badge's visibility and text as they were. A null type throws,
        // because a switch on a String calls hashCode.
        switch (type) {
            case PURCHASE_MONTHLY:
                mTvMostPopular.setVisibility(INVISIBLE);
                break;
            case PURCHASE_QUARTERLY:
                mTvMostPopular.setVisibility(VISIBLE);
                mTvMostPopular.setText(R.string.subscribe_most_popular);
                break;
            case PURCHASE_ANNUAL:
                mTvMostPopular.setVisibility(VISIBLE);
                mTvMostPopular.setText(R.string.subscribe_best_value);
                break;
            default:
                break;
        }
    }

    public void setPrice(String mPrice) {
        mTvPrice.setText(mPrice);
    }

    public void setSAVE(String mSave) {
        mTvSave.setText(mSave);
    }
}
