/*
 * Shows the signed-in user's own profile and opens the editor from it. It works on a clone of the
 * account held by UserManager and finishes when there is none. Until the "user_profile_update"
 * feature flag is recorded, each visit loads the full user info from the server behind a loading
 * dialog; later visits only refresh the gallery images and the liked count. Editing stays blocked
 * through mEditable until that load succeeds or the later-visit requests are sent. Results from
 * the edit, login and gallery screens return through onActivityResult and re-read or update the
 * stored account.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.userprofile.view.UserProfileView;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.ArrayList;
import java.util.List;

@Activity(path = "challenge/user/profile")
public class CurrentUserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ProfileEditActivity; a RESULT_OK reply re-reads the account from
     * UserManager.
     */
    private static final int REQUESTCODE_EDIT_USER_PROFILE = 1;

    private UserProfileView mUserProfileView;
    private UserInfo mUserInfo;
    /**
     * Request code for the login screen opened after a 301 failure; a RESULT_OK reply loads the
     * profile again.
     */
    private static final int REQUESTCODE_LOGIN = 2;
    /**
     * Request code for the gallery screen; its RESULT_OK data may carry a replacement gallery
     * list.
     */
    public static final int REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY = 3;
    /**
     * Gates both edit entry points, the edit icon and the placeholder head image; while false they
     * show a server-error toast instead.
     */
    private boolean mEditable = false;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Launch timing is recorded before super runs, as in onResume and onStart.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onCreate(bundle);
        // With no account, refreshUserInfo finishes the activity and leaves mUserInfo null, so the
        // rest of the setup is skipped.
        refreshUserInfo();
        if (mUserInfo == null) {
            return;
        }
        initUserInfo();
        initEditAnim();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_current_user_profile);
    }

    @Override
    protected void initData2() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_profile_title);
        ImageView mIvProfileEdit = (ImageView) findViewById(R.id.iv_edit);
        mIvProfileEdit.setVisibility(View.VISIBLE);
        mIvProfileEdit.setOnClickListener(this);
        mUserProfileView = (UserProfileView) findViewById(R.id.upv_user_profile);
        // Tapping the placeholder head image opens the editor with add_first_cover set, under the
        // same mEditable check as the edit icon.
        mUserProfileView.mRLDefaultHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditable) {
                    Intent intent = new Intent(CurrentUserProfileActivity.this, ProfileEditActivity.class);
                    intent.putExtra("add_first_cover", true);
                    startActivityForResult(intent, REQUESTCODE_EDIT_USER_PROFILE);
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
                }
            }
        });
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onResume();
        SelfieRouterInterface.onEvent("social_personpage_pv");
    }

    /**
     * Re-reads the account from UserManager, keeps its clone() in mUserInfo and redraws the
     * profile view from it. It uses mUserProfileView, so that view must already have been looked
     * up.
     */
    private void refreshUserInfo() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo != null) {
            mUserInfo = mUserInfo.clone();
        } else {
            finish(); //当用户信息为空的时候，返回上一个界面
            return;
        }
        mUserProfileView.refreshUserInfo(mUserInfo);
        mUserProfileView.refreshViews();
    }


    private void initUserInfo() {
        // The full load repeats on each visit until it succeeds once, because the flag is only set
        // in onSuccess.
        if (!ChallengeConfig.isFeatureUsed(getApplicationContext(), "user_profile_update")) {
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();
            UserProfileManager.getUserInfo(this, new GetUserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // Ignores a result that arrives after the activity has started finishing.
                    if (!isFinishing()) {
                        // The local token and head images are merged into the fresh server copy
                        // before it is stored; refreshUserInfo then makes mUserInfo a clone of the
                        // merged account.
                        userInfo.token = mUserInfo.token;
                        userInfo.headImageMap.putAll(mUserInfo.headImageMap);
                        UserManager.getInstance().updateMyAccount(userInfo);
                        refreshUserInfo();
                        ChallengeConfig.setFeatureUsed(getApplicationContext(), "user_profile_update");
                        DialogUtil.close(loadingDialog);
                        mEditable = true;
                    }
                }

                @Override
                public void onFail(String msg, int statusCode) {
                    // 301: the token is no longer valid, the user has to log in again
                    if (statusCode == 301) {
                        ToastUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.text_token_invalid));
                        SelfieRouterInterface.jumpToLoginActivity(CurrentUserProfileActivity.this, REQUESTCODE_LOGIN);
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.user_profile_get_userinfo_failed));
                    }
                    // Both failure paths close the dialog and leave mEditable false, so editing
                    // stays blocked for this visit.
                    DialogUtil.close(loadingDialog);
                }
            });
        } else {
            // Two independent requests; each merges its part into mUserInfo, stores the account
            // and redraws only its own section of the view, and failures are ignored.
            UserProfileManager.getGalleryImgList(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnImageCallback() {
                @Override
                public void onSucceed(List<String> strings) {
                    if (!isFinishing()) {
                        mUserInfo.updateGalleryList(strings);
                        UserManager.getInstance().updateMyAccount(mUserInfo);
                        mUserProfileView.refreshUserInfo(mUserInfo);
                        mUserProfileView.refreshGalleryView();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            UserProfileManager.getUserInfoLikeNum(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnUserInfoLikeNumCallback() {
                @Override
                public void onSucceed(int num) {
                    if (!isFinishing()) {
                        mUserInfo.beLikedNum = num;
                        UserManager.getInstance().updateMyAccount(mUserInfo);
                        mUserProfileView.refreshUserInfo(mUserInfo);
                        mUserProfileView.refreshUserInfoViews();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            // Set at once, without waiting for either request to finish.
            mEditable = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled; others just reach super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_EDIT_USER_PROFILE:
                    refreshUserInfo();
                    break;
                case REQUESTCODE_LOGIN:
                    // After login an account may now exist; initUserInfo runs only if
                    // refreshUserInfo found one, since otherwise the activity is finishing.
                    refreshUserInfo();
                    if (mUserInfo != null) {
                        initUserInfo();
                    }
                    break;
                case REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY:
                    if (data != null) {
                        // The gallery screen reports a change with need_refush_data and sends the
                        // new list under ps_top_three_url_list.
                        boolean refresh = data.getBooleanExtra("need_refush_data", false);
                        if (refresh) {
                            ArrayList<String> photoList = data.getStringArrayListExtra("ps_top_three_url_list");
                            mUserInfo.updateGalleryList(photoList);
                            UserManager.getInstance().updateMyAccount(mUserInfo);
                            mUserProfileView.refreshUserInfo(mUserInfo);
                            mUserProfileView.refreshGalleryView();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Two separate checks on the clicked view id; back finishes, the edit icon opens the
        // editor only when mEditable is true.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        if (v.getId() == R.id.iv_edit) {
            if (mEditable) {
                SelfieRouterInterface.onEvent("social_profilepage_edit_click");
                Intent intent = new Intent(this, ProfileEditActivity.class);
                startActivityForResult(intent, REQUESTCODE_EDIT_USER_PROFILE);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
            }

        }
    }

    /**
     * Shows the edit hint overlay only while its feature flag is unset; the flag is recorded as
     * soon as the overlay is shown, not when the user dismisses it.
     */
    public void initEditAnim() {
        if (!ChallengeConfig.isFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim")) {
            View view = findViewById(R.id.inc_edit_anim);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            ChallengeConfig.setFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the hint overlay if it is visible, and only otherwise leaves the
        // screen.
        if (findViewById(R.id.inc_edit_anim).getVisibility() == View.VISIBLE) {
            findViewById(R.id.inc_edit_anim).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void onIntegralViewClick(View view) {
        SelfieRouterInterface.jumpToIntegralActivity(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onStart();
    }
}
