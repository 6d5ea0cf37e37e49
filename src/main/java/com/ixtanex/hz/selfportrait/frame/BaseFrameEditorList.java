/*
 * Base row of frame options, where subclasses add their option views and pass the chosen Frame to
 * the stored listener; the listener stays null until setOnFrameChooseListener is called, so
 * subclasses check it first.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.widget.LinearLayout;

import com.melmemex.frame.Frame;

public class BaseFrameEditorList extends LinearLayout {

    /**
     * @Fields frameChooseListener : 监听器
     */
    protected OnFrameChooseListener frameChooseListener;

    public BaseFrameEditorList(Context context) {
        super(context);
    }

    public void setOnFrameChooseListener(OnFrameChooseListener l) {
        frameChooseListener = l;
    }

    public interface OnFrameChooseListener {
        /**
         * @Description: 监听器被调用时的回调
         */
        void onFrameChooseListener(Frame frame);
    }
}
