/*
 * Builds four stacked text views in code (title, description, winning and tips), and all of them
 * stay hidden until show() gives them non-empty text. The description starts folded to three lines
 * with an ellipsis. Tapping it flips mExpanded through setExpanded, which is also public so the
 * screen can set or read the state.
 */
package com.melmemex.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The campaign's introduction on the contest home: its title, its description (folded to a few
 * lines until tapped), what the winners get and the tips for entering. Empty parts are hidden.
 */
public class ExpandLayout extends LinearLayout {

    public enum TYPE {
        WINNING, TIPS
    }

    private static final int FOLDED_LINES = 3;

    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mWinning;
    private final TextView mTips;
    private boolean mExpanded = false;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = addText(16, true);
        mDescription = addText(14, false);
        mDescription.setMaxLines(FOLDED_LINES);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        // Only the description reacts to taps; the other texts have no listener.
        mDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        mWinning = addText(14, false);
        mTips = addText(14, false);
    }

    /**
     * Each call appends a full-width view below the earlier ones, so the call order in the
     * constructor fixes the order on screen. New views start GONE so that empty parts take no
     * room.
     */
    private TextView addText(int sizeSp, boolean bold) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(Color.parseColor("#333333"));
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private static void show(TextView tv, String text) {
        tv.setText(text);
        // Null and empty text both hide the view; any other text shows it again, even after an
        // earlier hide.
        tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        show(mTitle, title);
    }

    public void setDescription(String description) {
        show(mDescription, description);
    }

    public void setText(String text, TYPE type) {
        // Any type other than WINNING, including null, goes to the tips text.
        show(type == TYPE.WINNING ? mWinning : mTips, text);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Integer.MAX_VALUE removes the line limit, so the end ellipsis no longer has anything to
        // cut.
        mDescription.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
