/*
 * Holds everything a notice dialog is built from: the context, the type, the header and message
 * texts, each button's text and click listener, whether the image takes clicks with a shared
 * listener, whether the phone picture shows, and what runs on dismiss. Every field is final and is
 * set only by the constructor. Each getter returns its field as given, nulls included, so the
 * dialog reading these values gets exactly what the caller passed.
 */
package com.ixtanex.hz.selfportrait.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * What NoticeBox shows: the dialog type (4 common, 6 with the phone picture), its texts, its
 * buttons and what they do.
 */
public class NoticeParams {

    /**
     * Any field may be null, and nothing here checks for it, so code reading the getters must
     * handle a missing text or listener.
     */
    private final Context mContext;
    private final int mDialogType;
    private final CharSequence mHeaderText;
    private final CharSequence mMessage;
    private final CharSequence mLeftButtonText;
    private final View.OnClickListener mLeftButtonListener;
    private final CharSequence mRightButtonText;
    private final View.OnClickListener mRightButtonListener;
    /**
     * Passed separately from mImageClick; neither value is derived from the other, so a true flag
     * does not supply a listener.
     */
    private final boolean mImageClick;
    private final View.OnClickListener mCommonListener;
    private final boolean mPhoneVisible;
    private final DialogInterface.OnDismissListener mDialogDismissListener;

    /**
     * Arguments are stored in the order given. The left and right text-and-listener pairs have the
     * same types, so swapping them still compiles.
     */
    public NoticeParams(Context context, int dialogType, CharSequence headerText, CharSequence message,
                        CharSequence leftButtonText, View.OnClickListener leftButtonListener,
                        CharSequence rightButtonText, View.OnClickListener rightButtonListener,
                        boolean imageClick, View.OnClickListener commonListener, boolean phoneVisible,
                        DialogInterface.OnDismissListener dialogDismissListener) {
        mContext = context;
        mDialogType = dialogType;
        mHeaderText = headerText;
        mMessage = message;
        mLeftButtonText = leftButtonText;
        mLeftButtonListener = leftButtonListener;
        mRightButtonText = rightButtonText;
        mRightButtonListener = rightButtonListener;
        mImageClick = imageClick;
        mCommonListener = commonListener;
        mPhoneVisible = phoneVisible;
        mDialogDismissListener = dialogDismissListener;
    }

    public Context getContext() {
        return mContext;
    }

    public int getDialogType() {
        return mDialogType;
    }

    public CharSequence getHeaderText() {
        return mHeaderText;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public CharSequence getLeftButtonText() {
        return mLeftButtonText;
    }

    public View.OnClickListener getLeftButtonListener() {
        return mLeftButtonListener;
    }

    public CharSequence getRightButtonText() {
        return mRightButtonText;
    }

    public View.OnClickListener getRightButtonListener() {
        return mRightButtonListener;
    }

    public boolean isImageClick() {
        return mImageClick;
    }

    public View.OnClickListener getCommonListener() {
        return mCommonListener;
    }

    public boolean isPhoneVisible() {
        return mPhoneVisible;
    }

    public DialogInterface.OnDismissListener getDialogDismissListener() {
        return mDialogDismissListener;
    }
}
