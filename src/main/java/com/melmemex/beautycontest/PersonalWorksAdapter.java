/*
 * Feeds a two-column grid of a user's works, where title rows group the picture tiles and an
 * optional profile header can sit at position 0. createViewHolderByViewType builds a title row for
 * view type 0 and a picture tile for any other type. The header holder is built by setHeadView and
 * handed to the base adapter through setHeaderView. Each holder looks up its views in bindView and
 * fills them in bindData, and the title and tile holders use those views without null checks. The
 * span lookup gives position 0 both columns and lets every other item report its own span.
 */
package com.melmemex.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.GlideCircleTransform;
import com.evvemex.facecam.R;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.DetailActionInfo;
import com.melmemex.util.DensityUtil;
import com.cydelor.common.adapter.recyclerview.BaseViewHolder;
import com.cydelor.common.adapter.recyclerview.GridRecyclerViewAdapter;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.List;

public class PersonalWorksAdapter extends GridRecyclerViewAdapter<DetailActionInfo> {

    /**
     * Width-to-height ratio of a tile, so height = width / 0.75; a 480 px wide tile is 640 px
     * tall.
     */
    private static final float ITEMRATIO = 0.75f;

    /**
     * Mode of the list, read through getStatus; the field starts as NORMAL.
     */
    enum STATUS {
        NORMAL,
        DELETE
    }

    ;
    STATUS status = STATUS.NORMAL;
    /**
     * Whether a header occupies position 0, which moves the first title row from position 0 to
     * position 1.
     */
    private boolean mIsNeedHead = true;

    public PersonalWorksAdapter(Context context, List<DetailActionInfo> datas, boolean isNeedHead) {
        super(context, datas, null);
        mIsNeedHead = isNeedHead;
    }

    public STATUS getStatus() {
        return status;
    }


    @Override
    public BaseViewHolder createViewHolderByViewType(Context context, int viewType) {
        BaseViewHolder vh = null;
        // Type 0 is the activity title row and any other type is a work tile; both layouts are
        // inflated without a parent.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.personal_work_ac_name_view, null);
            vh = new PersonalWorksTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_personalwork_item, null);
            vh = new PersonalWorksViewHolder(view);
        }
        return vh;
    }

    /**
     * Kept empty; work tiles get their size from setItemViewLayoutParam during bindData instead.
     */
    @Override
    protected void setDefaultLayoutParams(BaseViewHolder viewHolder) {

    }


    /**
     * Inflates the given layout, wraps it with the user data and join listener, and registers it
     * with the base adapter. The holder is returned so the caller can later call updateHeadData or
     * showOrHideNullDataView on it.
     */
    public PersonalWorksHeaderViewHolder setHeadView(int resource, UserInfo userInfo, boolean isOtherHome, String disclaimer, PerWorkClickListener clickListener) {
        View view = LayoutInflater.from(mContext).inflate(resource, null);
        PersonalWorksHeaderViewHolder headerViewHolder = new PersonalWorksHeaderViewHolder(view, userInfo, isOtherHome, disclaimer, clickListener);
        setHeaderView(headerViewHolder);
        return headerViewHolder;

    }

    /**
     * contentWidth is 2.5 margins; with a 32 px margin on a 1080 px screen, contentWidth = 80,
     * itemWidth = (1080 - 80) / 2 = 500 and itemHeight = (int) (500 / 0.75) = 666.
     */
    public Point getItemSize() {
        int defaultMargin = (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int contentWidth = 5 * defaultMargin / 2;
        int itemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - contentWidth) / 2;
        int itemHeight = (int) (itemWidth / ITEMRATIO);
        return new Point(itemWidth, itemHeight);
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Notified when the join button in the header's empty-data area is tapped.
     */
    public interface PerWorkClickListener {
        void onJoinClick();
    }

    /**
     * Shows the profile avatar, name and gender icon, plus an empty-data area whose join button
     * forwards to PerWorkClickListener.
     */
    public class PersonalWorksHeaderViewHolder extends BaseViewHolder<UserInfo> implements View.OnClickListener {

        private ImageView mIvHeadIcon;
        private ImageView mIvGender;
        private TextView mTvHeadName = null;
        private GlideCircleTransform mGlideCircleTransform = null;
        private TextView mTvJoin;
        private RelativeLayout mRlNullDataView;
        private UserInfo userInfo;
        private boolean isAcIdEnable;
        private String personal;
        private PerWorkClickListener mListener;

        public PersonalWorksHeaderViewHolder(View view, UserInfo userInfo, boolean isOtherHome, String disclaimer, PerWorkClickListener listener) {
            super(view);
            this.userInfo = userInfo;
            this.isAcIdEnable = isOtherHome;
            this.personal = disclaimer;
            this.mListener = listener;
            // Avatar transform that crops to a circle with a 2 dp white border.
            mGlideCircleTransform = new GlideCircleTransform(mContext, mContext.getResources().getColor(R.color.white), UIUtils.dp2px(mContext, 2.0F));
        }

        public void updateListSize(int listSize) {

        }

        /**
         * The null check is needed because mRlNullDataView stays null until bindView has run.
         */
        public void showOrHideNullDataView(boolean isNull) {
            if (isNull) {
                if (mRlNullDataView != null) {
                    mRlNullDataView.setVisibility(View.VISIBLE);
                }
                updateListSize(0);
            } else {
                if (mRlNullDataView != null) {
                    mRlNullDataView.setVisibility(View.GONE);
                }
            }
        }

        public void updateHeadData(UserInfo userInfo) {
            // Position and index are fixed at 0. The header content comes from the userInfo field,
            // which this argument replaces before redrawing.
            this.userInfo = userInfo;
            bindData(0, userInfo, 0);
        }


        @Override
        public void bindView(int position) {
            // These lookups must happen before bindData, which skips all drawing while any of the
            // four views is still null.
            mTvJoin = (TextView) findViewById(R.id.iv_null_data_btn);
            mTvHeadName = (TextView) findViewById(R.id.tv_login_name);
            mIvHeadIcon = (ImageView) findViewById(R.id.iv_login_icon);
            mIvGender = (ImageView) findViewById(R.id.head_gender_image);
            mRlNullDataView = (RelativeLayout) findViewById(R.id.null_data_rl);

            // The empty-data area fills the width and takes the screen height minus 248 dp; at
            // density 3 on a 1920 px screen that is 1920 - 744 = 1176 px. The layout must contain
            // null_data_rl because it is used here without a check.
            int height = AppConfig.getInstance().screenHeight - UIUtils.dp2px(mContext, 248.0F);
            mRlNullDataView.getLayoutParams().width = RelativeLayout.LayoutParams.FILL_PARENT;
            mRlNullDataView.getLayoutParams().height = height;
        }

        @Override
        public void bindData(int position, UserInfo headData, int acIndex) {
            // Draws from the userInfo field rather than the headData argument, which is why
            // updateHeadData stores the new user first.
            if (mTvJoin != null && mIvHeadIcon != null && mTvHeadName != null && mIvGender != null) {
                // The click handler is attached on every bind, so it stays on the join button
                // after a redraw.
                mTvJoin.setOnClickListener(this);

                if (userInfo != null) {
                    // The avatar is loaded only when the URL is non-empty, through a resized URL
                    // with a placeholder and full disk caching. With an empty URL the view keeps
                    // whatever it showed before.
                    if (!TextUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
                        String headPath = BitmapServerUtil.getResizeBitmapUri(userInfo.getHeadImageUrl(0), mContext);
                        Glide.with(mContext).load(headPath).apply(new RequestOptions().placeholder(R.drawable.home_pager_logic_head_icon).transform(mGlideCircleTransform).diskCacheStrategy(DiskCacheStrategy.ALL)).into(mIvHeadIcon);
                    }

                    if (!TextUtils.isEmpty(userInfo.userName)) {
                        mTvHeadName.setText(userInfo.userName);
                    }

                    // Only the two known gender values change the icon; any other value leaves the
                    // current image as it is.
                    if (userInfo.gender == ApiManagerV2.TYPE.GENDERMAN.getValue()) {
                        mIvGender.setImageResource(R.drawable.home_pager_icon_male);
                    } else if (userInfo.gender == ApiManagerV2.TYPE.GENDERFEMAL.getValue()) {
                        mIvGender.setImageResource(R.drawable.home_pager_icon_female);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the join button dispatches here, and the tap is dropped when no listener was
            // supplied.
            switch (v.getId()) {
                case R.id.iv_null_data_btn:
                    if (mListener != null) {
                        mListener.onJoinClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row that names an activity and draws a divider line above its group of works.
     */
    private class PersonalWorksTitleViewHolder extends BaseViewHolder<DetailActionInfo> {

        private RelativeLayout mLineLayout;
        private TextView mTvAcName;

        public PersonalWorksTitleViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindView(int position) {
            mLineLayout = (RelativeLayout) findViewById(R.id.title_line_rl);
            mTvAcName = (TextView) findViewById(R.id.photo_ac_name);
        }

        @Override
        public void bindData(int position, DetailActionInfo info, int acIndex) {

            // Relies on bindView having set mTvAcName, and info must not be null.
            mTvAcName.setText(info.getAcTitle());
            //没有头部 ，  是第一条数据
            if ((!mIsNeedHead && position == 0) || (mIsNeedHead && position == 1)) {
                mLineLayout.setVisibility(View.GONE);
            } else {
                mLineLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picture tile showing a work image, its like count and an overlay for inappropriate content.
     */
    private class PersonalWorksViewHolder extends BaseViewHolder<DetailActionInfo> {

        RelativeLayout mInappropriateIconLayout = null;
        ImageView mIvContent = null;
        TextView mTvLikes = null;

        public PersonalWorksViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindView(int postion) {

            mInappropriateIconLayout = (RelativeLayout) findViewById(R.id.inappropriate_icon_rl);
            mIvContent = (ImageView) findViewById(R.id.iv_content);
            mTvLikes = (TextView) itemView.findViewById(R.id.tv_likes);
        }

        @Override
        public void bindData(int position, DetailActionInfo info, int acIndex) {
            // Tile margins follow the parity of info.position, not the adapter position passed in.
            setItemViewLayoutParam(mContext, itemView, info.position);
            if (info != null) {
                // The image is loaded only when its URL is non-empty; otherwise the view keeps its
                // previous picture.
                if (!TextUtils.isEmpty(info.imgInfo.getImgUrl())) {
                    Glide.with(mContext).load(info.imgInfo.getImgUrl()).apply(new RequestOptions().placeholder(R.drawable.ic_browse_default_34).diskCacheStrategy(DiskCacheStrategy.ALL)).into(mIvContent);
                }
                mTvLikes.setText(info.imgInfo.getLikeNum() + "");
                // A status of 1 shows the inappropriate-icon overlay, and any other value hides
                // it, so reused tiles reset correctly.
                if (info.imgInfo.getStatus() == 1) {
                    mInappropriateIconLayout.setVisibility(View.VISIBLE);
                } else {
                    mInappropriateIconLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Builds the tile size and side margins. contentWidth is two margins plus 8 dp; with a 48 px
     * margin at density 3 on a 1080 px screen, contentWidth = 48 * 2 + 24 = 120, itemWidth = 480
     * and itemHeight = 640.
     */
    public void setItemViewLayoutParam(Context context, View view, int position) {
        int defaultMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int contentWidth = 2 * defaultMargin + DensityUtil.dip2px(context, 8.0F);
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - contentWidth) / 2;
        int itemHeight = (int) (itemWidth / ITEMRATIO);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

        // Even positions get 4 dp on the left and the full margin on the right, and odd positions
        // get the reverse. A 16 dp bottom gap is never set; every tile gets an 8 dp bottom margin.
        if (position % 2 == 0) {
            layoutParams.leftMargin = UIUtils.dp2px(context, 4.0F);
            layoutParams.rightMargin = defaultMargin;
        } else {
            layoutParams.leftMargin = defaultMargin;
            layoutParams.rightMargin = UIUtils.dp2px(context, 4.0F);
        }
        layoutParams.bottomMargin = UIUtils.dp2px(context, 8.0F);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getDefautSpanSizeLookup() {
        // Position 0 spans both grid columns, whether it holds the header or the first row. Every
        // other position uses the span reported by its item.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return i == 0 ? 2 : getItem(i).getSpanSize();
            }
        };
    }


}
