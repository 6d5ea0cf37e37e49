/*
 * Screen where a signed-in user watches rewarded video ads to earn points, capped at MAX_TIMES
 * counted attempts held in a saved counter. On the first resume, and again after a re-login, it
 * syncs: it asks the server for the balance and resends any saved pending order ids. Each button
 * click loads a video ad. When the ad closes with a valid reward, a new order is sent through
 * MakePointPesenterImpl, and onResult then updates the counter, the pending ids and the balance,
 * and saves them. The shown balance is always the server base plus points from orders confirmed
 * since the last sync started.
 */
package com.melmemex.point.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.widget.AutoVerticalTextView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.VideoAdItem;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.point.Impl.HomePointWksPagePresenterImpl;
import com.melmemex.point.Impl.MakePointPesenterImpl;
import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointUserInfo;
import com.melmemex.util.ToastUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.share.utils.CommonUtils;

@Activity(path = "makePoint")
public class MakePointActivity extends BaseActivity implements View.OnClickListener,
        PointPageViewInterface.IPersonalPointWork, PointPageViewInterface.MakePointResponse {

    /**
     * Current ad; it is created in initVideAdItem and released by destoryAd, so it is null between
     * ads.
     */
    private VideoAdItem mVideoAdItem = null;
    private UserInfo mUserInfo = null;
    private AutoVerticalTextView mPointIntegralNum;
    private HomePointWksPagePresenterImpl mGetPersonalPointImpl = null;
    private MakePointPesenterImpl mMakePointImpl = null;
    /**
     * True until the first sync runs; it is set back to true only after a successful re-login, so
     * later resumes do not sync again.
     */
    private boolean isSynchronize = true;

    /**
     * Cap on counted attempts; clicks are refused once mMakePointTimes reaches it.
     */
    private static final int MAX_TIMES = 7;
    /**
     * Points added locally for each successful order.
     */
    private static final int UNIT_PRICE = 20;
    private int mMakePointTimes = 0;
    /**
     * Points from orders made on this page since the last sync request, kept apart so a later
     * server balance does not wipe them out.
     */
    private int mOrderIntegralNum = 0; //本页面以后新增加的所有orders的总也积分数
    /**
     * Set only in onPointWork, and stays 0 until the first server balance arrives.
     */
    private int mBaseIntegralNum =  0; ///后台接口返回的积分值
    /**
     * mPointUserInfo is the saved record this page edits and saves; mSaveUserInfo points at that
     * same object while pending orders are resent.
     */
    private PointUserInfo mPointUserInfo, mSaveUserInfo;
    private TextView mTvPointTimes;

    public static final String FROM_LESS_POINT = "from_less_point";
    private boolean mIsLessPoint = false;

    private Dialog mLoadingDialog = null;
    /**
     * Last number shown in the animated counter; -1 means nothing has been shown yet, so the first
     * value is set without the scroll step.
     */
    private int mLastNum = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.point.ui.MakePointActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_make_activity);
        mPointIntegralNum = (AutoVerticalTextView) findViewById(R.id.title_point_show_txt);
        // May be null when no user is signed in; clicks then do nothing and no balance request is
        // sent.
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        // Restores the saved attempt count so the cap holds across visits to this screen.
        mMakePointTimes = PointManager.getInstance().getMakePointTimes(this, mUserInfo);
        mTvPointTimes = (TextView) findViewById(R.id.time_player_txt);
        // Shows the count against the cap, for example 3/7.
        mTvPointTimes.setText(mMakePointTimes + "/" + MAX_TIMES);

        findViewById(R.id.make_point_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView pointListBtn = (ImageView) findViewById(R.id.make_point_list_icon);
        pointListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MakePointActivity.this, PointListActivity.class));
            }
        });
        // The list icon's drawable must be an AnimationDrawable for this cast to succeed.
        AnimationDrawable animationDrawable = (AnimationDrawable)pointListBtn.getDrawable();
        animationDrawable.start();
        // Both presenters report back to this activity through the listener interfaces it
        // implements.
        mGetPersonalPointImpl = new HomePointWksPagePresenterImpl(this);
        mMakePointImpl = new MakePointPesenterImpl(this);
        mUserInfo = LoginManager.getIntance().getUserInfo(this);
        findViewById(R.id.make_btn_txt).setOnClickListener(this);
        findViewById(R.id.play_video_make_point).setOnClickListener(this);

        // Set when the screen is opened from the low-point prompt; it only changes the tag on the
        // click analytics event.
        mIsLessPoint = getIntent().getBooleanExtra(FROM_LESS_POINT, false);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.point.ui.MakePointActivity");
        super.onResume();
        // Reloads the saved record on every resume and replaces the in-memory object.
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this, mUserInfo);
        // The sync's balance reply is applied later in onPointWork; the lines below show the saved
        // value meanwhile.
        synchronizePersonalPointInfo();
        if (mPointUserInfo != null) {
            // The first display skips the animation; later resumes go through setPointNum, which
            // animates only when the number changes.
            if (mLastNum == -1){
                mLastNum = mPointUserInfo.integralNum;
                mPointIntegralNum.setText(mLastNum + "");
            }else
                setPointNum(mPointUserInfo.integralNum);
        }else
            mPointIntegralNum.setText("0");
        if (mVideoAdItem != null)
            mVideoAdItem.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoAdItem != null)
            mVideoAdItem.pause();
    }

    @Override
    public void finish() {
        // Releasing the ad in finish covers every way of closing the screen, including the back
        // icon.
        destoryAd();
        super.finish();
    }

    private void showLoading() {
        // The dialog is created once and then reused for later ads.
        if (mLoadingDialog == null)
            mLoadingDialog = NoticeDialog.showLoadingDlg(this);

        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    private void initVideAdItem() {
        // Without a network, neither the loading dialog nor the ad is started.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(this, R.string.common_network_error);
            return;
        }
        showLoading();
        // The previous ad is destroyed and nulled first, so the check below always builds a fresh
        // item.
        destoryAd();
        if (mVideoAdItem == null)
            mVideoAdItem = new VideoAdItem(295);
        mVideoAdItem.loadAd(this, new VideoAdItem.AdsListener() {
            @Override
            public void onShowed() {
                hideLoading();
            }

            @Override
            public void onVideoAdClosed() {
                if (mVideoAdItem != null) {
                    // Points are requested only when the ad reports a valid reward; otherwise the
                    // user is asked to finish the video.
                    if (mVideoAdItem.isRewardValide()) {
                        // The id joins a fixed prefix, the user id and the current time in
                        // milliseconds; uid 42 at time 123456 gives the prefix followed by
                        // _42_123456.
                        String orderId = "ufoto_" + mUserInfo.uid + "_" + System.currentTimeMillis();
                        mMakePointImpl.makePoint(orderId, mUserInfo.uid, mUserInfo.token);
                    } else
                        ToastUtil.showShortToast(MakePointActivity.this, R.string.txt_point_player_complete_video);
                }
            }

            @Override
            public void onRewarded(boolean rewarded) {
            }

            @Override
            public void onVideoAdLoadFailed() {
                // The loading dialog is hidden on a load failure as well as on a successful show.
                hideLoading();
                ToastUtil.showShortToast(MakePointActivity.this, R.string.sns_msg_network_unavailable);
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    private void destoryAd() {
        if (mVideoAdItem != null) {
            mVideoAdItem.destroy();
            // Nulling the field tells initVideAdItem and the lifecycle methods that no ad is live.
            mVideoAdItem = null;
        }
    }

    @Override
    public void onResult(boolean success, String orderId, int errorCode) {
        if (mPointUserInfo == null)
            mPointUserInfo = new PointUserInfo();
        // Read before the add below, so a new order that fails still counts as new.
        boolean wasPending = mPointUserInfo.orderIds.contains(orderId);
        // Failures other than 4005, including -1 for no server answer, stay pending and are resent
        // at the next sync; a 4005 order is dropped.
        if (!success && errorCode != 4005)//sdk 调用失败才添加orderId
            mPointUserInfo.orderIds.add(orderId);
        // 4005 pins the counter at MAX_TIMES, so further clicks are refused.
        if (errorCode == 4005){
            mMakePointTimes = MAX_TIMES;
            ToastUtil.showShortToast(this, R.string.txt_point_max_make_times);
        }else {
            // The daily counter is counted once per new order; points are counted only when the
            // call succeeds, including a resent pending order.
            if (!wasPending)
                mMakePointTimes ++;
            if (success)
                mOrderIntegralNum += UNIT_PRICE;
            // For example, with a server base of 100 and two successful orders since the sync, the
            // result is 100 + 20 + 20 = 140.
            mPointUserInfo.integralNum = mBaseIntegralNum + mOrderIntegralNum;
            if (success) {
                try {
                    // orderId is a String, so this calls remove(Object) and drops the first
                    // matching entry.
                    mPointUserInfo.orderIds.remove(orderId);
                }catch (Exception e){
                }
            }
        }
        Log.e("PointManager", "orderId:" + orderId + "====" + success + "====" + errorCode);

        // The counter text is refreshed on every reply, including a 4005 reply that leaves the
        // balance unchanged.
        mTvPointTimes.setText(mMakePointTimes + "/" + MAX_TIMES);
        setPointNum(mPointUserInfo.integralNum);
        // Both the record and the counter are saved after each reply, so pending orders and the
        // count survive a restart.
        PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
        PointManager.getInstance().setMakePointTimes(this, mMakePointTimes, mUserInfo);
    }

    private void setPointNum(int num){
        // The counter scrolls one step only when the number changes; mLastNum is updated either
        // way.
        if (mLastNum != num){
            mPointIntegralNum.next();
            mPointIntegralNum.setText(num + "");
        }
        mLastNum = num;
    }

    @Override
    public void onTokenInvalid() {
        // Opens login for a result with request code 8, which onActivityResult watches for.
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
        //Token 过期重新登录
        Router.getInstance().build("login")
                .putExtra("config", "login/a")
                .exec(this,8);
    }

    private void synchronizePersonalPointInfo(){
        if(isSynchronize){
            // Orders from here on are counted apart from the balance this sync returns.
            mOrderIntegralNum = 0;
            // Without a user no balance request is sent, and mBaseIntegralNum keeps its old value.
            if (mUserInfo != null)
                mGetPersonalPointImpl.reportPersonalPointWork(mUserInfo.uid, mUserInfo.token);
            // Each saved pending id is resent, and each reply comes back through onResult with its
            // original id.
            if (mPointUserInfo != null && mPointUserInfo.orderIds.size() > 0) {
                mSaveUserInfo = mPointUserInfo;
                for (int m = 0; m < mSaveUserInfo.orderIds.size(); m++)
                    mMakePointImpl.makePoint(mSaveUserInfo.orderIds.get(m), mUserInfo.uid, mUserInfo.token);
            }
            // Cleared so that the next onResume skips the sync.
            isSynchronize = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed login with request code 8 triggers a new sync.
        if(resultCode == RESULT_OK && requestCode == 8){
            // Reloads the user so the sync below uses the new token.
            mUserInfo = LoginManager.getIntance().getUserInfo(this);
            isSynchronize = true;
            synchronizePersonalPointInfo();
        }
    }

    @Override
    public void onPointWork(PersonalPointWork personalPointWork) {
        // Creates the record if none is saved, so a reply that comes before any save can still be
        // shown.
        if (mPointUserInfo == null)
            mPointUserInfo = new PointUserInfo();
        if (personalPointWork != null) {
            // Any adRemainHour above zero turns the VIP ad setting on; zero or less turns it off.
            boolean isVip = personalPointWork.adRemainHour > 0;
            mConfig.setPointVipAds(isVip);
            mBaseIntegralNum = personalPointWork.integralNum;
            // The server balance is the base; points from orders since this sync started are added
            // on top so they are not lost.
            mPointUserInfo.integralNum = mBaseIntegralNum + mOrderIntegralNum;
            PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
            Log.e("PointManager", "integralNum:" + mPointUserInfo.integralNum);
            Log.e("PointManager", "adRemainHour:" + personalPointWork.adRemainHour);
        }
        // Runs even on a null reply, so the display falls back to the current record.
        setPointNum(mPointUserInfo.integralNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_btn_txt:
            case R.id.play_video_make_point:
                if (mUserInfo != null) {
                    // Checks the local counter, which a 4005 reply also raises to MAX_TIMES.
                    if (mMakePointTimes < MAX_TIMES) {
                        initVideAdItem();
                        OnEvent_2_70.onEventWithArgs(this, "point_makepage_video_click",
                                "type", mIsLessPoint ? "lesspointdlg" : "normal");
                    } else
                        ToastUtil.showShortToast(this, R.string.txt_point_max_make_times);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.point.ui.MakePointActivity");
        super.onStart();
    }
}
