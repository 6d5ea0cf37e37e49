/*
 * A compound button view that inflates a layout holding an icon, a label and a "new" badge, then
 * switches its icon and label colour among three states. setmKey picks one of six three-entry
 * drawable arrays by an exact key string. setItemStatus then uses the status value as an index
 * into both that array and the colour list, so a matching key has to be set before any status
 * call. In the two-argument constructor, XML attributes that are present set an initial icon and
 * label.
 */
package com.evvemex.facecam.simple.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.R;

public class MakeUpItemBtn extends FrameLayout {
    //自定义控件使用到的控件
    protected ImageView mImageView = null;
    protected ImageView mNewIcon = null;
    protected TextView mTextView = null;

    //记录源的ID
    protected int mImageResId = 0;
    protected String mKey = "";

    //控件的三个状态
    public static int ITEM_STATUS_OPEN = 0;
    public static int ITEM_STATUS_CLOSE = 1;
    public static int ITEM_STATUS_DISABLE = 2;

    /**
     * Each array is ordered open, close, disable, so the status constants 0, 1 and 2 index
     * straight into it.
     */
    public int[] mEyeResId = {R.drawable.simple_btn_eye_open, R.drawable.simple_btn_eye_close, R.drawable.simple_btn_eye_disable};
    public int[] mEyeBrowResId = {R.drawable.simple_btn_eyebrow_open, R.drawable.simple_btn_eyebrow_close, R.drawable.simple_btn_eyebrow_disable};
    public int[] mBlushResId = {R.drawable.simple_btn_blush_open, R.drawable.simple_btn_blush_close, R.drawable.simple_btn_blush_disable};
    public int[] mMouthResId = {R.drawable.simple_btn_mouth_open, R.drawable.simple_btn_mouth_close, R.drawable.simple_btn_mouth_disable};
    public int[] mChartletResId = {R.drawable.simple_btn_chartlet_open, R.drawable.simple_btn_chartlet_close, R.drawable.simple_btn_chartlet_disable};
    public int[] mFrameResId = {R.drawable.simple_btn_frame_open, R.drawable.simple_btn_frame_close, R.drawable.simple_btn_frame_disable};

    //字体颜色
    private String[] mTxtColorIds = {"#ff3c5e", "#b9b9b9", "#e3e3e3"};

    /**
     * Holds one of the six arrays above once setmKey matches, and stays null until then.
     */
    public int[] mResIds;



    /**
     * Compares the whole string, so the same numbers in another order or with spaces fall to
     * default and leave mResIds as it was.
     */
    public void setmKey(String key) {
        mKey = key;
        switch (key) {
            case "2,7,8,107,108":
                mResIds = mEyeResId;
                break;
            case "9,10":
                mResIds = mEyeBrowResId;
                break;
            case "101":
                mResIds = mBlushResId;
                break;
            case "5":
                mResIds = mMouthResId;
                break;
            case "3,28,103,78,104,105"://贴纸
                mResIds = mChartletResId;
                break;
            case "75,106,109,110,111"://边框
                mResIds = mFrameResId;
                break;
            default:
                break;
        }
    }

    public String getmKey() {
        return mKey;
    }

    public MakeUpItemBtn(Context context) {
        super(context);

        initControls();
    }

    public MakeUpItemBtn(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        initControls();

        // Reads the styleable by position: index 0 is the image and index 1 is the text, and 0
        // from getResourceId means the attribute is absent.
        final TypedArray attributes = mContext.obtainStyledAttributes(attrs,
                R.styleable.Item);

        int imageId = attributes.getResourceId(0, 0);
        int textId = attributes.getResourceId(1, 0);

        if (imageId != 0) {
            setImage(imageId);
        }

        if (textId != 0) {
            setText(textId);
        }

        // The TypedArray must be recycled only after both ids have been read.
        attributes.recycle();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // Inflating with this view as root attaches the layout's children directly, which the
        // findViewById lookups below depend on.
        inflate(getContext(), R.layout.editor_item_main, MakeUpItemBtn.this);

        mImageView = (ImageView)findViewById(R.id.editor_main_btn_image);
        mTextView = (TextView)findViewById(R.id.editor_main_btn_text);
        mNewIcon = (ImageView)findViewById(R.id.editor_image_new_icon);

    }

    /**
     * 设置图标的图片源
     * @param imageResId 图片源ID
     */
    public void setImage(int imageResId) {
        // setItemStatus later replaces this image without updating mImageResId.
        mImageResId = imageResId;
        mImageView.setImageResource(mImageResId);
    }

    /**
     * 设置按钮要显示的文字
     * @param textId  文字ID
     */
    public void setText(int textId){
        // A zero id hides the label instead of clearing its text.
        if(textId != 0){
            mTextView.setText(textId);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    public void setItemStatus(int status) {
        // Status must be 0 to 2. For example, status 1 after the eye key shows
        // simple_btn_eye_close in colour "#b9b9b9".
        mImageView.setImageResource(mResIds[status]);
        mTextView.setTextColor(Color.parseColor(mTxtColorIds[status]));
    };

    public void setNewImageVisible() {
        mNewIcon.setVisibility(View.VISIBLE);
    }

    public void hideNewImageVisible() {
        mNewIcon.setVisibility(View.GONE);
    }

}
