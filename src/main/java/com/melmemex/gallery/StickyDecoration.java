/*
 * A Builder creates the decoration and sets each size, colour and alignment before build hands it
 * over; sizes left unset stay 0. On each frame, after the rows are drawn, onDrawOver asks the
 * GroupListener for the name at the top child's adapter position. It then paints a band of the
 * group height across the top, a white pill sized to the text, and the text centred in the pill.
 */
package com.melmemex.gallery;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the name of the group (the date) of the first visible row as a bar pinned to the top of
 * the list: a rounded rect with the text inside, at the left or, for right-to-left text, at the
 * right.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    public interface GroupListener {
        /** The group name of the row at position, or null for none. */
        String getGroupName(int position);
    }

    private final GroupListener mGroupListener;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * White pill behind the text; its colour is the only one the Builder cannot change.
     */
    private final Paint mRoundRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height in pixels of the pinned band, measured from the top of the list.
     */
    private int mGroupHeight;
    /**
     * Height of the pill; half of it is also the corner radius, which makes the ends round.
     */
    private int mRoundRectHeight;
    /**
     * Gap between the list's padded edge and the pill.
     */
    private int mTextSideMargin;
    /**
     * Space inside the pill on each side of the text.
     */
    private int mTextSidePadding;
    /**
     * True puts the pill at the left edge and false at the right, for right-to-left text.
     */
    private boolean mAlignLeft = true;

    /**
     * Private, so decorations are made only through Builder.
     */
    private StickyDecoration(GroupListener listener) {
        mGroupListener = listener;
        mRoundRectPaint.setColor(Color.WHITE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is pinned while the list has no children.
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost attached row, so the band follows the group at the top of the
        // list.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // A row being removed or not yet bound has no adapter position, so drawing is skipped for
        // that frame.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String name = mGroupListener.getGroupName(position);
        if (name == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The band spans the list's width inside its horizontal padding and always starts at y =
        // 0, on top of the rows.
        c.drawRect(left, 0, right, mGroupHeight, mBackgroundPaint);

        float textWidth = mTextPaint.measureText(name);
        float rectWidth = textWidth + 2 * mTextSidePadding;
        // Centres the pill vertically; for example, band 40 and pill 24 give top 8.
        float top = (mGroupHeight - mRoundRectHeight) / 2f;
        // For example, right alignment with right edge 1000, margin 16 and pill width 120 gives
        // rectLeft 864.
        float rectLeft = mAlignLeft ? left + mTextSideMargin : right - mTextSideMargin - rectWidth;
        RectF rect = new RectF(rectLeft, top, rectLeft + rectWidth, top + mRoundRectHeight);
        c.drawRoundRect(rect, mRoundRectHeight / 2f, mRoundRectHeight / 2f, mRoundRectPaint);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so the baseline moves below the centre by half the text's height.
        // For example, ascent -30 and descent 8 give baseline centre + 11, which puts the text's
        // middle on the pill's middle.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        // The text starts one padding inside the pill for both alignments.
        c.drawText(name, rectLeft + mTextSidePadding, baseline, mTextPaint);
    }

    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener listener) {
            mDecoration = new StickyDecoration(listener);
        }

        /**
         * The only entry point. The decoration is built in place, and build returns that same
         * object, so setters called after build still change it.
         */
        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupBackground(int color) {
            mDecoration.mBackgroundPaint.setColor(color);
            return this;
        }

        public Builder setGroupHeight(int height) {
            mDecoration.mGroupHeight = height;
            return this;
        }

        public Builder setRoundRectHeight(int height) {
            mDecoration.mRoundRectHeight = height;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            mDecoration.mTextPaint.setColor(color);
            return this;
        }

        public Builder setGroupTextSize(int size) {
            mDecoration.mTextPaint.setTextSize(size);
            return this;
        }

        public Builder setTextSideMargin(int margin) {
            mDecoration.mTextSideMargin = margin;
            return this;
        }

        public Builder setTextSidePadding(int padding) {
            mDecoration.mTextSidePadding = padding;
            return this;
        }

        public Builder isAlignLeft(boolean alignLeft) {
            mDecoration.mAlignLeft = alignLeft;
            return this;
        }

        public StickyDecoration build() {
            return mDecoration;
        }
    }
}
