/*
 * Implements the Facebook provider for BaseLogin. init creates the CallbackManager and a shared
 * profile tracker. login ends any current Facebook session, registers result handlers on
 * LoginManager and opens the permission dialog, whose result comes back through onActivityResult.
 * On success, a GraphRequestBatch runs a me request for profile fields and, when a current Profile
 * exists, a likes request; both fill the same userInfoModel, which the batch callback passes to
 * LoginHelper.onLoginSuccess unless meRequestFailed is set. Cancel and errors go to
 * LoginHelper.onLoginCancel and onLoginFail.
 */
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookLogin extends BaseLogin {

    /**
     * Created in init. onActivityResult forwards to it, and it routes the dialog result to the
     * callback that login registers, so init must run before either of them.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced with a fresh instance on every successful dialog result, then filled by both Graph
     * request callbacks before it is handed to LoginHelper.
     */
    private UserInfoFromThirdPart userInfoModel = new UserInfoFromThirdPart(UserInfoFromThirdPart.USER_TYPE_FACEBOOK);
    /**
     * Static, so only one tracker is live across all instances; each init stops the previous
     * tracker before creating another.
     */
    private static ProfileTracker profileTracker;
    /**
     * Reset for each login result and read by the batch callback.
     */
    private boolean meRequestFailed;
    /**
     * Defaults to 200 by 200; setImageSize changes both values for every instance and
     * getBigPhotoUrl reads them, while the tracker log keeps a fixed 200 by 200.
     */
    private static int imageWidth = 200;
    private static int imageHeight = 200;

    /**
     * 设置图片的大小，使用此接口获取服务器图片时，要注意缩略的大小
     *
     * @param width  图片的宽度
     * @param height 图片的高度
     */
    public static void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        if (profileTracker != null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }
        // A tracker is created only when the Facebook application ID is found in the app's
        // metadata; otherwise the error is logged and profileTracker stays null.
        if (Utility.getMetadataApplicationId(this.activity) != null) {
            LogUtils.d("UfotoLogin","init facebook login");
            // The tracker is only logged from and is stopped when init runs again, on any instance;
            // oldProfile is dereferenced when newProfile is null.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(final Profile oldProfile, final Profile newProfile) {
                    Uri imageUri = (null == newProfile) ?
                            oldProfile.getProfilePictureUri(200, 200) :
                            newProfile.getProfilePictureUri(200, 200);
                    LogUtils.d("UfotoLogin","facebook current profile changed : " + imageUri.toString());
                }
            };
        } else {
            LogUtils.e("UfotoLogin","applicationID can't be null,Please check https://developers.facebook.com/docs/android/getting-started/" );
        }
    }

    @Override
    public void login() {
        // An existing token is only logged; logoutFacebook then always clears the session, so
        // every login shows the dialog and asks for the permissions below again.
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d("login","has login facebook");
        }
        logoutFacebook();
        List<String> permissionNeeds = new ArrayList<String>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        permissionNeeds.add("user_birthday");
        permissionNeeds.add("user_location");
        permissionNeeds.add("user_hometown");
        permissionNeeds.add("user_likes");

        // The result reaches this callback only through callbackManager, so the host activity must
        // forward its onActivityResult here.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtils.d("UfotoLogin","login facebook success");
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // A fresh model for each result keeps fields from an earlier login, such
                        // as likes, from carrying over; the token comes from the login result
                        // rather than from a Graph call.
                        userInfoModel = new UserInfoFromThirdPart(UserInfoFromThirdPart.USER_TYPE_FACEBOOK);
                        meRequestFailed = false;
                        userInfoModel.thirdPartToken = accessToken.getToken();
                        GraphRequestBatch batch = new GraphRequestBatch();

                        GraphRequest request = createMeGraphRequest(accessToken);
                        if (request != null) {
                            batch.add(request);
                        }

                        // Null when no current Profile exists; in that case only the me request
                        // runs and likes stays null.
                        request = createLikesGraphRequest(accessToken);
                        if (request != null) {
                            batch.add(request);
                        }

                        // Success is reported after all requests finish, unless the me request
                        // already reported a failure.
                        batch.addCallback(new GraphRequestBatch.Callback() {
                            @Override
                            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                                if (!meRequestFailed && LoginHelper.getInstance() != null) {
                                    LoginHelper.getInstance().onLoginSuccess(userInfoModel);
                                }
                            }
                        });
                        batch.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d("UfotoLogin","user cancel login facebook");
                        if (LoginHelper.getInstance() != null) {
                            LoginHelper.getInstance().onLoginCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtils.d("UfotoLogin","login facebook error : " + e.getMessage());
                        if (LoginHelper.getInstance() != null) {
                            LoginHelper.getInstance().onLoginFail(LoginCallback.ERROR_CODE_THIRD_PART_ERROR, e.getMessage());
                        }
                    }
                });
        // Opens the Facebook dialog with the requested read permissions; its result comes back
        // through the host activity's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
    }

    private GraphRequest createLikesGraphRequest(final AccessToken accessToken) {
        if (Profile.getCurrentProfile() != null) {
            // Requests the current profile's likes edge and stores the response's data value as
            // text, so likes holds the JSON array as a string; a response without a JSON body
            // leaves likes unset.
            return GraphRequest.newGraphPathRequest(accessToken, "/" + Profile.getCurrentProfile().getId() + "/likes",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getJSONObject() != null) {
                                userInfoModel.likes = response.getJSONObject().optString("data");
                            }
                        }
                    });
        }
        return null;
    }
    /**
     * Failures here report onLoginFail and stop the batch callback from also reporting
     * success.
     */
    private GraphRequest createMeGraphRequest(final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // With no JSON object, the failure is reported and the method returns, leaving the
                // model's fields at their defaults.
                if (object == null) {
                    meRequestFailed = true;
                    if (LoginHelper.getInstance() != null) {
                        LoginHelper.getInstance().onLoginFail(LoginCallback.ERROR_CODE_THIRD_PART_ERROR, "JSONObject is empty");
                    }
                    return;
                }
                LogUtils.d("UfotoLogin","request facebook user information success");
                LogUtils.d("UfotoLogin",JsonUtils.toJsonString(object.toString()));
                // optString yields an empty string for absent keys, so these fields become empty
                // rather than null.
                userInfoModel.userId = object.optString("id");
                userInfoModel.email = object.optString("email");
                userInfoModel.username = object.optString("name");
                userInfoModel.firstName = object.optString("first_name");
                userInfoModel.middleName = object.optString("last_name");
                userInfoModel.ageRange = object.optString("age_range");
                userInfoModel.birthday = formatBirthday(object.optString("birthday"));
                if (!StringUtils.isEmpty(object.optString("location"))) {
                    try {
                        userInfoModel.location = object.getJSONObject("location").optString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!StringUtils.isEmpty(object.optString("hometown"))) {
                    try {
                        userInfoModel.hometown = object.getJSONObject("hometown").optString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing gender maps to SEX_TYPE_UNKNOWN (0), male to 1, female to 2, and any
                // other value to SEX_TYPE_CUSTOM (3).
                String genderStr = object.optString("gender");
                if (StringUtils.isEmpty(genderStr)) {
                    userInfoModel.gender = UserInfoFromThirdPart.SEX_TYPE_UNKNOWN;
                } else if ("male".equals(genderStr)) {
                    userInfoModel.gender = UserInfoFromThirdPart.SEX_TYPE_MALE;
                } else if ("female".equals(genderStr)) {
                    userInfoModel.gender = UserInfoFromThirdPart.SEX_TYPE_FAMALE;
                } else {
                    userInfoModel.gender = UserInfoFromThirdPart.SEX_TYPE_CUSTOM;
                }
                userInfoModel.locale = object.optString("locale");
                try {
                    // A sized profile picture from getBigPhotoUrl wins when there is a current
                    // token and Profile; otherwise the picture.data.url field is used. If picture
                    // or data is absent, the resulting exception is swallowed and photoUrl keeps
                    // its empty default.
                    if (StringUtils.isEmpty(getBigPhotoUrl())) {
                        userInfoModel.photoUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                    } else {
                        Log.d("UfotoLogin","update photo");
                        userInfoModel.photoUrl = getBigPhotoUrl();
                    }
                } catch (Exception e) {
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,cover,name,first_name,last_name,gender,locale,picture,timezone,updated_time,verified,birthday,location,hometown");
        request.setParameters(parameters);
        LogUtils.d("UfotoLogin","request facebook user information");
        return request;
    }

    /**
     * Converts Facebook's MM/dd/yyyy birthday to yyyy-MM-dd through CalendarUtils; empty input
     * returns an empty string without parsing.
     */
    private String formatBirthday(String birthday) {
        if (StringUtils.isEmpty(birthday)) {
            return "";
        }
        Calendar calendar = CalendarUtils.getCalendarByPattern(birthday,"MM/dd/yyyy");
        return CalendarUtils.getCalendarStringByPattern(calendar,"yyyy-MM-dd");
    }

    /**
     * 获取当前用户的头像
     *
     * @return imageUrl 返回用户的头像图片的地址
     */
    private String getBigPhotoUrl() {
        // Empty unless both a current access token and a current Profile exist; the picture size
        // comes from imageWidth and imageHeight.
        String imageUrl = "";
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
            imageUrl = Profile.getCurrentProfile().getProfilePictureUri(imageWidth, imageHeight).toString();
        }
        return imageUrl;
    }

    @Override
    public boolean isConnected() {
        // True while the SDK holds a current access token, which logging out clears.
        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        }
        return false;
    }

    /**
     * logout Facebook
     */
    public static void logoutFacebook() {
        // Static so callers can end the Facebook session without an initialized instance; login
        // calls it before every dialog.
        LogUtils.d("UfotoLogin","logout facebook");
        LoginManager.getInstance().logOut();
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
        LogUtils.d("UfotoLogin","logout facebook");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires init to have created callbackManager; the SDK then invokes the callback
        // registered in login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
