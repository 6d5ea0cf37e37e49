/*
 * Shows one of four drawables above its text and steps to the next on each click, wrapping from
 * the last back to the first. After each click it reports the new index to an optional listener.
 * The index starts at 1, and reset() returns it to 1 without telling the listener.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydelor.gallery.R;

public class BounderTextView extends TextView {

    /**
     * Indexed 0 to 3, and mCurrIndex picks the one drawn above the text, so any stored index must
     * stay below this array's length.
     */
    private int[] mImageId = {
            R.drawable.ic_collage_nobound_selector,
            R.drawable.ic_collage_bound_small_selector,
            R.drawable.ic_collage_bound_middle_selector,
            R.drawable.ic_collage_bound_large_selector
    };

    /**
     * Starting at 1 means a new view shows the second drawable, not the first.
     */
    private int mCurrIndex = 1;
    private BoundTextViewListener mBoundListener = null;

    public BounderTextView(Context context) {
        super(context);
        initControls();
    }

    public BounderTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BounderTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initControls();
    }

    private void initControls() {
        // Draws the drawable for the starting index, so the view shows it before any click.
        setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mImageId[mCurrIndex]), null, null);
        setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                // Steps and wraps by the array length: from index 3, 3 + 1 = 4 and 4 % 4 = 0, so
                // the first drawable comes back.
                mCurrIndex += 1;
                mCurrIndex = mCurrIndex % mImageId.length;
                setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mImageId[mCurrIndex]), null, null);
                if (mBoundListener != null) {
                    mBoundListener.onBoundIndexListen(mCurrIndex);
                }
            }
        });
    }

    public void reset() {
        mCurrIndex = 1;
        setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mImageId[mCurrIndex]), null, null);
    }

    /**
     * Objects that do not implement the listener interface, null among them, are ignored and the
     * previous listener is kept, so this call cannot clear it.
     */
    public void setListener(Object listener) {
        if (listener instanceof BoundTextViewListener) {
            mBoundListener = (BoundTextViewListener) listener;
        }
    }

    public interface BoundTextViewListener {
        public void onBoundIndexListen(int index);
    }

}
