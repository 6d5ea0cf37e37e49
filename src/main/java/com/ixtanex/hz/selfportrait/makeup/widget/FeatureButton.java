/*
 * An ImageButton that shows a checked state by swapping its background between two drawable
 * resources read from layout attributes. Only the two-argument constructor reads those attributes;
 * with the other constructors both ids stay 0.
 */
package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.melmemex.faceeditor.R;

/**
 * 对效果按钮选中状态的扩展
 */
public class FeatureButton extends ImageButton {

    // This is the state of Makeup Button when checked, default false
    private boolean isCheck = false;

    /**
     * Background resource id shown while unchecked; 0 if no attribute was given.
     */
    private int normalResId;

    private int checkResId;

    public FeatureButton(Context context) {
        super(context);
    }

    public FeatureButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.FeatureButton);

        normalResId = styled.getResourceId(R.styleable.FeatureButton_unCheckedground, 0);
        checkResId = styled.getResourceId(R.styleable.FeatureButton_checkedground, 0);

        // Applies the unchecked background at once, to match isCheck starting false.
        setBackgroundResource(normalResId);

        styled.recycle();
    }

    public FeatureButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean checked) {
        isCheck = checked;
        if (checked) {
            setBackgroundResource(checkResId);
        } else {
            setBackgroundResource(normalResId);
        }
        // Requests a redraw so the new background appears.
        invalidate();
    }

    public boolean isCheck() {
        return isCheck;
    }
}
