/*
 * Frame layout that inflates a layout holding one ImageView and one TextView, then keeps
 * references to both. Callers set the text with a size in dp and show or hide the image. Any
 * rotation applied to the whole view is mirrored before it is passed on.
 */
package com.melmemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.common.R;

/**
 * <br>
 * 类描述: 带灯的文字显示框(旋转图片和文字) <br>
 * 
 */
public class RotateImageTextView extends FrameLayout {

    private ImageView mImageView = null;

    private TextView mTextView = null;

    public RotateImageTextView(Context context) {
        super(context);
        init();
    }

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setRotation(float rotation) {
        // The angle is mirrored: 90 becomes 270, and 0 becomes 360, which the modulo turns into 0.
        // A negative input such as -90 gives 450 % 360 = 90. Inputs above 360 give negative
        // results, because Java's % keeps the sign, so 450 gives -90.
        float m = 360 - rotation;
        super.setRotation(m % 360);
    }

    private void init() {
        // Both constructors call this, so the two fields are filled before any setter runs.
        inflate(getContext(), R.layout.layout_rotateimagetext, this);
        mImageView = (ImageView) findViewById(R.id.imageview);
        mTextView = (TextView) findViewById(R.id.textview);
    }

    /**
     * <br>
     * 功能简述: 设置文字以及大小 <br>
     * 
     * @param size 文字大小(dp)
     * @param txt 文字
     */
    public void setTextSizeAndTxt(float size, String txt) {
        mTextView.setText(txt);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * <br>
     * 功能简述: 设置灯是否可见 <br>
     * 
     * @param visible 是否可见
     */
    public void setLightIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden image also gives up its space in the frame.
        mImageView.setVisibility(visible ? VISIBLE : GONE);
    }
}
