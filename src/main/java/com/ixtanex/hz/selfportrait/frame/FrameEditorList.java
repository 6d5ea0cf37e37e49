/*
 * Inflates a layout of four tool buttons, crop, rotate, horizontal flip and vertical flip, and
 * turns each click into a Frame passed to the listener. Crop builds a new Frame and toggles
 * between two scale types; the other buttons take a fixed entry from a fresh FrameFactory edit
 * list and tag it with a scale type. Each click also updates the matching field in FrameState.
 * isCurrentCrop holds the crop toggle and can be set from outside through setIsCurrentCrop so the
 * button icon matches the current surface.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.melmemex.faceeditor.R;
import com.melmemex.frame.Frame;
import com.melmemex.frame.FrameFactory;

public class FrameEditorList extends BaseFrameEditorList {

    private ImageView mCropImage, mRotateImage, mXTurnImage, mYTurnImage;

    /**
     * True after an odd number of crop clicks since the last setIsCurrentCrop; decides which scale
     * type the next crop click sends.
     */
    private boolean isCurrentCrop = false;

    public FrameEditorList(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.frame_edit_list, this);
        mCropImage = (ImageView) findViewById(R.id.iv_frame_edit_crop);
        mRotateImage = (ImageView) findViewById(R.id.iv_frame_edit_rotate);
        mXTurnImage = (ImageView) findViewById(R.id.iv_frame_edit_x_turn);
        mYTurnImage = (ImageView) findViewById(R.id.iv_frame_edit_y_turn);

        // Button backgrounds are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCropImage.setBackgroundResource(R.drawable.ripple_round_bg);
            mRotateImage.setBackgroundResource(R.drawable.ripple_round_bg);
            mXTurnImage.setBackgroundResource(R.drawable.ripple_round_bg);
            mYTurnImage.setBackgroundResource(R.drawable.ripple_round_bg);
        }

        mCropImage.setOnClickListener(mClickListener);
        mRotateImage.setOnClickListener(mClickListener);
        mXTurnImage.setOnClickListener(mClickListener);
        mYTurnImage.setOnClickListener(mClickListener);
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays null for an unrecognised id, so no callback is made for it.
            Frame mFrame = null;
            if (frameChooseListener != null) {
                int id = v.getId();
                if (id == R.id.iv_frame_edit_crop) {
                    mFrame = new Frame(getContext(), null);
                    // The branch uses the state before the toggle: starting from false, a click
                    // sends center_crop, shows the incrop icon and leaves isCurrentCrop true; the
                    // next click sends fit_center.
                    if (isCurrentCrop) {
                        mCropImage
                                .setImageResource(R.drawable.frame_crop_selector);
                        mFrame.setScaleType("fit_center");
                    } else {
                        mCropImage
                                .setImageResource(R.drawable.frame_incrop_selector);
                        mFrame.setScaleType("center_crop");
                    }
                    isCurrentCrop = !isCurrentCrop;
                    mFrame.setAsOnlyForCrop();

                    // Written after the toggle, so FrameState.isCrop equals the new crop state.
                    FrameState.isCrop = isCurrentCrop;
                } else if (id == R.id.iv_frame_edit_rotate) {
                    // A new edit list is built on every click and index 1 is taken, so the list
                    // needs at least four entries for the flip buttons too.
                    mFrame = FrameFactory.createEditFrameList(getContext())
                            .get(1);
                    mFrame.setScaleType("front_rotate");

                    // Each click adds a quarter turn and wraps: 0, 90, 180, 270, then 0 again.
                    FrameState.rotate = (FrameState.rotate + 90) % 360;
                } else if (id == R.id.iv_frame_edit_x_turn) {
                    mFrame = FrameFactory.createEditFrameList(getContext())
                            .get(2);
                    mFrame.setScaleType("front_x_turn");

                    FrameState.isXTurn = !FrameState.isXTurn;
                } else if (id == R.id.iv_frame_edit_y_turn) {
                    mFrame = FrameFactory.createEditFrameList(getContext())
                            .get(3);
                    mFrame.setScaleType("front_y_turn");

                    FrameState.isYTurn = !FrameState.isYTurn;
                }
                if (mFrame != null)
                    frameChooseListener.onFrameChooseListener(mFrame);
            }
        }
    };

    /**
     * @param flag 当前是否处于裁剪状态
     * @Description: 设置裁剪状态并更新裁剪按钮的图标
     */
    public void setIsCurrentCrop(boolean flag) {
        // Only the flag and icon change; no Frame is sent and FrameState.isCrop is left as is.
        this.isCurrentCrop = flag;
        if (isCurrentCrop) {
            mCropImage.setImageResource(R.drawable.frame_incrop_selector);
        } else {
            mCropImage.setImageResource(R.drawable.frame_crop_selector);
        }
    }
}
