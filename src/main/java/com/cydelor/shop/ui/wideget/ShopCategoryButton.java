/*
 * A shop category tab built in code: bold centred text filling the frame, a 42x2 dp pink underline
 * at the bottom centre, and an 8 dp red dot at the top right. setSelected shows or hides the
 * underline and switches the text between bold and normal. The dot works with a stored preference:
 * setNewTagSp keeps a key and value, enableNewTag shows the dot, and refreshNewTagSp writes the
 * pair only while the dot is visible, so the calls must come in that order.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmemex.util.DensityUtil;
import com.melmemex.util.SharedPreferencesUtil;
import com.cydelor.shop.R;

public class ShopCategoryButton extends FrameLayout {
    private TextView mTvTxt = null;
    private View mViewBottomLine = null;
    private View mViewDot = null;
    /**
     * Both stay null until setNewTagSp is called, and refreshNewTagSp writes nothing while either
     * one is null.
     */
    String mNewTagKey = null;
    String mNewTagValue = null;

    public ShopCategoryButton(@NonNull Context context) {
        super(context);
        initControls();
    }

    public ShopCategoryButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passing defStyleAttr 0 sends this path through the three-argument constructor, so
        // initControls runs once.
        this(context, attrs, 0);
    }

    public ShopCategoryButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    private void initControls() {
        mTvTxt = new TextView(getContext());
        mViewBottomLine = new View(getContext());
        // The colour state list resolves from the text view's selected state, which setSelected
        // sets.
        mTvTxt.setTextColor(getResources().getColorStateList(R.color.color_shop_category_txt_selector));
        mTvTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5F);
        mTvTxt.setGravity(Gravity.CENTER);
        mTvTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mViewBottomLine.setBackgroundColor(Color.parseColor("#fb6983"));
        // Order of addView sets the drawing order: text at the bottom, then the underline, then
        // the dot on top.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mTvTxt, lp);
        lp = new LayoutParams(DensityUtil.dip2px(getContext(), 42), DensityUtil.dip2px(getContext(), 2));
        ((LayoutParams) lp).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The underline starts visible, so a tab looks selected until setSelected(false) is
        // called.
        addView(mViewBottomLine, lp);

        mViewDot = new View(getContext());
        mViewDot.setBackgroundResource(R.drawable.shape_red_dot);
        lp = new LayoutParams(DensityUtil.dip2px(getContext(), 8), DensityUtil.dip2px(getContext(), 8));

        ((LayoutParams) lp).gravity = Gravity.TOP | Gravity.RIGHT;
        ((LayoutParams) lp).topMargin = ((LayoutParams) lp).rightMargin = DensityUtil.dip2px(getContext(), 12);
        addView(mViewDot, lp);

        // The dot starts hidden until enableNewTag(true) is called.
        mViewDot.setVisibility(GONE);

    }

    public void setText(int strResId) {
        if (mTvTxt != null) {
            mTvTxt.setText(strResId);
        }
    }

    public void setText(String str) {
        if (mTvTxt != null) {
            mTvTxt.setText(str);
        }
    }


    @Override
    public void setSelected(boolean select) {
        if (mViewBottomLine != null) {
            mViewBottomLine.setVisibility(select ? View.VISIBLE : View.GONE);
        }

        if (mTvTxt != null) {
            mTvTxt.setSelected(select);
        }

        mTvTxt.setTypeface(Typeface.defaultFromStyle(select ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void enableNewTag(boolean enable) {
        mViewDot.setVisibility(enable ? View.VISIBLE : GONE);
    }

    public void setNewTagSp(String key, String value) {
        mNewTagValue = value;
        mNewTagKey = key;
    }

    public void  refreshNewTagSp() {
        // Saves the pair only when the dot is showing. It does not hide the dot, so callers still
        // need enableNewTag(false) for that.
        if (mViewDot.getVisibility() == View.VISIBLE && mNewTagKey != null && mNewTagValue != null) {
            SharedPreferencesUtil.put(getContext(), mNewTagKey, mNewTagValue);
        }
    }
}
