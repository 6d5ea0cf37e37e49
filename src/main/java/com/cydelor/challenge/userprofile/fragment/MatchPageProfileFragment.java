/*
 * Wraps MatcherProfileFragment.onBackClick with two listener calls, so the vote screen can hide
 * and restore its cards around the close.
 */
package com.cydelor.challenge.userprofile.fragment;

/**
 * The top card's profile on the vote screen. The screen hides its cards while the profile is shown
 * and brings them back when it closes, so it is told when the profile starts and ends to go away.
 */
public class MatchPageProfileFragment extends MatcherProfileFragment {

    public interface OnAnimListener {
        void onAnimationOutStart();

        void onAnimationOutEnd();
    }

    private OnAnimListener mOnAnimListener;

    public void setAnimStatus(OnAnimListener listener) {
        mOnAnimListener = listener;
    }

    @Override
    public boolean onBackClick() {
        // Read before super.onBackClick clears it; both listener calls and the return value depend
        // on whether the profile was open.
        boolean shown = isShowing();
        if (shown && mOnAnimListener != null) {
            mOnAnimListener.onAnimationOutStart();
        }
        super.onBackClick();
        if (shown && mOnAnimListener != null) {
            mOnAnimListener.onAnimationOutEnd();
        }
        return shown;
    }
}
