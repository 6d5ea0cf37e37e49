/*
 * Builds one equal-width card per blur frame from FrameFactory and keeps one of them highlighted.
 * A click swaps every icon back to its normal drawable, shows the pressed drawable on the clicked
 * one, passes that Frame to the listener and records its name in FrameState. The view id of each
 * icon is its list index, and that index also picks the drawables from the two arrays and the
 * frame from mBlurFrameList.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.faceeditor.R;
import com.melmemex.frame.Frame;
import com.melmemex.frame.FrameFactory;

import java.util.ArrayList;
import java.util.List;

public class FrameBlurList extends BaseFrameEditorList {

    /**
     * @Fields mBlurFrameList : 模糊效果的边框列表
     */
    private List<Frame> mBlurFrameList;

    /**
     * @Fields mBlurDrawableArray : 模糊效果的图标资源id
     */
    private int[] mBlurDrawableArray = {R.drawable.frame_mohu_selector,
            R.drawable.frame_wave_selector, R.drawable.frame_fangge_selector,
            R.drawable.frame_dot_selector,
            R.drawable.frame_maoboli_selector,};

    /**
     * @Fields mBlurSelectedDrawableArray : 添加模糊效果的时候背景样式
     */
    private int[] mBlurSelectedDrawableArray = {R.drawable.frame_blur_pressed,
            R.drawable.wave_pressed, R.drawable.fangge_pressed,
            R.drawable.yuan_pressed, R.drawable.maoboli_pressed,};

    /**
     * @Fields mImageViewList : 所有待选项
     */
    private List<ImageView> mImageViewList;

    public FrameBlurList(Context context) {
        super(context);
        init();
    }

    private void init() {

        mBlurFrameList = FrameFactory.createBlurFrameList(getContext());

        mImageViewList = new ArrayList<ImageView>();
        // Width 0 with weight 1 splits the row evenly, so five frames each get a fifth of the
        // width.
        for (int i = 0; i < mBlurFrameList.size(); i++) {
            RelativeLayout card = new RelativeLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(0,
                    LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0F;
            card.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(getContext());
            // The index doubles as the view id; the click handler and clearImageSelected read it
            // back to find the frame and drawables.
            imageView.setId(i);
            imageView.setImageResource(mBlurDrawableArray[i]);
            imageView.setOnClickListener(mOnClickListener);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            card.addView(imageView, layoutParams2);
            mImageViewList.add(imageView);
            addView(card);
        }
    }

    private void clearImageSelected() {
        // Resets every icon to its unselected drawable before a new one is highlighted, so only
        // one appears selected.
        for (ImageView imageView : mImageViewList) {
            imageView.setImageResource(mBlurDrawableArray[imageView.getId()]);
        }
    }

    /**
     * @param position 默认选中的位置
     * @Description: 设置默认的效果
     */
    public void setCurrentFrame(int position) {
        // position must be a valid index into mImageViewList; it changes only the highlight and
        // neither calls the listener nor touches FrameState.
        clearImageSelected();
        mImageViewList.get(position).setImageResource(
                mBlurSelectedDrawableArray[position]);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a listener the click is ignored entirely, including the highlight change.
            if (frameChooseListener != null) {
                clearImageSelected();
                int selectedId = v.getId();
                mImageViewList.get(selectedId)
                        .setImageResource(mBlurSelectedDrawableArray[selectedId]);
                frameChooseListener.onFrameChooseListener(mBlurFrameList
                        .get(selectedId));
                // Stored after the listener runs, so the listener still sees the previous name in
                // FrameState.blurNameString.
                FrameState.blurNameString = mBlurFrameList.get(selectedId)
                        .getName();
            }
        }
    };
}
