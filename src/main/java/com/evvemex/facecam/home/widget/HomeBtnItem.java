/*
 * Builds a home-screen button from an inflated layout that holds a normal image, a pressed
 * overlay, a label and a badge image. XML attributes can set the image and the label. onTouchEvent
 * drives the pressed look itself: it shows the overlay and changes the label colour on touch-down,
 * then restores both on release or cancel. The click is reported through HomeButonItemListeren
 * instead of the View click listener, and only when the finger lifts inside the view's bounds.
 */
package com.evvemex.facecam.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.faceeditor.R;

public class HomeBtnItem extends FrameLayout {
    public ImageView mImage;
    private ImageView mNewImage;
    public ImageView mPressedImage;
    public TextView mText;
    public int pos = 0;
    private HomeButonItemListeren mListeren;

    public HomeBtnItem(@NonNull Context context) {
        super(context);
        initControls();
    }

    /**
     * Reads the image and text by index 0 and 1 of the Item styleable. A missing attribute yields
     * 0, which setText ignores but setImage still passes to setImageResource.
     */
    public HomeBtnItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControls();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
        int image = a.getResourceId(0, 0);
        int text = a.getResourceId(1, 0);
        setImage(image);
        setText(text);
        a.recycle();
    }

    /**
     * Must run before any setter, because every setter uses the views found here.
     */
    private void initControls() {
        inflate(getContext(), com.evvemex.facecam.R.layout.home_btn_item, this);
        this.mImage = (ImageView) findViewById(com.evvemex.facecam.R.id.main_btn_normal);
        this.mPressedImage = (ImageView) findViewById(com.evvemex.facecam.R.id.main_btn_pressed);
        this.mText = (TextView) findViewById(com.evvemex.facecam.R.id.main_btn_txt);
        this.mNewImage = (ImageView) findViewById(com.evvemex.facecam.R.id.main_btn_new);
    }

    public void setImage(int res) {
        mImage.setImageResource(res);
    }

    public void setText(int txt) {
        // A 0 resource id leaves the current label unchanged.
        if (txt != 0) {
            mText.setText(txt);
        }
    }

    public void setText(String txt) {
        if (txt != null) {
            mText.setText(txt);
        }
    }

    public ImageView getImage() {
        return this.mImage;
    }

    public interface HomeButonItemListeren {

        void onClickListeren();
    }

    public void setClickListeren(HomeButonItemListeren listeren) {
        this.mListeren = listeren;
    }

    /**
     * Looks the badge up again if it is still null. A res of 0 leaves the badge as it is; nothing
     * here hides it again.
     */
    public void setNewImage(int res) {
        if (mNewImage == null) {
            mNewImage = (ImageView) findViewById(com.evvemex.facecam.R.id.main_btn_new);
        }
        if (res != 0) {
            mNewImage.setImageResource(res);
            mNewImage.setVisibility(VISIBLE);
        }
    }

    public ImageView getmNewImage() {
        if (mNewImage == null) {
            mNewImage = (ImageView) findViewById(com.evvemex.facecam.R.id.main_btn_new);
        }
        return mNewImage;
    }

    /**
     * Returning true for every event makes the view receive the rest of the gesture, including UP.
     * ACTION_MOVE leaves the pressed state as it is, and CANCEL restores the normal look without
     * firing the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // touch down
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedImage.setVisibility(VISIBLE);
            mText.setTextColor(Color.parseColor("#969696"));

        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mPressedImage.setVisibility(GONE);
            mText.setTextColor(Color.parseColor("#535353"));
            // The listener fires only when the finger is released inside the view.
            if (action == MotionEvent.ACTION_UP && mListeren != null
                    && event.getX() >= 0 && event.getX() < getWidth()
                    && event.getY() >= 0 && event.getY() < getHeight()){
                mListeren.onClickListeren();
            }
        }
        return true;
    }

}
