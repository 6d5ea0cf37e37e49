/*
 * Built by chaining with(), the set and bind calls, then build(), which starts with the grid
 * hidden. setEmotionView has to come before the emoji button is tapped, since the click handler
 * reads the grid's visibility; the other views may be absent. Showing the grid hides the keyboard
 * and asks the content view for a new layout. Hiding it reopens the keyboard on the touch and
 * button paths, but not from build or back.
 */
package com.cydelor.common.push.im.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat input between the soft keyboard and the emoji grid: the emoji button shows or
 * hides the grid (closing the keyboard), a touch on the text field hides the grid, and back closes
 * an open grid first.
 */
public class EmotionKeyboard {

    private final Activity mActivity;
    private final InputMethodManager mInputManager;
    private View mEmotionView;
    private View mContentView;
    private EditText mEditText;
    private EmojiEditFragment.OnEditFragmentListener mListener;

    private EmotionKeyboard(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionView = emotionView;
        return this;
    }

    /** The view above the input (the message list); it keeps its place while the grid opens. */
    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        // Focus comes first, so showSoftInput has a focused view to open the keyboard on.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up reacts, so a tap reopens the keyboard once rather than on
                // every move.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideEmotionLayout(true);
                    if (mListener != null) {
                        mListener.onEditTextTouch();
                    }
                }
                // Returning false leaves the touch to the EditText, so cursor placement and its
                // own focus handling still run.
                return false;
            }
        });
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also needs the grid's parents to be visible, so a grid inside a hidden
                // parent counts as closed and the tap opens it.
                if (mEmotionView.isShown()) {
                    hideEmotionLayout(true);
                } else {
                    showEmotionLayout();
                }
            }
        });
        return this;
    }

    public EmotionKeyboard bindListener(EmojiEditFragment.OnEditFragmentListener listener) {
        mListener = listener;
        return this;
    }

    public EmotionKeyboard build() {
        // false, so the first hide does not pop up the keyboard.
        hideEmotionLayout(false);
        return this;
    }

    /** true when back only closed the emoji grid. */
    public boolean interceptBackPress() {
        if (mEmotionView != null && mEmotionView.isShown()) {
            // Closes the grid without opening the keyboard, so back leaves neither of them
            // showing.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private void showEmotionLayout() {
        // The keyboard goes first, so the two are never shown together.
        hideSoftInput();
        mEmotionView.setVisibility(View.VISIBLE);
        if (mContentView != null) {
            // Only a new layout pass is asked for; the content view's size is not changed here.
            mContentView.requestLayout();
        }
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        if (mEmotionView != null) {
            // GONE, unlike INVISIBLE, gives up the grid's space in the layout.
            mEmotionView.setVisibility(View.GONE);
        }
        if (showSoftInput && mEditText != null) {
            mEditText.requestFocus();
            mInputManager.showSoftInput(mEditText, 0);
        }
    }

    private void hideSoftInput() {
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
