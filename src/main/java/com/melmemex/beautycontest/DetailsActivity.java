/*
 * Shows a swipeable pager of contest work images passed in by Intent, with a header giving the
 * author's avatar, name, gender icon and like count for the page in view. onCreate reads the list,
 * start position and type; setAdapter then picks report or delete mode from the type and the
 * logged-in uid, and each page change goes through onFreshViewByDetailWorkInfo into
 * setLikeAndDefeatText. Deletions go to the presenter and are removed from the list the adapter
 * shares. They are also collected in mDeleteArrayList, which sendDeleteIntent hands back to the
 * caller as the activity result under DELETE_LIST.
 */
package com.melmemex.beautycontest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.GlideCircleTransform;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.beautycontest.presenter.impl.DetailWksPagePresenterImpl;
import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.ui.widget.CustomSizeImageView;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_30;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;

/**
 * @ClassName: DetailsActivity
 * @Description: 作品详情页
 */
public class DetailsActivity extends BaseLoginActivity implements View.OnClickListener, PageViewInterface.IDetailPageView {
    /**
     * Intent extras: KEY_DETAILINFO holds a Parcelable ArrayList of DetailWorkInfo, KEY_POSITION
     * the start index into it, and KEY_TYPE one of the two VALUE_TYPE constants.
     */
    public static final String KEY_DETAILINFO = "key_detailinfo";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_TYPE = "key_type";
    public static final String VALUE_TYPE_HOME_PAGER = "value_type_home_pager";
    public static final String VALUE_TYPE_PERSONAL_WORK  ="value_type_personal_work";
    /**
     * Result extra key; its value is the ArrayList of works deleted while this screen was open.
     */
    public static final String DELETE_LIST = "delete_list";
    public static int mDisplayHeight = 0;

    private DetailViewPagerAdapter  detailViewPagerAdapter;
    private DetailWksPagePresenterImpl mPresentImpl;
    private TextView mTvLikesCnt = null;
    private TextView mTvName = null;
    /**
     * The adapter holds this same list instance, so removing an item here changes what the pager
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<DetailWorkInfo> mListDetailWorkInfo = null;
    private ViewPager mViewPager = null;
    private String mType = VALUE_TYPE_PERSONAL_WORK;
    private ImageView mIvHeadIcon = null;
    private ImageView mIvOpterBtn = null;
    private ImageView mIvGender = null;
    /**
     * True only in personal mode when the logged-in user owns the works; it picks both the title
     * button icon and which confirm dialog opens.
     */
    private boolean mIsDelete = false;
    private RelativeLayout mRlPersonalInfo = null;
    private DetailWorkInfo mDetailWorkInfo;
    /**
     * Index into mListDetailWorkInfo of the page in view; onFreshViewByDetailWorkInfo keeps it in
     * step with mDetailWorkInfo.
     */
    private int mCurrPos = 0;
    /**
     * Grows by one entry per confirmed delete and is never cleared, so the result carries every
     * delete from this visit.
     */
    private ArrayList<DetailWorkInfo> mDeleteArrayList = new ArrayList<>();
    private RelativeLayout mRlOtherLike = null;
    private RelativeLayout mRlPersonalLike = null;
    /**
     * Set only in setAdapter's non-home branch; while it is null, the delete confirm does nothing.
     */
    private UserInfo mSelfUserInfo;
    private GlideCircleTransform mGlideCircleTransform = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.beautycontest.DetailsActivity");
        super.onCreate(savedInstanceState);
        mBooleanAlwaysLTRLayout = true;
        setContentView(R.layout.activity_work_details);

        // The presenter gets this activity as its view, so its results come back through
        // reportInvalid and onTokenInvalid.
        mPresentImpl = new DetailWksPagePresenterImpl(this);
        initControls();
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_DETAILINFO)) {
                mListDetailWorkInfo = getIntent().getParcelableArrayListExtra(KEY_DETAILINFO);
            }
        }

        // A missing or empty list closes the screen at once, because every later step indexes into
        // it.
        if (mListDetailWorkInfo != null && mListDetailWorkInfo.size() > 0) {
            // Falls back to 0 when the extra is absent; mType is read next because setAdapter
            // branches on it.
            mCurrPos = getIntent().getIntExtra(KEY_POSITION,mCurrPos);
            mType = getIntent().getStringExtra(KEY_TYPE);
            setAdapter(mCurrPos);
            mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
            onFreshViewByDetailWorkInfo(mCurrPos,mDetailWorkInfo);
        } else {
            finish();
        }
    }

    /**
     * The confirm button dismisses the dialog and reports the work in view when it is clicked,
     * with type 1, its pid and an empty text; the outcome arrives in reportInvalid. Each dismiss
     * sits in a try block, so a failure to dismiss does not stop the report from being sent.
     */
    private void initReportDialog() {
        Resources res = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, res.getString(R.string.text_bct_per_work_report_work_tip), res.getString(R.string.text_bct_dlg_sure), res.getString(R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(com.cydelor.R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                mPresentImpl.reportInvalid(1,mDetailWorkInfo.getPid(),"");
            }
        });
        dialog.findViewById(com.cydelor.R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The confirm button asks the presenter to delete the current work with the user's uid and
     * token, then updates the local list without waiting for the server reply. Example with three
     * works viewing index 1: the work at index 2 is captured before removal, the list shrinks to
     * two, and after the refresh mCurrPos is read back from the pager. With one work left, the
     * list becomes empty, so the result is set and the screen closes.
     */
    private void initDeleteDialog() {
        Resources res = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, res.getString(R.string.text_bct_dlg_delete_msg), res.getString(R.string.text_bct_dlg_sure), res.getString(R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(com.cydelor.R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                if (mSelfUserInfo == null) {
                } else {
                    OnEvent_2_30.onEventWithoutArgs(DetailsActivity.this,"challengeActivity_delete_click");
                    int listSize = mListDetailWorkInfo.size();
                    mPresentImpl.deleteWork(mDetailWorkInfo.getPid(), mDetailWorkInfo.getAcId(), mSelfUserInfo.uid, mSelfUserInfo.token);
                    // When this is not the last item, the next item is fetched before remove,
                    // because the remove shifts every later index down by one.
                    if (mCurrPos != (listSize - 1)) {
                        int textPos = mCurrPos + 1;
                        DetailWorkInfo info = mListDetailWorkInfo.get(textPos);
                        mDeleteArrayList.add(mDetailWorkInfo);
                        mListDetailWorkInfo.remove(mCurrPos);
                        onFreshViewByDetailWorkInfo(textPos,info);
                    } else {
                        mDeleteArrayList.add(mDetailWorkInfo);
                        mListDetailWorkInfo.remove(mCurrPos);
                    }
                    // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
                    // every page; the current index is then read back from the pager so
                    // mDetailWorkInfo matches what is on screen.
                    if (mListDetailWorkInfo.size() > 0) {
                        detailViewPagerAdapter.notifyDataSetChanged();
                        mCurrPos  =  mViewPager.getCurrentItem();
                        mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
                    } else {
                        // The result is set before finish so the caller receives the full deleted
                        // list.
                        sendDeleteIntent();
                        finish();
                    }
                }
            }
        });

        dialog.findViewById(com.cydelor.R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Presenter callback for a rejected token: shows a toast, routes to "login" with a config
     * extra and request code 16, and logs where the login was started from.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(DetailsActivity.this, R.string.str_login_tokeninvalid);
        Router.getInstance().build("login").putExtra("config", "login/a").exec(DetailsActivity.this, 16);
        OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from","challengepage");
    }

    /**
     * Only success gives feedback; a failed report shows nothing.
     */
    @Override
    public void reportInvalid(boolean success) {
        if (success) {
            ToastUtil.showShortToast(DetailsActivity.this, R.string.report_invalid);
        }
    }

    /**
     * Builds the circular avatar transform, with a ring in the theme color and a 1dp width, and
     * binds the header and title views. Report mode and the other-user like text view are the
     * defaults here; setAdapter may switch both to owner mode.
     */
    private void initControls() {
        mGlideCircleTransform = new GlideCircleTransform(getApplicationContext(), getResources().getColor(R.color.home_pager_head_circle), UIUtils.dp2px(DetailsActivity.this,1.0f));
        // The top divider line is shown only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        mRlPersonalInfo = (RelativeLayout) findViewById(R.id.personal_info_rl);
        mIvHeadIcon = (ImageView) findViewById(R.id.head_image);
        mIvHeadIcon.setOnClickListener(this);
        mIvGender = (ImageView) findViewById(R.id.head_gender_image);
        mTvName = (TextView) findViewById(R.id.tv_head_name);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        TextView mTvCenterTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvCenterTitle.setText(R.string.text_bct_detail_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mIsDelete = false;
        mIvOpterBtn = (ImageView) findViewById(R.id.iv_title_btn);
        mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
        mIvOpterBtn.setOnClickListener(this);
        mRlOtherLike = (RelativeLayout) findViewById(R.id.tv_likes_rl);
        mTvLikesCnt = (TextView) findViewById(R.id.tv_likes);
    }

    /**
     * Home-pager mode always shows the author header and report button. Otherwise the logged-in
     * uid is compared only with the uid of the first work: a match switches to delete mode, hides
     * the author header and rebinds mTvLikesCnt to the personal like view. With no user or an
     * empty uid, the views stay as initControls left them.
     */
    private void setAdapter(int pos) {
        if (mListDetailWorkInfo == null || mListDetailWorkInfo.size() <= 0) {
            return;
        }

        if (mType.equals(VALUE_TYPE_HOME_PAGER)) {
            mRlPersonalInfo.setVisibility(View.VISIBLE);
            mRlOtherLike.setVisibility(View.VISIBLE);
            mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
            mIsDelete = false;
        } else {
            mSelfUserInfo = LoginManager.getIntance().getUserInfo(DetailsActivity.this);
            if ((mSelfUserInfo != null) && !(TextUtils.isEmpty(mSelfUserInfo.uid))) {
                if (mSelfUserInfo.uid.equals(mListDetailWorkInfo.get(0).getUid())) {
                    mRlPersonalLike = (RelativeLayout) findViewById(R.id.personal_tv_likes_rl);
                    mRlPersonalLike.setVisibility(View.VISIBLE);
                    mTvLikesCnt = (TextView) findViewById(R.id.personal_tv_likes);
                    mIvOpterBtn.setImageResource(R.drawable.home_pager_delete_selector);
                    mIsDelete = true;
                    mRlPersonalInfo.setVisibility(View.GONE);
                } else {
                    mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
                    mIsDelete = false;
                    mRlPersonalInfo.setVisibility(View.VISIBLE);
                }
            }
        }
        // A new adapter wraps the same list instance, then the pager jumps to pos without a scroll
        // animation.
        detailViewPagerAdapter = new DetailViewPagerAdapter(DetailsActivity.this,mListDetailWorkInfo);
        mViewPager.setAdapter(detailViewPagerAdapter);
        mViewPager.setCurrentItem(pos,false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page refreshes the header from the list entry at that index.
                onFreshViewByDetailWorkInfo(position, mListDetailWorkInfo.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A null entry is ignored, leaving the previous position and header in place.
     */
    private void onFreshViewByDetailWorkInfo(int position,DetailWorkInfo detailWorkInfo) {
        if (detailWorkInfo == null) {
            return;
        }
        mCurrPos = position;
        mDetailWorkInfo = detailWorkInfo;
        setLikeAndDefeatText();
    }

    /**
     * Inflates one page per work and loads its image with Glide, using a placeholder, caching in
     * every disk cache mode, and no fade animation.
     */
    public static class DetailViewPagerAdapter extends PagerAdapter {
        private Context mContext = null;
        private ArrayList<DetailWorkInfo> mList = null;

        public DetailViewPagerAdapter(Context context,ArrayList<DetailWorkInfo> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated root is added to the container by hand and returned as the page key,
            // which is why isViewFromObject compares by identity.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_item_view,null);
            CustomSizeImageView imageView = rootView.findViewById(R.id.detail_item_iv);
            imageView.setAdjustViewBounds(true);
            imageView.enable();
            container.addView(rootView);
            DetailWorkInfo info = mList.get(position);
            // A null entry or empty URL skips the load, leaving the page without an image.
            if (info != null && !TextUtils.isEmpty(info.getImgUrl())) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(info.getImgUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.browse_defualt)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate())
                        .into(imageView);
            }
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any pending Glide request for the page is cleared before the view leaves the
            // container.
            Glide.with(mContext).clear(((View)object));
            container.removeView((View)object);
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, which the delete flow needs because positions shift after a
            // removal.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Fills the header from mDetailWorkInfo, which must be non-null when this is called. The
     * avatar URL is resized through BitmapServerUtil and drawn as a circle; an empty URL shows the
     * default head icon, and an empty name shows blank text.
     */
    public void setLikeAndDefeatText() {
        if (!(TextUtils.isEmpty(mDetailWorkInfo.getHeadImg()))) {
            String bitmapUri = BitmapServerUtil.getResizeBitmapUri(mDetailWorkInfo.getHeadImg(),DetailsActivity.this);
            Glide.with(DetailsActivity.this)
                    .load(bitmapUri)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.home_pager_logic_head_icon)
                            .transform(mGlideCircleTransform)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .into(mIvHeadIcon);
        } else {
            mIvHeadIcon.setImageResource(R.drawable.home_pager_logic_head_icon);
        }
        if (!(TextUtils.isEmpty(mDetailWorkInfo.getUserName()))) {
            mTvName.setText(mDetailWorkInfo.getUserName());
        } else {
            mTvName.setText("");
        }
        setLikeAndDefeatText(mDetailWorkInfo.getLikesCount());
        // The gender is matched against the API's man and female values; any other value hides the
        // icon.
        if (mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERMAN.getValue()) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.drawable.home_pager_icon_male);
        } else if (mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERFEMAL.getValue()) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.drawable.home_pager_icon_female);
        } else {
            mIvGender.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the count with Util.transformString and styles it with spans. Both span bounds
     * subtract the string length from itself, so the small-text span covers no characters and the
     * large-text span covers the whole count, for example 0 to 3 for a three-character string. If
     * anything throws, the plain string resource is used with the raw count instead.
     */
    public void setLikeAndDefeatText(int likesCount) {
        String strLikesCnt = getResources().getString(R.string.text_bct_likes_count);
        try {
            String strCount = Util.transformString(likesCount);
            SpannableStringBuilder builder = new SpannableStringBuilder(strCount);
            TextAppearanceSpan value = new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
            TextAppearanceSpan type = new TextAppearanceSpan(this, R.style.style_bct_detail_large_text);
            builder.setSpan(value,0,strCount.length()-strCount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(type,strCount.length()-strCount.length(),strCount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvLikesCnt.setText(builder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            mTvLikesCnt.setText(String.format(strLikesCnt, String.valueOf(likesCount)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back from personal mode sets the deleted list as the result before closing; home
                // mode sets no result here.
                if (mType.equals(VALUE_TYPE_PERSONAL_WORK)) {
                    sendDeleteIntent();
                }
                finish();
                break;
            case R.id.iv_title_btn:
                if (mIsDelete) {
                    initDeleteDialog();
                } else {
                    initReportDialog();
                }
                break;
            case R.id.head_image:
                // In home mode, tapping the avatar closes this screen and opens the author's page.
                // In personal mode, only an owner sets the deletion result.
                finish();
                if (mType.equals(VALUE_TYPE_HOME_PAGER)) {
                    openUserPage(mDetailWorkInfo.getUserName(),mDetailWorkInfo.getGender(),mDetailWorkInfo.getHeadImg(),mDetailWorkInfo.getUid(),null);
                } else {
                    if (mIsDelete)
                        sendDeleteIntent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The system back key always sets the deletion result, whatever the mode.
     */
    @Override
    public void onBackPressed() {
        sendDeleteIntent();
        super.onBackPressed();
    }

    /**
     * Always returns RESULT_OK, even when the deleted list is empty.
     */
    private void sendDeleteIntent() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(DELETE_LIST,mDeleteArrayList);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.beautycontest.DetailsActivity");
        super.onResume();
        // Starts a timed event that onPause ends, so the time each visible stretch of the screen
        // lasts is tracked.
        OnEvent_2_30.onEventBegin("challengeActivity_detail_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_detail_time");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After a login event from the base class, opens the page of the user who just logged in.
     */
    @Override
    public void onEventBusLoginAttached(UserInfo userInfo) {
        super.onEventBusLoginAttached(userInfo);
        if (userInfo != null) {
            openUserPage(userInfo);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.beautycontest.DetailsActivity");
        super.onStart();
    }
}
