/*
 * Runs a full-screen launch overlay with a three-second countdown and fills it with a native ad
 * once one renders. initControls looks up the views, wires the close controls and, when the
 * network is up, shows the overlay and starts a Timer whose ticks are posted to the handler.
 * initAd binds the ad to mLaunchAdsView, so initControls must run first or the binder receives a
 * null view. hideLaunchView is the shared exit path for the close icon, the time view and the
 * countdown; it sets isLaunchClose so that a later render leaves the ad views hidden.
 */
package com.melmemex.ads.mainpage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.LaunchAnimView;
import com.evvemex.facecam.R;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_32;
import com.melmemex.onevent.OnEvent_2_34;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainPageNativeFlashAdController extends BaseMainPageFlashAdController
{
    final private String TAG = "MainPageNativeFlashAdController";
    private View  mIvClose = null;

    private ImageView	mIvDragAlterAd                      = null;
    ObjectAnimator      dragHelpAnimator                    = null;

    /**
     * The timer first fires after 1000 ms and then every 1000 ms, so the value goes 3, 2, 1, 0 and
     * closes the overlay about three seconds after startTimer.
     */
    private int mCurrTime = 3;      // 启动广告倒计时使用，当数字变为0后即可进入主页面

    private LinearLayout                        mLaunchAdsView                      = null;
    private ImageView                           mLaunchADLogo                       = null;
    private TextView                            mLaunchLikePercent                  = null;
    private LinearLayout                        mLaunchTimeView;
    private Timer timer                                                             = null;
    private TimerTask timerTask                                                     = null;
    /**
     * Only hideLaunchView sets this; once it is true, setLaunchView no longer makes the ad views
     * visible.
     */
    private boolean isLaunchClose                                                   = false;
    private View mLaunchView                                                         = null;

    public MainPageNativeFlashAdController(Activity activity, Handler handler)
    {
        super(activity, handler);
    }

    @Override
    public void initAd() {
        // Requests the native ad for 246 and maps its title, icon, description, action button and
        // privacy layout onto children of mLaunchAdsView.
        NativeAdsFactory.loadAd(activity, 246);
        NativeAdsFactory.setViewBinder(246,new ViewBinder.Builder(mLaunchAdsView)
                .titleId(R.id.ads_title_txt)
                .iconImageId(R.id.ads_icon_image)
                .textId(R.id.ads_description_txt)
                .callToActionId(R.id.ads_action_btn)
                .privacyInfoLayoutId(R.id.adchoicesrootview)
                .build(), new NativeAdsFactory.AdsListener() {
                    @Override
                    public void render() {
                        // For VIP users render returns at once, with no event logged, no
                        // onAdRendered call and nothing shown.
                        if(!AppConfig.getInstance().isVipAds()) {
                            OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_loadAD_show");
                            onAdRendered();
                            // The ad never appears sooner than one second after startTime. One
                            // rendered 300 ms in is shown by a runnable posted with a 1000 - 300 =
                            // 700 ms delay, while one rendered at 1200 ms is shown at once.
                            long time = System.currentTimeMillis() - startTime;
                            if (time >= 1000)
                            {
                                setLaunchView();
                            }

                            else
                            {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLaunchView();
                                    }
                                }, 1000 - time);
                            }
                        }
                    }

                    @Override
                    public void onClicked() {
                    }
                });
    }

    @Override
    public void initControls() {
        mIvClose = activity.findViewById(R.id.iv_close);
        mLaunchView = activity.findViewById(R.id.load_ads_launch_view);
        mLaunchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截事件，不响应后面部分的事件
            }
        });
        mLaunchAdsView = (LinearLayout)activity.findViewById(R.id.ad_view_ll);
        mLaunchADLogo = (ImageView)activity.findViewById(R.id.ad_logo_icon);
        mLaunchTimeView = (LinearLayout)activity.findViewById(R.id.load_time_rl);
        // The close icon and the time view share one listener, so either of them ends the launch
        // screen before the countdown does.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLaunchView();
            }
        };
        mIvClose.setOnClickListener(onClickListener);
        mLaunchTimeView.setOnClickListener(onClickListener);

        mLaunchLikePercent = (TextView)activity.findViewById(R.id.launch_like_txt);
        Random random = new Random();
        // nextInt(99) yields 0 to 98, the modulo folds that to 0 to 19 and the offset gives 80 to
        // 99; for example, 45 becomes 5 and then 85.
        int percent = random.nextInt(99) % 20 + 80;
        String Str = "You have "+ percent +"% might like";
        mLaunchLikePercent.setText(Str);

        mIvDragAlterAd = (ImageView) activity.findViewById(R.id.iv_drag_alter_ad);

        launchAnimView = (LaunchAnimView) mLaunchView.findViewById(R.id.lav_animview);
        // Without a network the overlay is hidden at once and no countdown starts. hideLaunchView
        // is not reached on this path, so isLaunchClose stays false.
        if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext()))
        {
            OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_onresume");
            OnEventChangedOnCreate2OnResume.onEvent("ad_home_flash_view_show");
            mLaunchView.setVisibility(View.VISIBLE);
            startTimer();
            launchAnimView.startAnim();
        }
        else
        {
            mLaunchView.setVisibility(View.GONE);
        }
    }

    /**
     * 引导拖动页面刷广告
     */
    public boolean startDragHelpAnimator(boolean isStart)
    {
        // The animator is built once and then reused: it moves the drag icon 30 px down and back
        // every 400 ms until it is cancelled. Passing false cancels it, and its onAnimationCancel
        // hides the icon; the field is then cleared so the next start builds a new animator. The
        // method always returns true.
        if (isStart)
        {
            if (dragHelpAnimator == null)
            {
                mIvDragAlterAd.setVisibility(View.VISIBLE);
                dragHelpAnimator = ObjectAnimator.ofFloat(mIvDragAlterAd, "translationY", 0, 30);
                dragHelpAnimator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        mIvDragAlterAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
                dragHelpAnimator.setDuration(400);
                dragHelpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                dragHelpAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            }
            dragHelpAnimator.start();
        }
        else if (dragHelpAnimator != null)
        {
            dragHelpAnimator.cancel();
            dragHelpAnimator = null;
        }
        return true;
    }

    @Override
    public void destroy() {
        NativeAdsFactory.remove(246);
    }

    /**
     * 判断是否显示Launch广告界面
     */
    private void setLaunchView()
    {
        // A delayed render can arrive after the activity has begun finishing, and in that case the
        // views are left alone.
        if(activity.isFinishing())
            return;

        // Once the overlay has been closed the ad views stay hidden, but the drag hint below still
        // starts.
        if (!isLaunchClose)
        {
            mLaunchADLogo.setVisibility(View.VISIBLE);
            mLaunchAdsView.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.VISIBLE);
            OnEvent_2_34.onEvent(activity.getApplicationContext(), "ad_home_flash_show");
        }
        // 开始拖动图标动画，进行一定的提示作用
        startDragHelpAnimator(true);
    }

    /**
     * 启动倒计时定时器
     */
    private void startTimer()
    {
        // The timer and task are created lazily, and stopTimer resets both to null, so a start
        // after a stop builds fresh ones.
        if (timer == null)
            timer = new Timer();

        if (timerTask == null)
        {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread. Posting to the
                    // handler moves the decrement and the view changes onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrTime--;
                            if (mCurrTime == 0)
                                hideLaunchView();// 启动广告展示倒计时结束，隐藏启动界面

                        }
                    });
                }
            };
        }
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 停止定时器
     */
    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void hideLaunchView() {
        // The countdown is stopped before the overlay is hidden. Message 3 goes to the handler on
        // every call, and stopTimer does nothing on a repeat call because both fields are already
        // null.
        stopTimer();
        mLaunchView.setVisibility(View.GONE);
        handler.sendEmptyMessage(3);
        isLaunchClose = true;
    }

    @Override
    public boolean isLaunchClose() {
        return isLaunchClose;
    }

}
