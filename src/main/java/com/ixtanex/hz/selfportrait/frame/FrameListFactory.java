/*
 * Hands out the option view for one of three frame-editing tabs, creating each on first request
 * and reusing it afterwards. Before returning, it syncs the view with current state, then attaches
 * the listener and full-size layout params. Views stay cached per factory instance, so every call
 * with the same type returns the same object.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.frame.view.FrameView;

public class FrameListFactory {

    /**
     * @Description: 裁剪，旋转，反转
     */
    public static final int TYPE_EDIT = 1;
    /**
     * @Description: 颜色
     */
    public static final int TYPE_COLOR = 2;
    /**
     * @Description: 样式
     */
    public static final int TYPE_BLUR = 3;

    private BaseFrameEditorList mEditView;
    private BaseFrameEditorList mColorView;
    private BaseFrameEditorList mBlurView;

    /**
     * Precondition: type is one of the three constants, since any other value leaves baesView null
     * and the later calls on it fail.
     */
    public View createFramesView(Context context, int type,
                                 BaseFrameEditorList.OnFrameChooseListener listener, FrameView frameView) {
        BaseFrameEditorList baesView = null;
        switch (type) {
            case TYPE_EDIT:
                if (mEditView == null)
                    mEditView = new FrameEditorList(context);
                ((FrameEditorList) mEditView)
                        .setIsCurrentCrop(frameView.asFrameSurface().isCrop());
                baesView = mEditView;
                break;
            case TYPE_COLOR:
                if (mColorView == null)
                    mColorView = new FrameColorList(context);
                baesView = mColorView;
                break;
            case TYPE_BLUR:
                if (mBlurView == null)
                    mBlurView = new FrameBlurList(context);
                ((FrameBlurList) mBlurView).setCurrentFrame(0);
                baesView = mBlurView;
                break;
        }
        // Replaces any listener set earlier on the cached view.
        baesView.setOnFrameChooseListener(listener);
        baesView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return baesView;
    }
}
