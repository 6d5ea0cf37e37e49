/*
 * Uploads a locally edited profile as up to two parallel requests, one for the text fields and one
 * for the head images, and reports one combined outcome. updateServer compares the edited UserInfo
 * with the stored account and starts only the requests whose data differ, counting them in
 * mServerNum. A part that needs no upload is marked done at once. Each request's callback sets its
 * status flag on success and calls onServerCallBack, which acts only when the count drops back to
 * zero. One instance serves one update, since the count and flags are never reset.
 */
package com.cydelor.challenge.server;

import android.text.TextUtils;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.UserInfo;

import java.util.List;

/**
 * @Describe:server更新服务类，更新数据包括UserInfo， HeadImage
 */
public class UserInfoEditServer {


    /**
     * Counts requests started but not yet answered. Each start adds 1 before sending, and each
     * answer, success or failure, subtracts 1.
     */
    private int mServerNum = 0; // 更新服务的数量

    /**
     * True when the text fields needed no upload or the server accepted them; it stays false on
     * failure.
     */
    private boolean mUserInfoStatus = false;//UserInfo 更新的状态

    /**
     * True when the images were unchanged, or when the server returned as many URLs as images were
     * sent.
     */
    private boolean mHeadImageStatus = false;//HeadImage 更新的状态

    private UserInfo mUserInfo; //更新的用户
    /**
     * The last text-field reply. It stays null if that request failed or never ran, and failure
     * callbacks may receive it as null.
     */
    private UserInfoResponse mUserInfoResponse;
    /**
     * The server's URL list, aligned by index with mUserInfo's head images. It is null unless the
     * image request succeeded.
     */
    private List<String> mHeadImageList;

    private OnUserInfoServerListener mOnServerCallback; //更新服务接口


    private UserInfoEditServer(UserInfo userInfo, OnUserInfoServerListener onServerCallback) {
        mUserInfo = userInfo;
        mOnServerCallback = onServerCallback;
    }

    /**
     * 创建更新服务
     *
     * @param userInfo 需要更新的数据
     * @param listener 回调
     **/
    public static UserInfoEditServer newInstance(UserInfo userInfo, OnUserInfoServerListener listener) {
        // Returns null when either argument is null, so callers must check the result before
        // calling updateServer.
        if (userInfo != null && listener != null) {
            return new UserInfoEditServer(userInfo, listener);
        }

        return null;
    }

    /**
     * 确保开始更新userifo和headimage
     **/
    public void updateServer() {
        UserInfo accountUser = UserManager.getInstance().getMyAccount();
        //List比较有顺序关系，通过字符串化进行比较
        String mUserInfoEducation = JsonUtils.listToJsonString(mUserInfo.educations);
        String accountUserEducation = JsonUtils.listToJsonString(accountUser.educations);
        String mUserInfoWork = JsonUtils.listToJsonString(mUserInfo.works);
        String accountUserWork = JsonUtils.listToJsonString(accountUser.works);
        //判断UserInfo是否保存是一致的
        if (EqualsUtil.equals(accountUser.userName, mUserInfo.userName)
                && EqualsUtil.equals(accountUser.gender, mUserInfo.gender)
                && EqualsUtil.equals(accountUser.birthTime, mUserInfo.birthTime)
                && EqualsUtil.equals(accountUser.description, mUserInfo.description)
                && EqualsUtil.equals(mUserInfoWork, accountUserWork)
                && EqualsUtil.equals(mUserInfoEducation, accountUserEducation)) {
            mUserInfoStatus = true;
        } else {
            onServerUserInfoUpdate();
            LogUtils.v("UserInfo", String.format("upload userinfo..."));
        }
        /*判断HeadImage是否保存是一致的*/
        if (!EqualsUtil.equals(accountUser.getHeadImageList(), mUserInfo.getHeadImageList())) {
            onServerHeadImageUpdate();
            LogUtils.v("UserInfo", String.format("upload headimage..."));
        } else {// 认为已保存成功
            mHeadImageStatus = true;
        }
        //如果不用上传数据直接返回
        if (0 == mServerNum) {
            // No request was started, so onServerCallBack will never run. The listener hears
            // onCancel instead of a success.
            mOnServerCallback.onCancel();
        }
    }


    /**
     * 更新UserInfo Server
     **/
    private void onServerUserInfoUpdate() {
        //正在进行的Server数量加1
        mServerNum++;
        //编辑Mine界面的用户信息，确保UserInfo都上传了服务器
        UserProfileManager.editUserInfoPost(mUserInfo, new UserProfileManager.OnEditUserInfoCallback() {
            @Override
            public void onSucceed(UserInfoResponse userInfo) {
                // Kept even when unsuccessful, so the listener receives the server's reply on
                // failure.
                mUserInfoResponse = userInfo;
                if (null != mUserInfoResponse && mUserInfoResponse.isSuccess()) {
                    mUserInfoStatus = true;//告诉server，UserInfo更新成功
                }
                onServerCallBack();

            }

            @Override
            public void onFailure() {
                onServerCallBack();
            }
        });
    }

    /**
     * 更新HeadImage Server
     **/
    private void onServerHeadImageUpdate() {
        //正在进行的Server数量加1
        mServerNum++;

        //相册图片上传至服务器接口
        UserProfileManager.editHeadImagePost(mUserInfo, new UserProfileManager.OnEditHeadImageCallback() {
            @Override
            public void onSucceed(ResultImageList resultImageList) {
                if (resultImageList != null && resultImageList.isSuccess()) {
                    //查看从服务器返回的新头图List是否和请求的一一对应
                    mHeadImageList = resultImageList.d;
                    // Success alone is not enough: the returned list must hold as many entries as
                    // the images sent, for example 3 sent and 3 URLs back. Otherwise
                    // mHeadImageStatus stays false and the outcome is an image failure.
                    if (mHeadImageList != null && mUserInfo.getHeadImageList() != null && mHeadImageList.size() == mUserInfo.getHeadImageList().size()) {
                        mHeadImageStatus = true;//告诉server，HeadImage更新成功
                    }
                }
                onServerCallBack();
            }

            @Override
            public void onFailure() {
                onServerCallBack();
            }
        });

    }


    /**
     * Server回调
     **/
    private void onServerCallBack() {
        // Runs on every answer, but only the last answer, which brings the count to 0, builds the
        // result. The listener is therefore called once.
        mServerNum--;
        //如果HeadImage和UserInfo的Server都进行完了
        if (0 == mServerNum) {
            //构造新的UserInfo
            UserInfo accountUser = UserManager.getInstance().getMyAccount();
            if (null != accountUser) {
                // Merged fields are written to this clone, not to the object getMyAccount
                // returned.
                accountUser = accountUser.clone();
                // Both parts failed, so no user is offered as saved.
                if (!mUserInfoStatus && !mHeadImageStatus) {
                    mOnServerCallback.onUserInfoUpdateFailure(null, mUserInfoResponse);
                    LogUtils.v("UserInfo", "onUserInfoUpdateFailure: 头图和基本信息都更新失败");
                } else if (mUserInfoStatus && !mHeadImageStatus) {
                    accountUser.userName = mUserInfo.userName;
                    accountUser.gender = mUserInfo.gender;
                    accountUser.birthTime = mUserInfo.birthTime;
                    accountUser.description = mUserInfo.description;
                    accountUser.works = mUserInfo.works;
                    accountUser.educations = mUserInfo.educations;
                    // The text was saved but the images were not, so the reported user is the
                    // stored account with only the edited text fields copied in. Its head images
                    // stay as they were.
                    mOnServerCallback.onUserInfoUpdateFailure(accountUser, mUserInfoResponse);
                    LogUtils.v("UserInfo", "onUserInfoUpdateFailure: 头图更新失败");
                } else {
                    //更新头图URL
                    for (int i = 0; i < 6 && mHeadImageList != null; i++) {
                        // Local images, meaning non-empty and not starting with http in any case,
                        // are swapped for the server URL at the same index. For example, a file
                        // path in slot 2 becomes mHeadImageList.get(2). The loop is skipped when
                        // the images were unchanged, because mHeadImageList is then null.
                        String headImage = mUserInfo.getHeadImageUrl(i);
                        if (!TextUtils.isEmpty(headImage) && !headImage.toLowerCase().startsWith("http")) {
                            mUserInfo.resetHeadImage(mHeadImageList.get(i), mUserInfo.getHeadImageUrl(i));
                        }
                    }
                    // The images were saved but the text was not, so mUserInfo keeps its new
                    // images and takes back the stored text fields. No unsaved text is reported.
                    if (!mUserInfoStatus && mHeadImageStatus) {
                        mUserInfo.userName = accountUser.userName;
                        mUserInfo.gender = accountUser.gender;
                        mUserInfo.birthTime = accountUser.birthTime;
                        mUserInfo.description = accountUser.description;
                        mUserInfo.works = accountUser.works;
                        mUserInfo.educations = accountUser.educations;
                        mOnServerCallback.onUserInfoUpdateFailure(mUserInfo, mUserInfoResponse);
                        LogUtils.v("UserInfo", "onUserInfoUpdateFailure: 基本信息更新失败");
                    } else {
                        // Both parts were uploaded or needed no upload, so the edited user with
                        // server image URLs is reported as saved.
                        mOnServerCallback.onUserInfoUpdateSuccess(mUserInfo);
                    }
                }
            } else {
                // Without a stored account there is nothing to merge into, so the outcome is
                // reported as a total failure.
                mOnServerCallback.onUserInfoUpdateFailure(null, mUserInfoResponse);
                LogUtils.v("UserInfo", "onUserInfoUpdateFailure: UserManager.getInstance().getMyAccount() return null");
                DebugUtils.Assert(false);
            }
        }
    }

    /**
     * 更新UserInfo，HeadImage 服务的回调接口
     **/
    public interface OnUserInfoServerListener {
        /**
         * user is null when nothing can be reported as saved, and otherwise holds the partly saved
         * user. response is the text-field reply and may be null.
         */
        void onUserInfoUpdateFailure(UserInfo user, UserInfoResponse response);

        void onUserInfoUpdateSuccess(UserInfo userInfo);

        /**
         * Called only from updateServer, when neither the text fields nor the images differ.
         */
        void onCancel();
    }

}
