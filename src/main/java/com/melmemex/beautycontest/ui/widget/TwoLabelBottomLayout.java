/*
 * Builds its two labels in code, and each takes half the width. Text and background colour come
 * from parallel arrays by index. A tap goes to the single listener set through setCheckListener,
 * if there is one, together with this layout's view id, so one listener can tell several bars
 * apart.
 */
package com.melmemex.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;

/**
 * The contest home's bottom bar: two labels side by side, vote (index 0) and enter a photo
 * (index 1); a tap reports this layout's id and the label's index.
 */
public class TwoLabelBottomLayout extends LinearLayout {

    public interface checkListener {
        void onLabelLayoutChecked(int id, int checkedIndex);
    }

    private final TextView[] mLabels = new TextView[2];
    private checkListener mCheckListener;

    public TwoLabelBottomLayout(Context context) {
        this(context, null);
    }

    public TwoLabelBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] texts = {R.string.text_bct_vote, R.string.text_bct_submit};
        int[] colors = {Color.parseColor("#ff3c5e"), Color.parseColor("#7b61ff")};
        for (int i = 0; i < mLabels.length; i++) {
            // Copied into a final local so that each click listener keeps its own index, 0 or 1.
            final int index = i;
            TextView label = new TextView(context);
            label.setText(texts[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setBackgroundColor(colors[i]);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckListener != null) {
                        // getId() is this layout's id, not the label's id; if no id was set, it is
                        // View.NO_ID.
                        mCheckListener.onLabelLayoutChecked(getId(), index);
                    }
                }
            });
            // A width of 0 with weight 1 on both labels splits the bar evenly, whatever the text
            // lengths are.
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mLabels[i] = label;
        }
    }

    public void setCheckListener(checkListener listener) {
        mCheckListener = listener;
    }

    public void setBtnEnable(boolean enable) {
        for (TextView label : mLabels) {
            // A disabled label does not perform its click, so no tap is reported while the labels
            // are off.
            label.setEnabled(enable);
        }
    }

    public TextView getLabel(int index) {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return mLabels[index];
    }
}
