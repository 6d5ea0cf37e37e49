/*
 * Draws a divider after each visible child of a RecyclerView and reserves the same space below or
 * to the right of each item. The orientation chooses the path. VERTICAL_LIST draws full-width bars
 * under children and offsets each item's bottom. HORIZONTAL_LIST draws full-height bars right of
 * children and offsets each item's right side. Both onDraw and getItemOffsets read mDividerWidth,
 * so the drawn thickness and the reserved gap stay equal.
 */
package com.cydelor.common.adapter.recyclerview.decorator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    // 配置Theme，获取Theme中的list的divider
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Thickness in pixels along the list axis: the height of the bar for vertical lists and its
     * width for horizontal ones.
     */
    private int mDividerWidth;

    /**
     * The context is not used. dividerWidth sets the drawn thickness and the space that
     * getItemOffsets reserves.
     */
    public DividerItemDecoration(Context context, int orientation, Drawable divider, int dividerWidth) {
        setOrientation(orientation);
        mDivider = divider;
        mDividerWidth = dividerWidth;
    }

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled once index 0 has been read; it must not be read after this.
        a.recycle();
        // The theme drawable's intrinsic height becomes the thickness for either orientation.
        mDividerWidth = mDivider.getIntrinsicHeight();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 is rejected, so the else branch in onDraw only ever handles
        // HORIZONTAL_LIST.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    // 绘制竖向Divider
    public void drawVertical(Canvas c, RecyclerView parent) {
        // 左填充
        final int left = parent.getPaddingLeft();
        // 右边缘 = 总宽度 - 右填充
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so items off screen get no divider, while the last
        // visible item does get one.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 上边缘 = 子View底部 + 下边距 + 属性值translationY
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // 下边缘 = 上边缘 + divider高度
            final int bottom = top + mDividerWidth;
            // For example, child bottom 100, bottomMargin 4 and translationY 2.6 give top 100 + 4
            // + 3 = 107 and, with mDividerWidth 2, bottom 109. Adding the translation keeps the
            // bar moving with animated items.
            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(c);
        }
    }

    // 绘制横向Divider
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // 上填充
        final int top = parent.getPaddingTop();
        // 下边缘 = 总高度 - 下填充
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 左边缘 = 子View的右边缘 + 右边距 + 属性值translationX
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            // 右边缘 = 左边缘 + divider宽度
            final int right = left + mDividerWidth;
            // Mirrors drawVertical on the x axis: right edge 200, rightMargin 0 and translationX 0
            // with width 2 give bounds from 200 to 202.
            mDivider.setBounds(left,top,right,bottom);
            mDivider.draw(c);
        }
    }

    // 设置item的间距
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space reserved here is mDividerWidth, matching the drawn thickness.
        if (mOrientation == VERTICAL_LIST) {
            // The offset is only at the bottom, so the first item has no gap above it and the last
            // item has one below it.
            outRect.set(0, 0, 0, mDividerWidth);
        } else {
            outRect.set(0, 0, mDividerWidth, 0);
        }
    }

    /**
     * The divider is invisible and `size` is its drawn thickness. Item spacing also comes from
     * `size`.
     */
    public static DividerItemDecoration createTransparentDivider(Context context, int orientation, int size){
        // Drawing and offsets both still run, so only the spacing taken from size shows.
        Drawable transparentDrawable = context.getResources().getDrawable(android.R.color.transparent);
        return new DividerItemDecoration(context, orientation, transparentDrawable, size);
    }
}
