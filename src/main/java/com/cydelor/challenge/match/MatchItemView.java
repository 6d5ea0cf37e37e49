/*
 * Shows one match card: a 3:4 cover image, the user's name, gender, age, distance, super-like
 * badge and photo count, plus like and dislike feedback while the card is swiped. The constructor
 * binds the inflated child views, and setMatchUser fills them from a MatchUser and starts the
 * cover download. The caller handling the swipe drives onSwiping, onSwiped and onAnimBack. During
 * a swipe the info panel and photo count are hidden while an overlay and an icon fade in. onSwiped
 * restores them, using the photo count text set by setMatchUser to decide whether the count comes
 * back.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MatchItemView extends FrameLayout {

    MatchCoverView coverView;
    ImageView likeIcon;
    ImageView dislikeIcon;
    TextView nameText;

    ImageView genderIcon;
    TextView ageText;
    TextView distanceText;

    TextView superLikeText;
    ImageView superLikeIcon;

    LinearLayout genderAgeLayout;

    /**
     * Set once the card has been forced to 3:4, so the resize in onMeasure happens only on the
     * first measure with a non-zero size.
     */
    private boolean isAspectSetTo34 = false;

    public RelativeLayout rlInfo;

    TextView imageCountText;
    LinearLayout imageCountLayout;

    View alphaOverlay = null;

    public MatchItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_match_item, this);
        alphaOverlay = findViewById(R.id.view_alpha_color);
        coverView = (MatchCoverView) findViewById(R.id.iv_avatar);
        // The placeholder is shown until a cover bitmap arrives.
        coverView.setPlaceHoldImage(R.drawable.placehold_image_720);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        dislikeIcon = (ImageView) findViewById(R.id.iv_dislike);
        nameText = (TextView) findViewById(R.id.tv_username);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        ageText = (TextView) findViewById(R.id.tv_age);
        distanceText = (TextView) findViewById(R.id.tv_distance);

        superLikeText = (TextView) findViewById(R.id.tv_super_like);
        superLikeIcon = (ImageView) findViewById(R.id.iv_super_like);

        genderAgeLayout = (LinearLayout) findViewById(R.id.ll_gender_age);

        nameText = (TextView) findViewById(R.id.tv_name);
        rlInfo = (RelativeLayout) findViewById(R.id.rl_user_info);

        imageCountText = (TextView) findViewById(R.id.tv_image_count);
        imageCountLayout = (LinearLayout) findViewById(R.id.ll_image_count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();

        // Skips zero sizes so that the first real measurement is the one that gets resized.
        if(containerWidth == 0 || containerHeight == 0 || isAspectSetTo34) {
            return;
        }

        isAspectSetTo34 = true;
        // Keeps whichever side fits and shrinks the other. For 600 by 1000, 2400 < 3000, so the
        // height becomes 800. For 900 by 1000, 3600 >= 3000, so the width becomes 750.
        if (containerWidth * 4 < containerHeight * 3) {
            containerHeight = containerWidth * 4 / 3;
        } else {
            containerWidth = containerHeight * 3 / 4;
        }

        // The new size takes effect through the layout params and a new layout pass. This pass
        // still reports the original measured size.
        getLayoutParams().width = containerWidth;
        getLayoutParams().height = containerHeight;
        requestLayout();
    }

    public void setMatchUser(MatchUser matchUserBean) {
        if (matchUserBean == null) {
            return;
        }

        // Clearing first makes the placeholder show instead of the previous user's picture when
        // this card is reused.
        coverView.setImageBitmap(null);
        // The tag records which URL this card now expects, so a late result for another user is
        // ignored.
        coverView.setTag(matchUserBean.getHeadImageUrl());
        final GlideUtil glideUtil = GlideUtil.getInstance(getContext());
        glideUtil.setImageUrl(matchUserBean.getHeadImageUrl()).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
                // Applies the bitmap only when the URL it was downloaded for still matches the
                // tag.
                if (coverView.getTag() != null && EqualsUtil.equals(coverView.getTag().toString(), url)) {
                    coverView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
        nameText.setText(matchUserBean.userName);
        // likeState 2 marks a super like: the badge is shown on a red info background. Any other
        // value hides the badge and uses a black background.
        if (matchUserBean.likeState == 2) {
            superLikeIcon.setVisibility(VISIBLE);
            superLikeText.setVisibility(VISIBLE);
            rlInfo.setBackgroundDrawable(UIUtils.getDrawable(getContext(), R.drawable.background_red));
        } else {
            superLikeIcon.setVisibility(GONE);
            superLikeText.setVisibility(GONE);
            rlInfo.setBackgroundDrawable(UIUtils.getDrawable(getContext(), R.drawable.background_black));
        }

        // -1 means the distance is unknown. Values below 1000 show as metres and others as
        // kilometres with one decimal; for example, 1234 becomes 1.2km.
        if (matchUserBean.distance != -1) {
            distanceText.setVisibility(VISIBLE);
            long distance = matchUserBean.distance;
            if (distance < 1000) {
                distanceText.setText(String.format("%dm", distance));
            } else {
                double kmDistance = (double) distance / 1000;
                distanceText.setText(String.format("%.1fkm", kmDistance));
            }
        } else {
            distanceText.setVisibility(GONE);
        }

        // 1 and 2 pick the male or female icon and background. Any other value hides the icon and
        // leaves the container background unchanged.
        switch (matchUserBean.gender) {
            case 1:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.profile_male);
                genderAgeLayout.setBackgroundResource(R.drawable.shape_profile_male_bg);
                break;
            case 2:
                genderIcon.setVisibility(VISIBLE);
                genderIcon.setImageResource(R.drawable.profile_female);
                genderAgeLayout.setBackgroundResource(R.drawable.shape_profile_female_bg);
                break;
            default:
                genderIcon.setVisibility(GONE);
                break;
        }

        // Long.MIN_VALUE marks a missing birth time.
        if (matchUserBean.birthTime == Long.MIN_VALUE) {
            ageText.setVisibility(GONE);
        } else {
            ageText.setVisibility(VISIBLE);
            // The birth time is formatted to a day and parsed back, and getYear counts from 1900.
            // The age is therefore only the difference in years and ignores whether the birthday
            // has passed this year. On ParseException the text keeps its earlier value.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String birthStr = format.format(matchUserBean.birthTime);
            try {
                Calendar calendar = Calendar.getInstance();
                int age = calendar.get(Calendar.YEAR) - format.parse(birthStr).getYear() - 1900;
                ageText.setText(String.format("%d", age));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // hide the gender/age container when both gender and age are hidden
        if (genderIcon.getVisibility() == GONE && ageText.getVisibility() == GONE) {
            genderAgeLayout.setVisibility(GONE);
        } else {
            genderAgeLayout.setVisibility(VISIBLE);
        }

        // The count is shown only when there is more than one image. Otherwise the text is
        // emptied, which onSwiped checks before showing the layout again.
        if (matchUserBean.headImgNum > 1) {
            imageCountText.setText(matchUserBean.headImgNum + "");
            imageCountLayout.setVisibility(View.VISIBLE);
        } else {
            imageCountText.setText("");
            imageCountLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The sign of currentTransX picks the direction and deltaXPercentage drives the fade. A left
     * swipe raises the dislike icon up to 0.85 alpha with a grey overlay. A right swipe raises the
     * like icon up to 0.7 with a red overlay, and the overlay is capped at 0.7 either way. For 0.9
     * on a left swipe, the icon gets 0.85 and the overlay 0.7. A zero offset resets the card
     * through onSwiped.
     */
    public void onSwiping(float currentTransX, float deltaXPercentage) {
        if (currentTransX < 0) //left swipe
        {
            dislikeIcon.setAlpha(deltaXPercentage > .85f ? .85f : deltaXPercentage);
            alphaOverlay.setBackgroundColor(Color.parseColor("#e6e6e6"));
            alphaOverlay.setAlpha(deltaXPercentage > .7f ? .7f : deltaXPercentage);
            rlInfo.setVisibility(View.GONE);
            imageCountLayout.setVisibility(View.GONE);
        } else if (currentTransX > 0) //right swipe
        {
            likeIcon.setAlpha(deltaXPercentage > .7f ? .7f : deltaXPercentage);
            alphaOverlay.setBackgroundColor(Color.parseColor("#ff3c5e"));
            alphaOverlay.setAlpha(deltaXPercentage > .7f ? .7f : deltaXPercentage);
            rlInfo.setVisibility(View.GONE);
            imageCountLayout.setVisibility(View.GONE);
        } else {
            onSwiped();
        }
    }

    public void onSwiped() {
        // Returns every swipe effect to its resting state.
        dislikeIcon.setAlpha(0);
        likeIcon.setAlpha(0);
        alphaOverlay.setAlpha(0f);
        rlInfo.setVisibility(View.VISIBLE);
        // An empty count text means setMatchUser hid the count, so it stays hidden.
        if(!TextUtils.isEmpty(imageCountText.getText())) {
            imageCountLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onAnimBack() {
        onAnimBack(new Animator.AnimatorListener() {
            // One listener is shared by the three fade animations, so onSwiped runs once, after
            // the last one ends. A cancelled Animator still reports onAnimationEnd, so the count
            // still reaches zero. The starting value 3 must match the number of views passed.
            int remainingAnimations = 3;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                remainingAnimations--;
                if (remainingAnimations == 0) {
                    onSwiped();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, dislikeIcon, likeIcon, alphaOverlay);
    }

    /**
     * Fades each view from its current alpha to 0 over 200 ms, attaching the same listener to
     * every animator.
     */
    private void onAnimBack(Animator.AnimatorListener listener, View... views) {
        for (View view : views) {
            ObjectAnimator animFadeOut = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat("alpha", view.getAlpha(), 0f)).setDuration(200);
            animFadeOut.addListener(listener);
            animFadeOut.start();
        }
    }
}
