/*
 * Shows a swipeable stack of match cards: a list of users backs four stacked item views, with slot
 * 0 as the top card. Dragging moves and tilts the top card while the cards below grow toward the
 * next slot. On release the card either flies out left or right, snaps back, or counts as a click.
 * The fly-out and snap-back animations set a shared busy flag that blocks touches and further card
 * animations until they end. When a fly-out finishes, the top user is removed from the list, the
 * views are rebound to the shifted list, and the listener hears which side was chosen.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MatchView extends RelativeLayout implements View.OnTouchListener {
    private final String TAG = MatchView.class.getSimpleName();
    /** Background work of the vote screen's views (decoding their bitmaps). */
    public static final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Tilt of the top card is clamped to plus or minus this angle, and the clamped angle divided
     * by it gives the 0..1 drag progress that scales the cards below.
     */
    private final float mMaxRotation = 15;//max rotation degree
    private final List<MatchUser> mMatchUserList;
    /**
     * Callbacks about the top card. Each receives the user at list index 0, and the swiped
     * callbacks get null if the list was emptied before the fly-out ended.
     */
    public interface OnItemTouchListener {
        void onLeftSwiped(final MatchUser matchUser);
        void onRightSwiped(final MatchUser matchUser);
        void onSwiping(final MatchUser matchUser, float distance, float ratio);
        void onClick(final MatchUser matchUser);
    }

    private float mAnimOutWidth;//the distance which the user for fly out of view
    private float mActionDownX;//the last action down x
    private long mActionDownTime;//the last action down time
    private boolean mOnAniming = false;//whether is animing
    private OnItemTouchListener mOnItemTouchListener;
    /**
     * Slot 0 is the top card. Slots 1 and 2 sit one and two steps back, each step 0.1 smaller and
     * raised by 6% of the height. Slot 3 rests in the same pose as slot 2.
     */
    private final MatchItemView[] mItemView = new MatchItemView[4];

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatchUserList = new ArrayList<>();

        // The four slots come from the inflated layout, and each cast assumes its id is a
        // MatchItemView.
        inflate(context, R.layout.view_match, this);
        mItemView[0] = (MatchItemView) findViewById(R.id.miv_match_item_0);
        mItemView[1] = (MatchItemView) findViewById(R.id.miv_match_item_1);
        mItemView[2] = (MatchItemView) findViewById(R.id.miv_match_item_2);
        mItemView[3] = (MatchItemView) findViewById(R.id.miv_match_item_3);
        // The view listens to its own touches, and onTouch returns true for every event, so the
        // whole gesture is consumed here.
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fly-out target is 1.2 times the offered width so a card leaves the screen
        // completely; a width of 1080 px gives 1296 px. It stays 0 until the first measure, so
        // onSwiping is not fired before then.
        mAnimOutWidth = 1.2f * MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While an animation runs or no users are loaded, events are swallowed without moving
        // anything.
        if (mOnAniming || mMatchUserList.size() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");
                mActionDownX = event.getX();
                mActionDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE: {
                Log.d(TAG, "ACTION_MOVE");
                // MIN_VALUE in both fields marks a gesture already finished by UP or CANCEL, so
                // moves without a fresh DOWN are ignored. Both fields start at 0, so the first
                // gesture is never blocked.
                if (mActionDownX == Float.MIN_VALUE && mActionDownTime == Long.MIN_VALUE) {
                    Log.d(TAG, "need reset action x and time");
                    break;
                }
                float dragDistance = event.getX() - mActionDownX;
                mItemView[0].setTranslationX(dragDistance);
                // The tilt reaches the clamp at one eighth of the width. With a width of 1000, a
                // 50 px drag gives 6 degrees and a ratio of 0.4, and 125 px or more gives the full
                // 15.
                float rotation = dragDistance * mMaxRotation * 8 / getWidth();
                if (rotation > mMaxRotation)
                    rotation = mMaxRotation;
                if (rotation < -mMaxRotation)
                    rotation = -mMaxRotation;
                mItemView[0].setRotation(rotation);
                float ratio = Math.abs(rotation) / mMaxRotation;
                // As the ratio goes from 0 to 1, slot 1 grows from 0.9 to 1.0 and slides from -6%
                // of the height to 0, into the top card's pose. Slot 2 likewise moves from the
                // second step to the first.
                mItemView[1].setScaleX(0.9f + 0.1f * ratio);
                mItemView[1].setScaleY(0.9f + 0.1f * ratio);
                mItemView[1].setTranslationY(-0.06f * getHeight() * (1 - ratio));

                mItemView[2].setScaleX(0.8f + 0.1f * ratio);
                mItemView[2].setScaleY(0.8f + 0.1f * ratio);
                mItemView[2].setTranslationY(-0.06f * getHeight() - 0.06f * getHeight() * (1 - ratio));
                // Drags of 8 px or less count as jitter and are not reported. The listener gets a
                // signed fraction of the fly-out width, and the item view gets the unsigned tilt
                // ratio.
                if (Math.abs(dragDistance) > 8) {
                    if (mOnItemTouchListener != null && mAnimOutWidth != 0) {
                        mOnItemTouchListener.onSwiping(mMatchUserList.get(0), dragDistance, dragDistance/ mAnimOutWidth);
                    }
                    mItemView[0].onSwiping(dragDistance, ratio);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if (mActionDownX == Float.MIN_VALUE && mActionDownTime == Long.MIN_VALUE) {
                    Log.d(TAG, "need reset action x and time");
                    break;
                }
                Log.d(TAG, event.toString());
                float dragDistance =  event.getX() - mActionDownX;
                long dragTime =  System.currentTimeMillis() - mActionDownTime;
                Log.d(TAG, "slidingDistance: " + dragDistance + " slidingTime: " + dragTime + " speed: " + (dragDistance / dragTime));
                // A tap is under 8 px and 200 ms. It still animates back, undoing any small
                // offset.
                if (Math.abs(dragDistance) < 8 && dragTime < 200) {
                    //click
                    if (mOnItemTouchListener != null && mMatchUserList.size() > 0) {
                        mOnItemTouchListener.onClick(mMatchUserList.get(0));
                    }
                    onAnimBack(dragDistance);
                } else {
                    // The card goes right past one eighth of the width or faster than 1 px per ms.
                    // With a width of 1000, 100 px in 50 ms is 2 px/ms and flies out although it
                    // is under 125 px. Left mirrors this, and anything else snaps back.
                    if (dragDistance > getWidth() * 0.125 || dragDistance / dragTime > 1) {
                        onRightAnimOut(dragDistance);
                    } else if (dragDistance < -(getWidth() * 0.125) || dragDistance / dragTime < -1) {
                        onLeftAnimOut(dragDistance);
                    } else {
                        onAnimBack(dragDistance);
                    }
                }
                // Mark the gesture finished so trailing events are ignored until the next DOWN.
                mActionDownX = Float.MIN_VALUE;
                mActionDownTime = Long.MIN_VALUE;
            }
            break;
            default:
                break;
        }
        return true;
    }


    /**
     * top view back to the center of the whole view, move with animation
     * @param dragDistance the move distance for match item from center to current
     */
    private void onAnimBack(float dragDistance) {
        if (mOnAniming) {
            return;
        }
        // The flag is cleared only in onAnimationEnd, so touches stay blocked for the 200 ms
        // return.
        mOnAniming = true;
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("translationX", dragDistance, 0);
        PropertyValuesHolder propertyValuesHolderR = PropertyValuesHolder.ofFloat("rotation", mItemView[0].getRotation(), 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mItemView[0],
                propertyValuesHolderX, propertyValuesHolderR);
        objectAnimator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                mOnAniming = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        objectAnimator.start();

        // Slots 1 and 2 return to their rest poses alongside the top card, undoing the growth
        // applied during the drag.
        onAnimBackItem(1);
        onAnimBackItem(2);

        mItemView[0].onAnimBack();
    }

    /**
     * The item back animation
     * @param index item index
     */
    private void onAnimBackItem(int index) {
        // Rest pose for the slot: index 1 ends at scale 0.9 and -6% of the height, and index 2 at
        // 0.8 and -12%.
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("translationY",
                mItemView[index].getTranslationY(), -0.06f * getHeight() * index);
        PropertyValuesHolder propertyValuesHolderSX = PropertyValuesHolder.ofFloat("scaleX",
                mItemView[index].getScaleX(), 1 - index * 0.1f);
        PropertyValuesHolder propertyValuesHolderSY = PropertyValuesHolder.ofFloat("scaleY",
                mItemView[index].getScaleY(), 1 - index * 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mItemView[index],
                propertyValuesHolderY, propertyValuesHolderSX, propertyValuesHolderSY)
                .setDuration(200).start();
    }

    /**
     * top item animation out and into the left, and make the action as if drag to the left
     */
    public void onLeftAnimOut() {
        // Programmatic swipe. It runs only when the top card is centered and idle, starts from 0
        // and takes 500 ms, twice the drag fly-out.
        if (mItemView[0].getTranslationX() == 0.0f && !mOnAniming) {
            onAnimOut(0, -mAnimOutWidth, mItemView[0].getRotation(), -mMaxRotation, 500);
        } else {
            Log.d(TAG, "onLeftAnimOut failed, translationX need zero");
        }

    }

    /**
     * top item animation out and into the right, and make the action as if drag to the right
     */
    public void onRightAnimOut() {
        if (mItemView[0].getTranslationX() == 0.0f && !mOnAniming) {
            onAnimOut(0, mAnimOutWidth, mItemView[0].getRotation(), mMaxRotation, 500);
        } else {
            Log.d(TAG, "onRightAnimOut failed, translationX need zero");
        }
    }

    /**
     * add a match item to the animation out view, to make an action as it drag to left
     */
    public void onLeftAnimBack(final MatchUser matchUser) {
        // Reverse of a left swipe: the user is put on top, starts one fly-out width past the left
        // edge and is animated back to the center.
        onAnimBack(matchUser, -mAnimOutWidth);
    }

    /**
     * add a match item to the animation out view, to make an action as it drag to right
     */
    public void onRightAnimBack(final MatchUser matchUser) {
        onAnimBack(matchUser, mAnimOutWidth);
    }

    public void onAnimBack(final MatchUser matchUser, float slidingDistance) {
        // Runs when the top card is centered and idle, or when the list is empty, and only for a
        // non-null user; && binds tighter than ||.
        if ((mItemView[0].getTranslationX() == 0.0f && !mOnAniming || mMatchUserList.size() == 0) && matchUser != null) {
            mMatchUserList.add(0, matchUser);
            // Before animating, slot 1 is set to the full top pose and slot 2 to the first step.
            // The following snap-back then moves them one step back as the new card arrives. Slots
            // beyond the list are hidden.
            for (int index = mItemView.length - 1; index >= 0; index--) {
                if (mMatchUserList.size() > index) {
                    mItemView[index].setMatchUser(mMatchUserList.get(index));
                    mItemView[index].setScaleX(1 - (index == 2 ? 1 : 0) * 0.1f);
                    mItemView[index].setScaleY(1 - (index == 2 ? 1 : 0) * 0.1f);
                    mItemView[index].setTranslationX(index == 0 ? slidingDistance : 0);
                    mItemView[index].setTranslationY((index == 2 ? 1 : 0) * (getHeight() * -0.06f));
                    mItemView[index].setRotation(0);
                    mItemView[index].setVisibility(VISIBLE);
                } else {
                    mItemView[index].setVisibility(INVISIBLE);
                }
            }
            onAnimBack(slidingDistance);
        } else {
            Log.d(TAG, "onAnimBack failed");
        }
    }

    private void onLeftAnimOut(float slidingDistance) {
        onAnimOut(slidingDistance, -mAnimOutWidth, mItemView[0].getRotation(), -mMaxRotation);
    }

    /**
     * top item animation out and into the right
     */
    private void onRightAnimOut(float slidingDistance) {
        onAnimOut(slidingDistance, mAnimOutWidth, mItemView[0].getRotation(), mMaxRotation);
    }

    /**
     * Fly-outs triggered by a drag take 250 ms.
     */
    private void onAnimOut(float currentX, float targetX, float currentRotation, float targetRotation) {
        onAnimOut(currentX, targetX, currentRotation, targetRotation, 250);
    }

    /**
     * top item animation out with the distance and rotation diff
     */
    private void onAnimOut(float currentX, final float targetX, float currentRotation, float targetRotation, long duration) {
        if (mOnAniming) {
            return;
        }
        // Set before starting so that a second release or a programmatic swipe during the flight
        // is rejected.
        mOnAniming = true;
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("translationX", currentX, targetX);
        PropertyValuesHolder propertyValuesHolderR = PropertyValuesHolder.ofFloat("rotation", currentRotation, targetRotation);
        // Translation and rotation run as separate animators, and only the translation carries the
        // end listener. Rotation finishes in one fifth of the time (50 ms of 250), so the card
        // reaches full tilt early in its flight.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mItemView[0], propertyValuesHolderX)
                .setDuration(duration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The list bookkeeping is posted to the view's queue rather than done inside the
                // animator callback.
                MatchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        final MatchUser matchUser;
                        if (mMatchUserList.size() > 0) {
                            // The flown card's user leaves the list. If the list is already empty,
                            // the listener gets null.
                            matchUser = mMatchUserList.remove(0);
                        } else {
                            matchUser = null;
                        }
                        // Rebinding resets every slot to its rest pose, so the slot-0 view, still
                        // off-screen, shows the next user at the center.
                        refreshItems();
                        // Cleared before the callbacks so a listener can start the next animation
                        // from inside them.
                        mOnAniming = false;
                        if (mOnItemTouchListener != null) {
                            // The direction comes from the sign of the target, so a zero fly-out
                            // width before the first measure reports a right swipe.
                            if (targetX < 0) {
                                mOnItemTouchListener.onLeftSwiped(matchUser);
                            } else {
                                mOnItemTouchListener.onRightSwiped(matchUser);
                            }
                        }

                        mItemView[0].onSwiped();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
        ObjectAnimator.ofPropertyValuesHolder(mItemView[0], propertyValuesHolderR).setDuration(duration/5).start();

        // Slots 1 and 2 move one step forward in 200 ms, matching the poses refreshItems gives
        // them after the removal.
        onAnimOutItem(1);

        onAnimOutItem(2);
    }

    /**
     * The other item not the top animation out
     * @param index item index
     */
    private void onAnimOutItem(int index) {
        // The slot moves into the pose of index - 1: slot 1 ends at scale 1 with no offset, and
        // slot 2 at 0.9 and -6% of the height.
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("translationY",
                mItemView[index].getTranslationY(), -0.06f * getHeight() * (index - 1));
        PropertyValuesHolder propertyValuesHolderSX = PropertyValuesHolder.ofFloat("scaleX",
                mItemView[index].getScaleX(), 1 - (index - 1) * 0.1f);
        PropertyValuesHolder propertyValuesHolderSY = PropertyValuesHolder.ofFloat("scaleY",
                mItemView[index].getScaleY(), 1 - (index - 1) * 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mItemView[index],
                propertyValuesHolderY, propertyValuesHolderSX, propertyValuesHolderSY)
                .setDuration(200).start();
    }

    public void refreshItems() {
        // All four slots are rebound from the current list order.
        for (int index = mItemView.length - 1; index >= 0; index--) {
            refreshItem(index);
        }
    }

    /**
     * According to the match user list refresh one item in the stack
     * @param index data index for stack
     */
    public void refreshItem(int index) {
        if (index >= mItemView.length) {
            return;
        }
        if (mMatchUserList.size() > index) {
            mItemView[index].setMatchUser(mMatchUserList.get(index));
            // Slot 3 takes the factor of slot 2 (3 - 1 = 2), so it rests directly behind slot 2 at
            // scale 0.8 and -12% of the height.
            mItemView[index].setScaleX(1 - (index < mItemView.length - 1 ? index : index - 1) * 0.1f);
            mItemView[index].setScaleY(1 - (index < mItemView.length - 1 ? index : index - 1) * 0.1f);
            mItemView[index].setTranslationX(0);
            mItemView[index].setTranslationY((index < mItemView.length - 1 ? index : index - 1) * (getHeight() * -0.06f));
            mItemView[index].setRotation(0);
            mItemView[index].setVisibility(VISIBLE);
        } else {
            // Slots with no user behind them are hidden; with two users, that is slots 2 and 3.
            mItemView[index].setVisibility(INVISIBLE);
        }
    }

    /**
     * refresh the match list, optionally resetting it first
     * @param matchList the new match list
     */
    public void updateMatchList(final List<MatchUser> matchList, boolean reset) {
        // Without a reset, the users are appended after the existing ones, so the visible top card
        // is kept.
        if (reset) {
            mMatchUserList.clear();
        }
        if (matchList != null) {
            mMatchUserList.addAll(matchList);
        }
        // Rebinding is posted, so the views update on the UI thread after this call returns.
        // refreshItem reads getHeight() for the offsets.
        MatchView.this.post(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }

    public void addToTop(MatchUser matchUser) {
        // Inserts without animation or a busy check, unlike onAnimBack with a user. The top card
        // changes on the posted refresh.
        mMatchUserList.add(0, matchUser);
        MatchView.this.post(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }

    /**
     * set listener for the slide view
     * @param listener the item touch listener
     */
    public void setOnItemTouchListener(OnItemTouchListener listener) {
        // Each callback site checks for null, so passing null turns notifications off.
        mOnItemTouchListener = listener;
    }

    /**
     * Return the match info at the given position
     */
    public MatchUser getMatchUser(int positon) {
        // Positions past the end give null.
        if (mMatchUserList != null && mMatchUserList.size() > positon) {
            return mMatchUserList.get(positon);
        } else {
            return null;
        }
    }

    public MatchItemView getMatchItem(int index){
        // Indices of 4 and above give null.
        return index < mItemView.length ? mItemView[index] : null;
    }
}
