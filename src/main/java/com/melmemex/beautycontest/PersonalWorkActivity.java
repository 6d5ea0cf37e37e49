/*
 * Shows one user's uploaded works in a two-column grid, grouped by the activity each work belongs
 * to, and decides whether the viewer is looking at their own works or at someone else's. onCreate
 * builds the viewed user from intent extras and compares its uid with the logged-in user to pick a
 * mode. It then sets up the adapter, the optional header and the scroll listener, and asks the
 * presenter for the first page. Each page arrives in onPersonalWorksAttached, which appends to
 * imgInfoList and rebuilds actionInfoList, the flattened row list the adapter draws. Login, crop
 * and detail screens report back through onActivityResult, and deletions made there update the
 * lists, the count and the result intent that sendDeleteIntent sets before leaving.
 */
package com.melmemex.beautycontest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.beautycontest.presenter.impl.PersonalWorkPresenterImpl;
import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailActionInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.v2model.infos.ImgInfo;
import com.melmemex.beautycontest.v2model.infos.PersonalWorkInfo;
import com.melmemex.event.ShareWebUtil;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_50;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.point.ui.MakePointActivity;
import com.melmemex.util.SharedPreferencesUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  个人作品和其它作品列表界面
 */
@Activity(path = "personalworklist")
public class PersonalWorkActivity extends BaseLoginActivity implements View.OnClickListener, PageViewInterface.IPersonalWorkView {

    /**
     * Created at the end of onCreate; its replies come back through onPersonalWorksAttached and
     * onTokenInvalid.
     */
    private PersonalWorkPresenterImpl mPresentImpl;
    private RecyclerView mRvPersonalWork = null;
    private PersonalWorksAdapter mAdapter = null;
    /**
     * Only assigned when mIsNeedHead is true, so every use checks it for null.
     */
    private PersonalWorksAdapter.PersonalWorksHeaderViewHolder header;
    /**
     * Latest non-empty page response, with its image list replaced by the accumulated imgInfoList;
     * its image count is the server total used for paging.
     */
    private PersonalWorkInfo mWorkInfo;
    /**
     * All images received so far across pages, in arrival order; source for grouping, click
     * mapping and the top-three URLs.
     */
    private List<ImgInfo> imgInfoList;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<DetailActionInfo> actionInfoList;

    /**
     * Switches to personal only when the intent uid equals the logged-in user's uid.
     */
    private String mWorkType = WORK_TYPE_OTHER;
    /**
     * Running sum of onScrolled deltas, used as the scroll position for the title fade.
     */
    private int mScrollY = 0;
    /**
     * Counts pages received; requests always ask for mPage + 1, so the first request is page 1.
     */
    private int mPage = 0;// 页码起始页
    private int mCurrPageSize = PERSONAL_PRESENTIMPL_PAGER_SIZE;
    /**
     * True from sending a request until any response arrives, so repeated scroll events do not
     * start duplicate page loads.
     */
    private boolean mIsLoading = false;

    /**
     * Request codes for the upload screen and for the detail screen, which may return a
     * "delete_list".
     */
    public static final int REQUEST_UPLOAD = 259;
    public static final int REQUEST_DELETE = 260;

    public static final String WORK_TYPE_PERSONAL = "work_type_personal";
    public static final String WORK_TYPE_OTHER = "work_type_other";
    /**
     * Both modes currently request pages of 10.
     */
    public static final int PERSONAL_PRESENTIMPL_PAGER_SIZE = 10;
    public static final int OTHER_PRESENTIMPL_PAGER_SIZE = 10;

    private RelativeLayout mTitelView;
    private ImageView mIvBack;

    private CampaignInfo mCampaignInfo;

    private String [] mSharePackName;

    /**
     * Viewed user, built from intent extras and replaced by the logged-in user after a successful
     * login return.
     */
    private UserInfo mUserInfo = null;
    /**
     * Read from the "need_head" extra, default true; controls the header, which title bar shows
     * and whether the paging scroll listener is attached.
     */
    private boolean mIsNeedHead = true;

    /**
     * Alternative title bar shown instead of mTitelView when there is no header.
     */
    private RelativeLayout mNoHeadTitleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the class name to the Firebase Performance start trace before super.onCreate
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.beautycontest.PersonalWorkActivity");
        super.onCreate(savedInstanceState);
        mBooleanAlwaysLTRLayout = true;
        setContentView(R.layout.activity_personal_work);
        mSharePackName = new String[]{
                ShareWebUtil.FACEBOOK,
                ShareWebUtil.WHATSAPP,
                ShareWebUtil.MORE
        };
        // Campaign stored in shared preferences under "CampaignInfoV2"; may be null, which the
        // header setup and postPicture both check.
        mCampaignInfo = SharedPreferencesUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
        Intent intent = getIntent();
        mUserInfo = new UserInfo();
        mUserInfo.uid = intent.getStringExtra("uid");
        // Gender is -1 when the extra is absent.
        mUserInfo.gender = intent.getIntExtra("gender", -1);
        mUserInfo.addHeadImage(intent.getStringExtra("headImg"));
        mUserInfo.token = intent.getStringExtra("token");
        mUserInfo.userName = intent.getStringExtra("userName");

        mIsNeedHead = getIntent().getBooleanExtra("need_head", true);

        // When nobody is logged in or the uid is empty, the mode stays WORK_TYPE_OTHER.
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        if(userInfo != null && !TextUtils.isEmpty(userInfo.uid)){
            mWorkType = mUserInfo.uid.equals(userInfo.uid) ?
                    WORK_TYPE_PERSONAL : WORK_TYPE_OTHER;
        }

        //积赞入口界面
        if(mWorkType.equals(WORK_TYPE_PERSONAL)){
            // The points entrance is shown and clickable only in personal mode.
            findViewById(R.id.point_entrance_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.point_entrance_iv).setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            OnEvent_2_70.onEventWithArgs(PersonalWorkActivity.this,
                                    "personpage_point_click", "from", "challenge");
                            // Opens the points screen only with a network connection; otherwise a
                            // network-error toast is shown.
                            if(Util.isNetworkAvailable(PersonalWorkActivity.this)){
                                startActivity(new Intent(PersonalWorkActivity.this,
                                        MakePointActivity.class));
                            }else {
                                ToastUtil.showShortToast(PersonalWorkActivity.this, R.string.common_network_error);
                            }

                        }
                    }
            );
        }

        mTitelView = ((RelativeLayout) findViewById(R.id.top_title_rl));
        mIvBack = ((ImageView) findViewById(R.id.bar_iv_back_btn));
        // Both back buttons set the result before finishing, as onBackPressed does, so the caller
        // gets the top-three list and the delete flag.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteIntent();
                finish();
            }
        });

        mNoHeadTitleView = (RelativeLayout)findViewById(R.id.no_head_top_title_rl);
        findViewById(R.id.no_head_bar_iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteIntent();
                finish();
            }
        });

        // Exactly one of the two title bars is visible.
        if(mIsNeedHead){
            mTitelView.setVisibility(View.VISIBLE);
            mNoHeadTitleView.setVisibility(View.GONE);
        }else {
            mTitelView.setVisibility(View.GONE);
            mNoHeadTitleView.setVisibility(View.VISIBLE);
        }

        // Lists exist before the adapter is built because the adapter keeps actionInfoList.
        imgInfoList = new ArrayList<>();
        actionInfoList = new ArrayList<>();

        mRvPersonalWork = (RecyclerView) findViewById(R.id.recyclerview_personal_work_list);
        mAdapter = new PersonalWorksAdapter(this, actionInfoList, mIsNeedHead);
        if(mIsNeedHead){
            // The header's join option is enabled only when a campaign exists and is enabled; join
            // clicks go to workClickListener.
            header = mAdapter.setHeadView(R.layout.layout_personal_work_header,
                    mUserInfo, (mCampaignInfo != null && mCampaignInfo.getIsEnable()), mWorkType, workClickListener);
        }

        // Two columns, with each row's span taken from the adapter's lookup.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(mAdapter.getDefautSpanSizeLookup());
        mRvPersonalWork.setLayoutManager(manager);
        mAdapter.setOnItemClickListener(itemClickListener);
        mRvPersonalWork.setAdapter(mAdapter);
        // Paging and the title fade are wired only in the header layout, so without a header only
        // the first page is requested.
        if(mIsNeedHead){
            mRvPersonalWork.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Checks for the bottom on every scroll-state change;
                    // loadingMorePersonalWorkList decides whether to actually load.
                    loadingMorePersonalWorkList(isSlideToBottom(recyclerView));
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    mScrollY += dy;
                    // The fade distance is 150dp in pixels; for example, 450px on a 3x density
                    // screen.
                    int titleHeight = UIUtils.dp2px(PersonalWorkActivity.this, 150);
                    // With titleHeight 450 and mScrollY 225, scale is 0.5 and alpha 127.5,
                    // truncated to 127. The back icon changes only at the top and past the fade
                    // distance; inside the range it keeps the last icon set.
                    if(mScrollY <= 0){
                        mTitelView.setBackgroundColor(Color.argb(0,255,255,255));
                        mIvBack.setImageResource(R.drawable.back_white_selector);
                    }else if(mScrollY > 0 && mScrollY <= titleHeight){
                        float scale = (float) mScrollY / titleHeight;
                        float alpha = 255*scale;
                        mTitelView.setBackgroundColor(Color.argb((int)alpha,255,255,255));
                    }else{
                        mTitelView.setBackgroundColor(Color.argb(255,255,255,255));
                        mIvBack.setImageResource(R.drawable.back_selector);
                    }
                }

            });

        }

        // Created after the views exist so its responses can update the header and adapter.
        mPresentImpl = new PersonalWorkPresenterImpl(this);
        mPresentImpl.setActivity(this);
        getPersonalWorkList();// 进入界面默认加载一页
    }

    private PersonalWorksAdapter.PerWorkClickListener workClickListener
            = new PersonalWorksAdapter.PerWorkClickListener() {

        @Override
        public void onJoinClick() {
            OnEvent_2_50.onEventWithoutArgs(getApplicationContext(),"personalcetral_join_btn_click");
            jumpJoinActivity();
        }

    };

    /**
     * Loads another page only at the bottom, with no request pending, and while fewer images are
     * loaded than the server total. Before the first non-empty page mWorkInfo is null, so nothing
     * more loads.
     */
    private void loadingMorePersonalWorkList(boolean isSlideToBottom) {
        if (isSlideToBottom && !mIsLoading
                && imgInfoList != null && mWorkInfo != null
                && imgInfoList.size() < mWorkInfo.getImgCount()) {

            getPersonalWorkList();
        }
    }

    /**
     * Bottom means visible extent plus offset reaches the scroll range; for example, extent 800 +
     * offset 1200 >= range 2000 gives true.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.beautycontest.PersonalWorkActivity");
        super.onResume();
    }

    /**
     * 获取用户作品列表数据
     */
    private void getPersonalWorkList() {
        if (this.mUserInfo != null && this.mWorkType != null) {
            switch (mWorkType) {
                // 数据来源:他人作品
                case WORK_TYPE_OTHER:
                    mCurrPageSize = OTHER_PRESENTIMPL_PAGER_SIZE;
                    // Other mode sends a null token; personal mode sends the viewed user's token.
                    mPresentImpl.getPersonalWorkList(mPage + 1, mCurrPageSize, mUserInfo.uid, null);
                    break;
                // 数据来源:个人作品
                case WORK_TYPE_PERSONAL:
                    mCurrPageSize = PERSONAL_PRESENTIMPL_PAGER_SIZE;
                    mPresentImpl.getPersonalWorkList(mPage + 1, mCurrPageSize, mUserInfo.uid, mUserInfo.token);
                    break;
                default:
                    break;
            }

            // Cleared again in onPersonalWorksAttached, whether the response succeeds or fails.
            mIsLoading = true;
        }
    }

    /**
     * position indexes actionInfoList. Group rows carry position -1 and are ignored. Image rows
     * are mapped back to their index in imgInfoList by equals, falling back to the row position if
     * no match is found. For rows [groupA, a1, a2, groupB, b1] built from images [a1, b1, a2],
     * clicking b1 at row 4 opens index 1.
     */
    private com.cydelor.common.adapter.recyclerview.OnItemClickListener itemClickListener = new com.cydelor.common.adapter.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            DetailActionInfo acInfo = actionInfoList.get(position);
            if (acInfo.position == -1){
                return;
            }

            int index = position;
            for ( int i = 0; i < imgInfoList.size(); i++){
                if (imgInfoList.get(i).equals(acInfo.imgInfo)){
                    index = i;
                    break;
                }
            }
            jumpToDetailActivity(mWorkInfo.getListDetailWorkInfos(), index);
        }
    };

    /**
     * 跳转至作品详情页
     */
    private void jumpToDetailActivity(ArrayList<? extends Parcelable> ps_list, int position) {
        // Started for REQUEST_DELETE so any works deleted in the detail screen come back to
        // onActivityResult.
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", ps_list);
        intent.putExtra("key_position", position);
        intent.putExtra("key_type", "value_type_personal_work");
        startActivityForResult(intent, REQUEST_DELETE);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 未登录时先去登录,否则去图库选图上传
     */
    private void jumpJoinActivity() {
        // Without a logged-in user, login opens with request code 16, whose result continues to
        // the gallery; otherwise the gallery opens directly.
        if (LoginManager.getIntance().getUserInfo(this) == null) {
            Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 16);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(),"loginpage_from","from","challengepage");
        } else {
            jumpToGalleryToGetPhoto();
        }
    }

    private void jumpToGalleryToGetPhoto(){
        // Asks the crop screen for a 3:4 image at most 1024x1024, quality 100, as jpg; the path
        // returns under "crop_bitmap_key" with request code 257.
        Router.getInstance().build("guideline_fixed_crop_blur")
                .putExtra("aspectRatioX", 3)
                .putExtra("aspectRatioY", 4)
                .putExtra("quality", 100)
                .putExtra("maxWidth", 1024)
                .putExtra("maxHeight", 1024)
                .putExtra("compressFormat", "jpg")
                .exec(this, 257);
    }

    /**
     * A null or empty path does nothing; otherwise JoinActivity gets the path, and the campaign
     * when one is stored.
     */
    private void postPicture(String bitmapPath) {
        if (bitmapPath != null) {
            Intent intent = new Intent(this, JoinActivity.class);
            if(mCampaignInfo != null){
                intent.putExtra("intent_key_campaigninfo",mCampaignInfo);
            }
            if(!TextUtils.isEmpty(bitmapPath)){
                intent.putExtra("img_path", bitmapPath);
                intent.putExtra("img_type", "false");
                startActivityForResult(intent, REQUEST_UPLOAD);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity so it reaches the caller.
        sendDeleteIntent();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with the top-three URLs and whether any deletion happened.
     */
    private void sendDeleteIntent() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ps_top_three_url_list", topThreeUrlList);
        intent.putExtra("need_refush_data",mIsDelect);
        setResult(RESULT_OK,intent);
    }

    @Override
    public void onPersonalWorksAttached(PersonalWorkInfo info) {
        // Cleared even on failure so a later scroll can retry.
        mIsLoading = false;

        // A null response is treated as a network failure and changes no list.
        if(info == null){
            ToastUtil.showShortToast(this,R.string.common_network_error);
            return;
        }

        if(header != null){
            // The header count shows the server total, refreshed on every page.
            header.updateListSize(info.getImgCount());
        }

        List<ImgInfo> tmpImgInfoList = info.getImgInfoList();
        // An empty page leaves mPage and mWorkInfo unchanged; the empty-data view appears only if
        // nothing was loaded before.
        if(tmpImgInfoList == null || tmpImgInfoList.size() <= 0){
            if( imgInfoList.size() <= 0 && header != null){
                header.showOrHideNullDataView(true);
            }
            return;
        }

        // The page counter advances only on a non-empty page.
        mPage++;
        mWorkInfo = info;
        imgInfoList.addAll(tmpImgInfoList);
        // The newest response becomes mWorkInfo, carrying the list accumulated over all pages.
        mWorkInfo.setImgs(imgInfoList);

        assembledAcitionList();
        if(header != null){
            header.showOrHideNullDataView(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Up to the first three image URLs; filled only by setTopThreeList, so it stays empty until a
     * deletion.
     */
    ArrayList<String> topThreeUrlList = new ArrayList<>();

    private void setTopThreeList(){
        topThreeUrlList.clear();
        if (imgInfoList == null || imgInfoList.size() <= 0){
            return;
        }

        // With two images this adds two URLs; with five, only the first three.
        for (int i = 0; i < 3; i++){
            if (i < imgInfoList.size()){
                topThreeUrlList.add(imgInfoList.get(i).getImgUrl());
            }
        }
    }

    /**
     * First pass collects distinct activity ids in first-appearance order, each with the title of
     * its first image. Second pass emits, per id, a group row followed by that id's image rows
     * numbered from 1. Images with ids [5,7,5] give: group 5, image 1 (1), image 3 (2), group 7,
     * image 2 (1).
     */
    private void assembledAcitionList(){
        actionInfoList.clear();

        List<Integer> acIds = new ArrayList<>();//当前用户参加的活动id列表
        List<String> acTitle = new ArrayList<>();//当前用户参加的活动描述列表
        for( int i = 0; i < imgInfoList.size(); i++){
            ImgInfo imgInfo = imgInfoList.get(i);
            boolean isSame = false;
            for ( int j = 0; j < acIds.size(); j++){
                if (imgInfo.getAcId() == acIds.get(j)){
                    isSame = true;
                    break;
                }
            }
            if ( !isSame) {
                acIds.add(imgInfo.getAcId());
                acTitle.add(imgInfo.getDescriptionTitle());
            }
        }

        for (int i = 0; i < acIds.size(); i++){
            // Group rows pass 0, a null image and position -1; the click listener relies on -1 to
            // ignore them. Image rows below pass 1.
            DetailActionInfo actionInfo = new DetailActionInfo(0,acIds.get(i),acTitle.get(i),null,-1);
            actionInfoList.add(actionInfo);

            int position = 1;
            for ( int j = 0; j < imgInfoList.size(); j++){
                ImgInfo imgInfo = imgInfoList.get(j);
                if (acIds.get(i) == imgInfo.getAcId()){
                    DetailActionInfo actionInfo2 = new DetailActionInfo(1,imgInfo.getAcId(),imgInfo.getDescriptionTitle(),imgInfo,position);
                    actionInfoList.add(actionInfo2);
                    position++;
                }
            }
        }
    }

    @Override
    public void onTokenInvalid() {
        // After the toast, login opens with request code 8; on success case 8 reloads the user and
        // requests the next page.
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
        Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 8);
        OnEvent_2_61.onEventWithArgs(getApplicationContext(),"loginpage_from","from","challengepage");
    }

    /**
     * Set once any deletion comes back; returned to the caller as "need_refush_data".
     */
    private boolean mIsDelect = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (RESULT_OK == resultCode){
            switch (requestCode){
                case 8:
                    mUserInfo = LoginManager.getIntance().getUserInfo(this);
                    getPersonalWorkList();
                    if(header != null){
                        header.updateHeadData(mUserInfo);
                    }
                    break;
                case 16:
                    // The user and header refresh only when the new login matches the viewed user;
                    // the gallery opens either way.
                    UserInfo loginUser = LoginManager.getIntance().getUserInfo(this);
                    if (loginUser != null && TextUtils.equals(mUserInfo.uid, loginUser.uid)) {
                        mUserInfo = loginUser;
                        getPersonalWorkList();
                        if(header != null){
                            header.updateHeadData(mUserInfo);
                        }
                    }
                    jumpToGalleryToGetPhoto();
                    break;
                case 257:
                // Both request codes carry the cropped image path.
                case 258:
                    if (data != null){
                        String url = data.getStringExtra("crop_bitmap_key");
                        postPicture(url);
                    }
                    break;
                case REQUEST_DELETE:
                    ArrayList<DetailWorkInfo> deleteList = data.getParcelableArrayListExtra("delete_list");

                    if (deleteList != null && deleteList.size() > 0){
                        mIsDelect = true;
                        for (DetailWorkInfo workInfo1 : deleteList){
                            if (workInfo1.getImgInfo() != null){
                                // Each deleted image is removed by equals from the accumulated
                                // list and from mWorkInfo's list.
                                imgInfoList.remove(workInfo1.getImgInfo());
                                mWorkInfo.getImgInfoList().remove(workInfo1.getImgInfo());
                            }
                        }

                        setTopThreeList();
                        assembledAcitionList();

                        mAdapter.notifyDataSetChanged();
                        // The server total drops by the number deleted, for example 12 - 2 = 10,
                        // which keeps the paging comparison in loadingMorePersonalWorkList in
                        // step.
                        mWorkInfo.setImgCount(mWorkInfo.getImgCount() - deleteList.size());
                        if (header != null){
                            header.updateListSize(mWorkInfo.getImgCount());
                        }
                    }

                    // The empty-data view appears whenever no images remain, even if this result
                    // deleted nothing.
                    if( imgInfoList.size() <= 0 && header != null){
                        header.showOrHideNullDataView(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }
    @Override
    protected void onStart() {
        // Records the start time for the same trace as onCreate and onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.beautycontest.PersonalWorkActivity");
        super.onStart();
    }

}
