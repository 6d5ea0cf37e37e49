/*
 * Lets the user pick a gender during profile editing, then either moves on to the head image step
 * or submits the edit. The choice is written straight into the shared edit copy held by
 * UserProfileEditHistory. onContinueClick checks it, opens HeadImageEditActivity when the head
 * image is not valid or is flagged illegal, and otherwise sends the edit through
 * UserProfileManager.updateUserInfo. A successful submit, or a RESULT_OK from the head image step,
 * closes this screen with RESULT_OK. A failed update stores any returned user info and shows an
 * error dialog.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.login.UserInfo;

public class GenderEditActivity extends BaseActivity{
    /**
     * Request code for HeadImageEditActivity; its RESULT_OK closes this screen with RESULT_OK as
     * well.
     */
    private final int REQUEST_CODE_HEADIMAGE_EDIT = 1;
    private View mBack;
    private ImageView mMale;
    private ImageView mFemale;
    private TextView mContinue;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Launch timing is recorded before super runs, as in onResume and onStart.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.GenderEditActivity");
        super.onCreate(bundle);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gender_edit);
    }

    @Override
    protected void initData2() {
        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.gender_edit_title);
        mFemale = (ImageView) findViewById(R.id.iv_female);
        mMale = (ImageView) findViewById(R.id.iv_male);
        mContinue = (TextView) findViewById(R.id.tv_continue);

    }

    @Override
    protected void refresh() {

    }

    /**
     * Stores 2 as the gender in the edit copy, highlights the female circle, resets the male one
     * and shows the continue button as active.
     */
    public void onFemaleClick(View view) {
        UserProfileEditHistory.getInstance().getEditUserInfo().gender = 2;
        mFemale.setBackgroundResource(R.drawable.shape_gender_female_circle_press);
        mMale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
        mContinue.setBackgroundResource(R.drawable.ic_continue_press);
    }

    /**
     * Stores 1 as the gender in the edit copy, highlights the male circle, resets the female one
     * and shows the continue button as active.
     */
    public void onMaleClick(View view) {
        UserProfileEditHistory.getInstance().getEditUserInfo().gender = 1;
        mMale.setBackgroundResource(R.drawable.shape_gender_male_circle_press);
        mFemale.setBackgroundResource(R.drawable.shape_gender_circle_normal);
        mContinue.setBackgroundResource(R.drawable.ic_continue_press);
    }

    public void onContinueClick(View view) {
        // Does nothing unless the edit copy's gender passes isGenderInfoValid.
        if (!UserProfileEditHistory.getInstance().isGenderInfoValid()) {
            return;
        }

        // A head image that is not valid or is flagged illegal sends the user to the head image
        // step first, and the update is not sent from here.
        if (!UserProfileEditHistory.getInstance().isHeadImageValid() || UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
            Intent intent = new Intent(this, HeadImageEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_HEADIMAGE_EDIT);
        } else {
            // Disabled while the request runs so that repeated taps do not submit again; the
            // success and failure callbacks enable it again.
            mContinue.setClickable(false);
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();
            UserProfileManager.updateUserInfo(UserProfileEditHistory.getInstance().getEditUserInfo(), new UserInfoEditServer.OnUserInfoServerListener() {
                @Override
                public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                    mContinue.setClickable(true);
                    DialogUtil.close(loadingDialog);
                    // The server's returned account replaces the stored one before the caller gets
                    // RESULT_OK.
                    UserManager.getInstance().updateMyAccount(userInfo);
                    GenderEditActivity.this.setResult(RESULT_OK);
                    finishWithoutAnim();
                }

                @Override
                public void onUserInfoUpdateFailure(UserInfo userInfo, UserInfoResponse response) {
                    mContinue.setClickable(true);
                    // A failure may still return user info, which is stored only when present.
                    if (userInfo != null) {
                        UserManager.getInstance().updateMyAccount(userInfo);
                    }
                    DialogUtil.close(loadingDialog);
                    // In this error dialog onConfirmClick does nothing here, while onCancelClick
                    // closes the screen without setting a result.
                    DialogUtil.getMsgDialog(GenderEditActivity.this, getResources().getString(R.string.dialog_edit_error_msg), null, null,
                            new DialogUtil.OnDialogListener() {
                                @Override
                                public void onConfirmClick() {

                                }

                                @Override
                                public void onCancelClick() {
                                    finish();
                                }
                            }).show();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Passes the head image step's success on to whoever opened this screen.
            if (requestCode == REQUEST_CODE_HEADIMAGE_EDIT) {
                this.setResult(RESULT_OK);
                finishWithoutAnim();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.GenderEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.GenderEditActivity");
        super.onStart();
    }

}
