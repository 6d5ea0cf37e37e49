/*
 * Binds a list of MatchUser cards to a RecyclerView, each card sized from the screen width and
 * showing avatar, name, super-like badge, distance, gender, age and photo count. mData is the one
 * list behind both getItemCount and binding: updateData replaces it, addData appends to it, and
 * the addToTop methods insert at index 0, the item getCurrentWorkInfo reports as the current card.
 * onCreateViewHolder inflates and sizes each item, and the holder caches its child views.
 * onBindViewHolder fills those views and keeps the info panel of position 0, which onInfoAnimIn
 * and onInfoAnimOut animate.
 */
package com.cydelor.challenge.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.match.MatchCoverView;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.VoteAdapterViewHolder> {

    private Context mContext = null;

    private List<MatchUser> mData = new ArrayList<>();

    /**
     * Info panel of the item last bound at position 0. It stays null until position 0 has been
     * bound at least once.
     */
    private View mTopInfoContainer;

    /**
     * Width divided by height of each card, so a card is one third taller than it is wide.
     */
    private static final float ITEMRATIO = 0.75f;

    public MatchAdapter(Context context) {
        mContext = context;
    }

    public MatchAdapter(Context context, List<MatchUser> list) {
        mContext = context;
        if (list != null) {
            this.mData.addAll(list);
        }
    }

    public void updateData(List<MatchUser> list) {
        // The list is cleared even when the new list is empty, and the view is notified either way.
        mData.clear();
        if (null != mData && !ArrayUtils.isEmpty(list)) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 makes this item the one getCurrentWorkInfo returns, and the whole list
     * is refreshed.
     */
    public void addToTop(MatchUser info) {
        if (mData != null) {
            mData.add(0, info);
            notifyDataSetChanged();
        }
    }

    /**
     * Same insert but with no notify call, so the caller must notify the adapter before the view
     * shows the new item.
     */
    public void addToTopNotRefresh(MatchUser info) {
        if (mData != null) {
            mData.add(0, info);
        }
    }

    /**
     * Appends after the existing items and redraws everything. addAll is called directly, so the
     * list must not be null.
     */
    public void addData(List<MatchUser> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VoteAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_match_item, parent, false);
        // Each inflated item gets the fixed card size computed from the screen width, not a size
        // taken from the layout file.
        setItemViewLayoutParam(mContext, view);
        return new VoteAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VoteAdapterViewHolder holder, int position) {
        // Position 0 is the top card, so its panel is the target of the info animations.
        if (position == 0) {
            mTopInfoContainer = holder.userInfoContainer;
        }

        final MatchUser matchInfo = mData.get(position);
        if (matchInfo != null) {
            // The URL is stored as a tag so that the download callback can check whether this
            // recycled holder still shows the same user.
            holder.avatarView.setTag(matchInfo.getHeadImageUrl());
            GlideUtil.getInstance(mContext)
                    .setImageUrl(matchInfo.getHeadImageUrl())
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String url) {
                            // If the holder was rebound to another user while the download ran,
                            // the tag no longer matches and the stale bitmap is dropped.
                            if (EqualsUtil.equals(holder.avatarView.getTag().toString(), url)) {
                                holder.avatarView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    }).download();
            holder.nameText.setText(matchInfo.userName);

            // A likeState of 2 shows the super-like badge and the red panel background. Any other
            // value hides the badge and uses the black background.
            if (matchInfo.likeState == 2) {
                holder.superLikeIcon.setVisibility(View.VISIBLE);
                holder.superLikeText.setVisibility(View.VISIBLE);
                holder.userInfoContainer.setBackgroundDrawable(UIUtils.getDrawable(mContext, R.drawable.background_red));
            } else {
                holder.superLikeIcon.setVisibility(View.GONE);
                holder.superLikeText.setVisibility(View.GONE);
                holder.userInfoContainer.setBackgroundDrawable(UIUtils.getDrawable(mContext, R.drawable.background_black));
            }

            // Distance is in metres, and -1 hides the label. For example, 850 is shown as "850m".
            if (matchInfo.distance != -1) {
                holder.distanceText.setVisibility(View.VISIBLE);
                long distance = matchInfo.distance;
                if (distance < 1000) {
                    holder.distanceText.setText(String.format("%dm", distance));
                } else {
                    // Distances of 1000 or more become kilometres with one decimal, so 1234
                    // becomes 1.234 and is shown as "1.2km".
                    double k = distance / 1000.0;
                    holder.distanceText.setText(String.format("%.1fkm", k));
                }
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }

            // Gender 1 and gender 2 each get their own icon and background. Any other value hides
            // the icon.
            switch (matchInfo.gender) {
                case 1:
                    holder.genderIcon.setVisibility(View.VISIBLE);
                    holder.genderIcon.setImageResource(R.drawable.profile_male);
                    holder.genderAgeContainer.setBackgroundResource(R.drawable.shape_profile_male_bg);
                    break;

                case 2:
                    holder.genderIcon.setVisibility(View.VISIBLE);
                    holder.genderIcon.setImageResource(R.drawable.profile_female);
                    holder.genderAgeContainer.setBackgroundResource(R.drawable.shape_profile_female_bg);
                    break;

                default:
                    holder.genderIcon.setVisibility(View.GONE);
                    break;
            }

            // Long.MIN_VALUE marks an unknown birth time and hides the age label.
            if (matchInfo.birthTime == Long.MIN_VALUE) {
                holder.ageText.setVisibility(View.GONE);
            } else {
                holder.ageText.setVisibility(View.VISIBLE);
                // Formatting to a day string and parsing it back cuts the time down to the start
                // of that day in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateBirthday = sdf.format(matchInfo.birthTime);
                try {
                    Date birthDate = sdf.parse(dateBirthday);
                    Calendar calendar = Calendar.getInstance();
                    // getYear counts from 1900, so this is the current year minus the birth year.
                    // Month and day are ignored, so a birthday later this year still counts: a
                    // birth year 20 years back always gives 20.
                    int age = calendar.get(Calendar.YEAR) - birthDate.getYear() - 1900;
                    holder.ageText.setText(String.format("%d", age));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The gender and age pill is hidden only when both its icon and its age text are
            // hidden.
            if (holder.genderIcon.getVisibility() == View.GONE
                    && holder.ageText.getVisibility() == View.GONE) {
                holder.genderAgeContainer.setVisibility(View.GONE);
            } else {
                holder.genderAgeContainer.setVisibility(View.VISIBLE);
            }

            // The count is shown only for users with more than one head image. A count of 0 or 1
            // hides the badge.
            if (matchInfo.headImgNum > 1) {
                holder.imageCountText.setText("" + matchInfo.headImgNum);
                holder.imageCountContainer.setVisibility(View.VISIBLE);
            } else {
                holder.imageCountContainer.setVisibility(View.GONE);
            }

            holder.itemView.setClickable(true);

        }
    }

    /**
     * Width is the screen width minus a 16dp margin on each side, and height is width / 0.75. For
     * example, a 1080px screen at 3x density gives 1080 - 96 = 984 wide and 1312 tall.
     */
    public void setItemViewLayoutParam(Context mContext, View itemView) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels
                - UIUtils.dp2px(mContext, 16) * 2;

        int height = (int) (width / ITEMRATIO);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it show on screen only after a
     * notify call.
     */
    public List<MatchUser> getListVoteInfos() {
        return mData;
    }

    /**
     * Index 0 is the current card. Null is returned when the list is empty.
     */
    public MatchUser getCurrentWorkInfo() {
        return mData.isEmpty() ? null : mData.get(0);
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values on
     * them.
     */
    public static class VoteAdapterViewHolder extends RecyclerView.ViewHolder {

        View alphaColorView = null;
        MatchCoverView avatarView;
        ImageView likeIcon;
        ImageView dislikeIcon;
        TextView nameText;
        ImageView genderIcon;
        TextView ageText;
        TextView distanceText;
        TextView superLikeText;
        ImageView superLikeIcon;
        TextView imageCountText;
        LinearLayout genderAgeContainer;
        LinearLayout imageCountContainer;
        RelativeLayout userInfoContainer;

        VoteAdapterViewHolder(View itemView) {
            super(itemView);
            alphaColorView = itemView.findViewById(R.id.view_alpha_color);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // The placeholder is set once per holder and is shown until a downloaded bitmap
            // replaces it.
            avatarView.setPlaceHoldImage(R.drawable.placehold_image_720);
            likeIcon = itemView.findViewById(R.id.iv_like);
            dislikeIcon = itemView.findViewById(R.id.iv_dislike);
            nameText = itemView.findViewById(R.id.tv_username);
            genderIcon = itemView.findViewById(R.id.iv_gender);
            ageText = itemView.findViewById(R.id.tv_age);
            distanceText = itemView.findViewById(R.id.tv_distance);
            superLikeText = itemView.findViewById(R.id.tv_super_like);
            superLikeIcon = itemView.findViewById(R.id.iv_super_like);
            genderAgeContainer = itemView.findViewById(R.id.ll_gender_age);
            nameText = itemView.findViewById(R.id.tv_name);
            userInfoContainer = itemView.findViewById(R.id.rl_user_info);
            imageCountText = itemView.findViewById(R.id.tv_image_count);
            imageCountContainer = itemView.findViewById(R.id.ll_image_count);
        }
    }

    /**
     * Both animations act on the panel stored from position 0, so they do nothing useful for a
     * card until it has been bound at the top.
     */
    public void onInfoAnimIn() {
        AnimUtil.onInfoAnimIn(mTopInfoContainer);
    }

    public void onInfoAnimOut() {
        AnimUtil.onInfoAnimOut(mTopInfoContainer);
    }
}
