/*
 * Builds one equal-width icon per solid-color frame from FrameFactory, and a click passes the
 * matching Frame to the listener. The icon's view id is its list index, used both to pick its
 * drawable and to look up the frame on click. Unlike the blur list, no icon is kept highlighted.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.faceeditor.R;
import com.melmemex.frame.Frame;
import com.melmemex.frame.FrameFactory;

import java.util.List;

public class FrameColorList extends BaseFrameEditorList {

    /**
     * @Fields mColorFrameList : 背景框list
     */
    private List<Frame> mColorFrameList;

    /**
     * @Fields mColorBackDrawableArray : 纯色背景资源
     */
    private int[] mColorBackDrawableArray = {R.drawable.frame_back_white,
            R.drawable.frame_back_black, R.drawable.frame_back_blue,
            R.drawable.frame_back_green, R.drawable.frame_back_grey,
            R.drawable.frame_back_red, R.drawable.frame_back_yellow,};

    public FrameColorList(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 初始化背景框list
        mColorFrameList = FrameFactory
                .createColorFrameList(getContext().getApplicationContext());

        for (int i = 0; i < mColorFrameList.size(); i++) {
            RelativeLayout card = new RelativeLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0F;
            card.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(getContext());
            imageView.setId(i);
            imageView.setImageResource(mColorBackDrawableArray[i]);
            imageView.setOnClickListener(mOnClickListener);
            // The background drawable is applied only on API 21 and above; older devices show the
            // icon alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setBackgroundResource(R.drawable.ripple_round_bg);
            }
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            card.addView(imageView, layoutParams2);
            addView(card);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set.
            if (frameChooseListener != null) {
                frameChooseListener.onFrameChooseListener(mColorFrameList
                        .get(v.getId()));
                // The color frame's name goes into the same blurNameString field the blur list
                // writes, so whichever list was clicked last decides its value.
                FrameState.blurNameString = mColorFrameList.get(v.getId())
                        .getName();
            }
        }
    };
}
