/*
 * Activity base class that adds login-related helpers on top of BaseActivity. It subscribes to the
 * default EventBus for its whole lifetime, between onCreate and onDestroy. It loads the logged-in
 * user's avatar as a bordered circle through Glide, or shows a fallback icon. It also opens a user
 * page through Router, either the personal work list or the challenge profile.
 */
package com.evvemex.facecam;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.route.Router;
import com.melmemex.login.LoginManager;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must be undone in onDestroy, or the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = false)
    public void onEventBusLoginAttached(UserInfo userInfo) {

    }

    protected void loadHeadImage(ImageView iv) {
        loadHeadImage(iv, R.drawable.ic_personal_small_selector);
    }

    /**
     * There are three cases. A user with an avatar URL gets a 100x100 WEBP resize loaded as a
     * circle with a 1 dp border, shown at 28 dp. A user without a URL gets the default avatar at
     * 26 dp. When no one is logged in, defaultImg is shown at 26 dp. A null iv does nothing.
     */
    protected void loadHeadImage(ImageView iv, @DrawableRes int defaultImg) {
        if (iv != null) {
            UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
                    String url = BitmapServerUtil.getResizeBitmapUri(
                            userInfo.getHeadImageUrl(0), BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);

                    RequestOptions options = new RequestOptions()
                            .priority(Priority.IMMEDIATE)
                            .transform(new GlideCircleTransform(getApplicationContext(), 
                                    getResources().getColor(R.color.home_pager_head_circle),UIUtils.dp2px(this, 1)))
                            .placeholder(R.drawable.ic_personal_nofill_headimg_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate();
                    Glide.with(this).load(url).apply(options).into(iv);
                    // The layout params are changed without calling requestLayout, so the new size
                    // only takes effect on the next layout pass.
                    iv.getLayoutParams().width = UIUtils.dp2px(this, 28);
                    iv.getLayoutParams().height = UIUtils.dp2px(this, 28);
                } else {
                    iv.setImageResource(R.drawable.ic_personal_nofill_headimg_default);
                    iv.getLayoutParams().width = UIUtils.dp2px(this, 26);
                    iv.getLayoutParams().height = UIUtils.dp2px(this, 26);
                }
            } else {
                iv.setImageResource(defaultImg);
                iv.getLayoutParams().width = UIUtils.dp2px(this, 26);
                iv.getLayoutParams().height = UIUtils.dp2px(this, 26);
            }
        }
    }

    protected void openUserPage(UserInfo userInfo) {
        openUserPage(userInfo, false);
    }

    /**
     * A null userInfo opens nothing.
     */
    protected void openUserPage(UserInfo userInfo, boolean isChallengeUserPage) {
        if (null != userInfo) {
            this.openUserPage(userInfo.userName, userInfo.gender, userInfo.getHeadImageUrl(0), userInfo.uid, userInfo.token, isChallengeUserPage);
        }
    }

    protected void openUserPage(String userName, int gender, String headImg, String uid, String token) {
        openUserPage(userName, gender, headImg, uid, token, false);
    }

    /**
     * With the challenge flag set, the user arguments are ignored and the challenge profile route
     * is opened without extras. Otherwise the personal work list route gets all five values as
     * extras, and FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance from the back stack.
     */
    protected void openUserPage(String userName, int gender, String headImg, String uid, String token, boolean isChallengeUserPage) {
        if (!isChallengeUserPage) {
            Router.getInstance().build("personalworklist")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("userName", userName)
                    .putExtra("gender", gender)
                    .putExtra("headImg", headImg)
                    .putExtra("uid", uid)
                    .putExtra("token", token)
                    .exec(this);
        } else {
            //挑战专用个人页
            Router.getInstance().build("challenge/user/profile").exec(this);
        }
    }


}
