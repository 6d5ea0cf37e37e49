/*
 * Wraps the profile endpoints of the challenge server: editing the profile and head images,
 * listing head and gallery images, and fetching users and the liked count. Each direct request is
 * signed with CacheUtil.getMD5 over its API path and a token, then sent asynchronously through a
 * Retrofit service from ChallengeRetrofitManager. Results come back through small callback
 * interfaces, each with one success and one failure method. Edits are sent as multipart parts
 * built by HttpParameterBuilder, and account and other-user lookups are delegated to
 * UfotoLoginManager.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoApiService;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.network.HttpParameterBuilder;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description     Challenge获取用户信息
 */
public class UserProfileManager {
    /**
     * Results of editUserInfoPost; onSucceed may receive a null body.
     */
    public interface OnEditUserInfoCallback {
        void onSucceed(UserInfoResponse result);

        void onFailure();
    }

    /**
     * Results of editHeadImagePost; onSucceed may receive a null body here as well.
     */
    public interface OnEditHeadImageCallback {
        void onSucceed(ResultImageList response);

        void onFailure();
    }

    /**
     * Image lists from the listing calls; onFailure covers transport errors, empty bodies and
     * unsuccessful results.
     */
    public interface OnImageCallback {
        void onSucceed(List<String> response);

        void onFailure();
    }

    /**
     * Liked count from getUserInfoLikeNum; onFailure also covers a count that does not parse.
     */
    public interface OnUserInfoLikeNumCallback {
        void onSucceed(int num);

        void onFailure();
    }

    /**
     * Hands the account to UserInfoEditServer; when newInstance returns null, nothing is sent
     * here.
     */
    public static void updateUserInfo(UserInfo userInfo, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer editServer = UserInfoEditServer.newInstance(userInfo, listener);
        if (editServer != null) {
            editServer.updateServer();
        }
    }

    /**
     * Sends the profile edit as multipart, and a null target fails at once. The current account
     * must already be loaded, since its education and work lists are read for comparison. Any HTTP
     * reply, including error statuses with a null body, reaches onSucceed; only transport failures
     * reach onFailure.
     */
    public static void editUserInfoPost(final UserInfo targetUserInfo, final OnEditUserInfoCallback callback) {
        if (targetUserInfo == null) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        final HttpParameterBuilder builder = HttpParameterBuilder.newBuilder();

        //必传参数
        builder.addParameter("uid", targetUserInfo.uid);
        builder.addParameter("sign", CacheUtil.getMD5(String.format("/snsUserApi/edit?token=%s", targetUserInfo.token)));
        builder.addParameter("userName", targetUserInfo.userName);
        // Long.MIN_VALUE marks an unset birth time, and such a value is left out of the request.
        if (targetUserInfo.birthTime != Long.MIN_VALUE) {
            builder.addParameter("birthTime", String.valueOf(targetUserInfo.birthTime));
        }

        // Only genders 1 and 2 are sent; any other value leaves the field out.
        if (targetUserInfo.gender == 1 || targetUserInfo.gender == 2) {
            builder.addParameter("gender", String.valueOf(targetUserInfo.gender));
        }

        UserInfo oldUserInfo = UserManager.getInstance().getMyAccount();

        String educations = JsonUtils.listToJsonString(targetUserInfo.educations);
        String oldEducations = JsonUtils.listToJsonString(oldUserInfo.educations);
        // Sent only when non-empty and different from the current account's list, compared as JSON
        // strings. An unchanged list gives the same string and is skipped.
        if (!StringUtils.isEmpty(educations) && !educations.equals(oldEducations)) {
            builder.addParameter("education", educations, true);
        }
        String works = JsonUtils.listToJsonString(targetUserInfo.works);
        String oldWorks = JsonUtils.listToJsonString(oldUserInfo.works);
        if (!StringUtils.isEmpty(works) && !works.equals(oldWorks)) {
            builder.addParameter("work", works, true);
        }
        // description is added on every call, unlike education and work.
        builder.addParameter("description", targetUserInfo.description, true);

        List<MultipartBody.Part> parts = builder.bulider();
        UserInfoApiService userInfoService = ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
        userInfoService.editUserInfo(parts).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                LogUtils.logNetData(response);
                if (callback != null) {
                    callback.onSucceed(response.body());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("userinfo onFailure: %s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Uploads up to six head-image slots, keeping each slot's index. A path starting with http in
     * any letter case is sent as url_i, any other non-empty path as file_i, and an empty entry
     * leaves both null. For example, an http address followed by a local file path gives url_0 and
     * file_1.
     */
    public static void editHeadImagePost(final UserInfo targetUserInfo,
                                         final OnEditHeadImageCallback callback) {
        if (targetUserInfo == null) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        final HttpParameterBuilder builder = HttpParameterBuilder.newBuilder();

        final String[] url_paths = new String[6];
        final String[] img_paths = new String[6];
        int i = 0;
        // Entries past the sixth are ignored, and a null list leaves every slot empty.
        while (i < 6 && targetUserInfo.getHeadImageList() != null && i < targetUserInfo.getHeadImageList().size()) {
            String path = targetUserInfo.getHeadImageList().get(i);

            if (!TextUtils.isEmpty(path)) {
                if (path.toLowerCase().startsWith("http")) {
                    url_paths[i] = path;
                } else {
                    img_paths[i] = path;
                }
            }

            i++;
        }

        //必传参数
        builder.addParameter("uid", targetUserInfo.uid);
        builder.addParameter("sign", CacheUtil.getMD5(String.format("/snsUserApi/editHeadImage?token=%s", targetUserInfo.token)));
        // All six file parts and all six url parts are added whatever the list length; slots
        // without a value pass null.
        builder.addImage("file_0", img_paths[0]);
        builder.addImage("file_1", img_paths[1]);
        builder.addImage("file_2", img_paths[2]);
        builder.addImage("file_3", img_paths[3]);
        builder.addImage("file_4", img_paths[4]);
        builder.addImage("file_5", img_paths[5]);
        builder.addParameter("url_0", url_paths[0]);
        builder.addParameter("url_1", url_paths[1]);
        builder.addParameter("url_2", url_paths[2]);
        builder.addParameter("url_3", url_paths[3]);
        builder.addParameter("url_4", url_paths[4]);
        builder.addParameter("url_5", url_paths[5]);

        List<MultipartBody.Part> parts = builder.bulider();
        UserInfoApiService userInfoService = ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
        userInfoService.editHeadImage(parts).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.logNetData(response);
                if (callback != null) {
                    callback.onSucceed(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("headimage onFailure: %s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Lists the target user's head images. It needs a loaded account for the requester uid and
     * token, and without one onFailure runs at once. The signed path includes targetUid, so the
     * sign differs for each target.
     */
    public static void getHeadImgList(String targetUid, final OnImageCallback callback) {
        UserInfo myUserInfo = UserManager.getInstance().getMyAccount();
        if (myUserInfo == null) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        UserInfoApiService userInfoService = ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
        userInfoService.getHeadImgList(targetUid, myUserInfo.uid, CacheUtil.getMD5(String.format("/userApi/listHeadImg/%s?token=%s", targetUid, myUserInfo.token))).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultImageList resultInfo = response.body();
                    // A null body or an unsuccessful result fails; otherwise the d list is passed
                    // on.
                    if (resultInfo == null || !resultInfo.isSuccess()) {
                        callback.onFailure();
                    } else {
                        callback.onSucceed(resultInfo.d);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.d("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Lists the caller's own gallery by passing myUid as the target.
     */
    public static void getGalleryImgList(String myUid, String myToken,
                                         final OnImageCallback callback) {
        getGalleryImgList(myUid, myUid, myToken, callback);
    }

    /**
     * Unlike getHeadImgList, the uid and token come from the caller rather than from the stored
     * account, and the signed path includes targetUid.
     */
    public static void getGalleryImgList(String targetUid, String myUid, String myToken,
                                         final OnImageCallback callback) {
        UserInfoApiService userInfoService = ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
        userInfoService.getGalleryImgList(targetUid, myUid, CacheUtil.getMD5(String.format("/userApi/listChallengeThumb/%s?token=%s", targetUid, myToken))).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultImageList resultInfo = response.body();
                    if (resultInfo == null || !resultInfo.isSuccess()) {
                        callback.onFailure();
                    } else {
                        callback.onSucceed(response.body().d);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                LogUtils.v("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's profile through UfotoLoginManager.
     */
    public static void getUserInfo(Activity activity, GetUserInfoCallback callback) {
        UfotoLoginManager.getUserInfoFromServer(activity, callback);
    }

    /**
     * Without a loaded account, the request goes out with a null requester uid and token.
     */
    public static void getOtherUserInfo(Context context, String uid, GetUserInfoCallback callback) {
        String requestUid = null;
        String requestToken = null;
        UserInfo myInfo = UserManager.getInstance().getMyAccount();
        if (myInfo != null) {
            requestUid = myInfo.uid;
            requestToken = myInfo.token;
        }

        UfotoLoginManager.getOtherUserInfo(context, uid, requestUid, requestToken, callback);
    }

    /**
     * 得到点赞数
     */
    public static void getUserInfoLikeNum(String userId, String token, final OnUserInfoLikeNumCallback callback) {
        // Asks for userId's liked count; the sign covers only the fixed path and the given token.
        UserInfoApiService userInfoService = ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
        userInfoService.getUserInfoLikeNum(userId, CacheUtil.getMD5(String.format("/snsUserApi/beLikedNum?token=%s", token))).enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                LogUtils.v("UserInfo", String.format("response:%s", JsonUtils.toJsonString(response.body())));
                if (callback != null) {
                    ResultInfo resultInfo = response.body();
                    if (resultInfo == null || !resultInfo.isSuccess()) {
                        callback.onFailure();
                    } else {
                        try {
                            // d holds the count as text: empty gives 0 and "12" gives 12. A
                            // non-numeric or out-of-int-range value such as "3000000000" throws
                            // NumberFormatException, which is passed to DebugUtils.Assert(false)
                            // and then reported as onFailure.
                            int count = TextUtils.isEmpty(resultInfo.d) ? 0
                                    : Integer.parseInt(resultInfo.d);
                            if (resultInfo == null || !resultInfo.isSuccess()) {
                                callback.onFailure();
                            } else {
                                callback.onSucceed(count);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            DebugUtils.Assert(false);
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {
                LogUtils.v("UserInfo", String.format("onResponse:%s", t.getMessage()));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
