/*
 * Drives third-party sign-in through Facebook or Google, registers the outcome with a login server
 * over Retrofit, and keeps the returned user record as JSON in a private SharedPreferences file
 * named sp_name_user. Constructing a LoginHelper sets up both providers on the activity and
 * publishes the instance in a static field; the host activity must forward results to
 * OnActivityResult, and the public success, failure and cancel handlers are the entry points for
 * provider outcomes, with onLoginSuccess chaining into loginServer. The static listener, provider
 * type and beta flag are shared by every instance and static method. Static helpers read, clear or
 * rewrite the stored record, fetch profiles with signed requests, and can read the same record
 * from one of two fixed sibling packages.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.GetUserInfoCallback;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginServiceAPI;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.FaceBookLogin;
import com.cydelor.login.thirdLogin.GoogleLogin;
import com.cydelor.login.thirdLogin.LoginCallback;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Not a strict singleton: each constructor call replaces the static instance, so the most recently
 * built helper, and its activity, is what getInstance returns.
 */
public class LoginHelper {
    /**
     * Preferences key for the server-issued user record; the third-party profile lives under a
     * separate key in the same file.
     */
    private static final String SP_KEY_USER_INFO = "sp_key_user_info";
    public Activity mActivity;
    private FaceBookLogin faceBookLogin;
    private GoogleLogin googleLogin;
    /**
     * Static, so a listener set through any instance is seen by all of them, and it survives the
     * activity that registered it.
     */
    public static LoginCallback loginCallback;
    /**
     * Written by the constructor and read by getInstance; it keeps the last activity reachable
     * until another helper is built.
     */
    public static LoginHelper loginHelper;
    /**
     * Starts at -1 until a login call copies the caller's flag in; loginServer sends whatever
     * value is current, so the flag must be set before the server request goes out.
     */
    private int appFlag = -1;
    /**
     * Chooses which base URL getRetrofit builds; it is read on each request, so changing it
     * affects later calls only.
     */
    private static boolean isBeta = false;
    private static String host = "";

    /**
     * Should be called before any login or profile request, because every request builds its
     * Retrofit object from this flag at call time.
     */
    public static void setUseBetaHost(boolean useBeta) {
        isBeta = useBeta;
    }

    /**
     * Both provider objects are created and initialised here, so the login methods below find them
     * non-null on any instance made through this constructor.
     */
    public LoginHelper(Activity activity) {
        mActivity = activity;
        faceBookLogin = new FaceBookLogin();
        faceBookLogin.init(activity);
        googleLogin = new GoogleLogin();
        googleLogin.init(activity);
        loginHelper = this;
        // Asks only for coarse location; loginServer and getOtherUserInfoFromServer send
        // coordinates only when a location is available, otherwise longitude and latitude stay
        // null.
        requestLocation();
    }

    /**
     * Returns null, after logging an error, until some LoginHelper has been constructed, so
     * callers must check the result.
     */
    public static LoginHelper getInstance() {
        if (loginHelper == null) {
            LogUtils.e("login", "init login first");
            return null;
        } else {
            return loginHelper;
        }
    }

    /**
     * Request code 1 is passed along with the permission; the result handling for that code is not
     * in this class.
     */
    private void requestLocation() {
        PackageUtils.requestPermission(mActivity, "android.permission.ACCESS_COARSE_LOCATION", 1);
    }

    /*
    * ture : 已经登录，登录信息有效
    * false：没有登录，或者登录信息无效
    */
    public static boolean isLogin() {
        return false;
    }

    /**
     * 验证登录信息是否有效
     */
    public static boolean isLoginStatusVaild() {
        return false;
    }

    /**
     * Records the app flag and provider type before starting the provider flow, because
     * loginServer and logout read those shared fields later.
     */
    protected void loginFaceBook(LoginAppFlag loginAppFlag) {
        if (faceBookLogin == null) {
            onLoginFail(LoginCallback.ERROR_CODE_INNER_ERROR, "init fail");
        } else {
            appFlag = loginAppFlag.appFlag;
            // type is static, so the latest login attempt decides which provider logout signs out
            // of.
            type = UserInfoFromThirdPart.USER_TYPE_FACEBOOK;
            faceBookLogin.login();
        }
    }

    protected void loginGoogle(LoginAppFlag loginAppFlag) {
        if (googleLogin == null) {
            onLoginFail(LoginCallback.ERROR_CODE_INNER_ERROR, "init fail");
        } else {
            appFlag = loginAppFlag.appFlag;
            type = UserInfoFromThirdPart.USER_TYPE_GOOGLE;
            googleLogin.login();
        }
    }

    /**
     * Set by loginFaceBook and loginGoogle; logout treats any value other than the Facebook type
     * as Google, including the default 0.
     */
    public static int type;// 1, faceBook; 2 google
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 64206;
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 64207;

    /**
     * Routes by request code only: a result with any other code is ignored, and resultCode and
     * data are passed through unchanged to the matching provider.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FACEBOOK_LOGIN) {  //Facebook返回到应用
            if (faceBookLogin != null) {
                faceBookLogin.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) { //Google返回到应用
            if (googleLogin != null) {
                googleLogin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 保存第三方用户数据
     * @param userInfoFromThirdPart 第三方用户数据
     */
    private void saveUserInfoFromThirdPart(UserInfoFromThirdPart userInfoFromThirdPart) {
        //存储用户信息
        String sp_name_user = "sp_name_user";
        // Uses the same file as the server record but a different key, so saving the provider
        // profile never overwrites the server record.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String sp_key_user_info_from_third = "sp_key_user_info_from_third";
        // apply writes asynchronously, so a read right after this call in another process may not
        // see the new value yet.
        editor.putString(sp_key_user_info_from_third, JsonUtils.toJsonString(userInfoFromThirdPart));
        editor.apply();
    }

    /**
     * Returns null when the key is missing or empty; otherwise the stored JSON is parsed into a
     * provider profile.
     */
    private static UserInfoFromThirdPart getUserInfoModel(Context context) {
        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        String sp_key_user_info_from_third = "sp_key_user_info_from_third";
        String s = sharedPreferences.getString(sp_key_user_info_from_third, "");
        if (StringUtils.isEmpty(s)) {
            LogUtils.d("UfotoLogin", "user info in SharedPreferences is null");
            return null;
        } else {
            return JsonUtils.parseObject(s, UserInfoFromThirdPart.class);
        }
    }

    /**
     * Single reader of the server record inside this app; an empty string, which removeUserInfo
     * writes on logout, counts as not logged in and gives null.
     */
    protected static UserInfo getLocalUserInfo(Context context) {
        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        String s = sharedPreferences.getString(SP_KEY_USER_INFO, "");
        if (StringUtils.isEmpty(s)) {
            LogUtils.d("UfotoLogin", "user info in SharedPreferences is null");
            return null;
        } else {
            return JsonUtils.parseObject(s, UserInfo.class);
        }
    }

    /**
     * Same result as getLocalUserInfo; it exists as a second entry point and adds no logic.
     */
    protected static UserInfo getStoredUserInfo(Context context) {
        return getLocalUserInfo(context);
    }

    /**
     * Looks in this app's record first; only when it is empty does it fall back to the same file
     * and key in one fixed sibling package.
     */
    public static UserInfo getUserInfoFromAssertOrOther(Context context) {
        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        String s = sharedPreferences.getString(SP_KEY_USER_INFO, "");
        if (StringUtils.isEmpty(s)) {
            LogUtils.d("UfotoLogin", "user info in this app  is null");

            try {
                String SWEET_SELFIE_APP_NAME = "com.cam001.selfie";
                // CONTEXT_IGNORE_SECURITY lets this app open the other package's context; if that
                // package is not installed, NameNotFoundException is caught and the method falls
                // through to null.
                Context selfieContext = context.createPackageContext(SWEET_SELFIE_APP_NAME, Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences selfiePreferences = selfieContext.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
                String string = selfiePreferences.getString(SP_KEY_USER_INFO, "");
                if (!StringUtils.isEmpty(string)) {
                    return JsonUtils.parseObject(string, UserInfo.class);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d("UfotoLogin", "com.melmemex.simple not install");
            }


            // Reached both when the sibling package is missing and when its record is empty.
            return null;
        } else {
            return JsonUtils.parseObject(s, UserInfo.class);
        }
    }

    private static final String SWEET_SELFIE_APP_NAME = "com.cam001.selfie";
    private static final String SWEET_CHAT_APP_NAME = "com.simple.chat";
    private static final String SP_KEY_USER = "sp_key_user_info_from_third";
    private static final String SP_NAME_USER = "sp_name_user";

    /**
     * Picks the lookup target from the running package: each of the two fixed packages reads the
     * other's record, and any other package always gets null without trying either.
     */
    public static UserInfo getUserInfoFromOther(Context context) {

        try {

            // Both branches read SP_KEY_USER_INFO from SP_NAME_USER in the other package, so the
            // same JSON layout must be shared between the two apps.
            if (SWEET_SELFIE_APP_NAME.equals(context.getPackageName())) {
                Context simpleContext = context.createPackageContext(SWEET_CHAT_APP_NAME, Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sharedPreferences = simpleContext.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
                String string = sharedPreferences.getString(SP_KEY_USER_INFO, "");
                if (!StringUtils.isEmpty(string)) {
                    return JsonUtils.parseObject(string, UserInfo.class);
                }
            } else if (SWEET_CHAT_APP_NAME.equals(context.getPackageName())) {
                //get from other
                Context simpleContext = context.createPackageContext(SWEET_SELFIE_APP_NAME, Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sharedPreferences = simpleContext.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
                String string = sharedPreferences.getString(SP_KEY_USER_INFO, "");
                if (!StringUtils.isEmpty(string)) {
                    return JsonUtils.parseObject(string, UserInfo.class);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }


        // Also the result when the other package is absent, because the exception is swallowed
        // without logging.
        return null;
    }


    public static boolean isChatAppInstall(Context context) {
        return PackageUtils.isAppInstalled(context, "com.simple.chat");
    }


    /**
     * Provider sign-out happens first, then logoutServer clears the local record and notifies the
     * server; when type is not the Facebook type, the Google sign-out path is taken.
     */
    public static void logout(Activity activity) {
        if (type == UserInfoFromThirdPart.USER_TYPE_FACEBOOK) {
            FaceBookLogin.logoutFacebook();
        } else {
            GoogleLogin.logoutGoogle(activity);
        }
        logoutServer(activity);

    }

    /**
     * Replaces the shared static listener for every instance; passing null silences the
     * null-checked callbacks below.
     */
    public void setLoginListener(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * 登录第三方成功回调
     */
    public void onLoginSuccess(UserInfoFromThirdPart userInfoFromThirdPart) {
        // Logs the whole provider profile as JSON before anything else happens.
        LogUtils.d("UfotoLogin", "login thirdPart success : " + JsonUtils.toJsonString(userInfoFromThirdPart));
        // The profile is stored before the server call, so it is kept even if the server login
        // later fails.
        saveUserInfoFromThirdPart(userInfoFromThirdPart);
        UserInfo userInfo;

        // The listener first gets a partial UserInfo built only from provider data (name,
        // location, gender, photo), before any server uid or token exists.
        if (loginCallback != null) {
            userInfo = new UserInfo();
            userInfo.userName = userInfoFromThirdPart.username;
            userInfo.location = userInfoFromThirdPart.location;
            userInfo.gender = userInfoFromThirdPart.gender;
            userInfo.addHeadImage(userInfoFromThirdPart.photoUrl);
            loginCallback.loginThirdPartSuccess(userInfo);
        }
        // Runs whether or not a listener is set, so the server login and record saving always
        // follow a provider success.
        loginServer(userInfoFromThirdPart);
    }


    /**
     * 登录第三方失败
     */
    public void onLoginFail(int errorCode, String msg) {
        // Unlike the other handlers, this one does not check loginCallback for null, so a listener
        // must be set before init failures can be reported.
        loginCallback.loginFail(errorCode, msg);
    }


    /**
     * Gathers provider fields, optional location and the Firebase token, then posts them
     * asynchronously; the result arrives in the enqueued callback, not as a return value.
     */
    private void loginServer(final UserInfoFromThirdPart userInfo) {
        String userId = userInfo.userId;
        String username = userInfo.username;
        // Plain string concatenation, so a null part prints as the word null: first "Ann", middle
        // null, last "Lee" gives "Ann null Lee".
        String fullName = userInfo.firstName + " " + userInfo.middleName + " " + userInfo.lastName;
        String fullLocation = userInfo.location;
        String email = userInfo.email;
        String phone = userInfo.phone;
        int gender = userInfo.gender;
        String photoUrl = userInfo.photoUrl;
        String longitude = null, latitude = null;
        // Passing null as the second argument; if no location is available, both coordinates are
        // sent as null.
        Location location = LocationUtils.getBestLocation(mActivity, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());


        }


        String birthday = userInfo.birthday;
        // Empty birthday and empty push token are turned into null so the request sends no value
        // instead of an empty string.
        if (StringUtils.isEmpty(birthday)) {
            birthday = null;
        }
        String hometown = userInfo.hometown;
        String jsonArray = userInfo.likes;
        // getToken can return null before Firebase has issued a token; that case is logged and
        // sent as null.
        String registrationId = FirebaseInstanceId.getInstance().getToken();
        if (StringUtils.isEmpty(registrationId)) {
            LogUtils.e("UfotoLogin", "token is empty");
            registrationId = null;
        }

        // A fresh Retrofit object is built per call, so the base URL follows isBeta at the moment
        // of the request.
        LoginServiceAPI loginServiceAPI = getRetrofit().create(LoginServiceAPI.class);
        // Argument order must match LoginServiceAPI.login exactly; the constant 2 and appFlag are
        // passed as they are.
        Call<UserBaseModel<LoginResultModel>> networkCall = loginServiceAPI.login(userInfo.type, userId, username, fullName, email, phone, gender,
                photoUrl, longitude, latitude, birthday, fullLocation, 2, hometown, jsonArray, registrationId, appFlag);
        networkCall.enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                LogUtils.logNetData(response);
                // A missing body is reported to the listener as a server error, not a network
                // error.
                if (response == null || response.body() == null) {
                    if (loginCallback != null) {
                        loginCallback.loginFail(LoginCallback.ERROR_CODE_UFOTOSERVER, "response is empty");
                    }
                } else {
                    // the result carries the session token, so only the code is logged
                    LogUtils.d("UfotoLogin", "login server result : " + response.body().code);
                    // Only code 200 counts as success; any other code forwards the server message,
                    // which may be null, to the listener.
                    if (response.body().code == 200) {
                        // The record is saved before the listener is told, so a listener reading
                        // getLocalUserInfo in loginSuccess already sees it.
                        UserInfo userInfoFromServer = saveUserInfo(mActivity, userInfo, response.body().data);
                        if (loginCallback != null) {
                            loginCallback.loginSuccess(userInfoFromServer);
                            LogUtils.d("UfotoLogin", "call login callback : " + userInfoFromServer.uid);
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.loginFail(LoginCallback.ERROR_CODE_UFOTOSERVER, response.body().message);
                        }
                        LogUtils.d("UfotoLogin", "call login callback : " + JsonUtils.toJsonString(response.body()));
                    }

                }
            }

            // Transport failures such as timeouts land here and are reported with the throwable's
            // message as ERROR_CODE_NETWORK_ERROR.
            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                if (loginCallback != null) {
                    loginCallback.loginFail(LoginCallback.ERROR_CODE_NETWORK_ERROR, t.getMessage());
                }
            }
        });
        LogUtils.d("UfotoLogin", "login server start");
    }


    /**
     * Merges the server result into the stored record: with no stored record, or a different uid,
     * the new record replaces it; with the same uid the stored record is kept and only its token
     * is refreshed. Example: stored uid "42", server uid "42" gives the old record with the new
     * token.
     */
    private UserInfo saveUserInfo(Context context, UserInfoFromThirdPart userInfoFromThirdPart, LoginResultModel loginResultModel) {
        UserInfo userInfo = new UserInfo();
        userInfo.location = userInfoFromThirdPart.location;
        userInfo.userName = loginResultModel.userName;
        userInfo.gender = loginResultModel.gender;
        userInfo.uid = loginResultModel.uid;
        userInfo.token = loginResultModel.token;
        userInfo.birthTime = loginResultModel.birthTime;
        userInfo.addHeadImage(loginResultModel.headImg);
        // A new record always starts with exactly one head image, the one added from the server
        // result above.
        userInfo.headImgNum = 1;

        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String s = sharedPreferences.getString(SP_KEY_USER_INFO, "");
        if (StringUtils.isEmpty(s)) {
            editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(userInfo));
            editor.apply();
            return userInfo;
        } else {
            UserInfo userInfoLocal = JsonUtils.parseObject(s, UserInfo.class);
            // Keeping the stored record keeps local edits, such as more head images, and drops the
            // server's name, gender and birth time from this login.
            if (userInfoLocal != null && userInfoLocal.uid.equals(userInfo.uid)) {
                userInfoLocal.token = loginResultModel.token;
                editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(userInfoLocal));
                editor.apply();
                return userInfoLocal;
            } else {
                editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(userInfo));
                editor.apply();
                return userInfo;
            }
        }
    }

    /**
     * Overwrites the stored record whole with no merge; removeToken relies on this to persist a
     * cleared token.
     */
    private static void saveUserInfo(Context context, UserInfo userInfo) {
        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(SP_KEY_USER_INFO, JsonUtils.toJsonString(userInfo));
        editor.apply();
    }

    /**
     * Does nothing when no record is stored; otherwise the record is cleared before the request,
     * so the app counts as logged out even if the server call fails.
     */
    private static void logoutServer(Activity context) {
        UserInfo userInfo = getLocalUserInfo(context);
        if (userInfo == null) {
            return;
        } else {
            //先删除本地数据
            removeUserInfo(context);
            // The token is read from the copy loaded above, since the stored one has just been
            // erased.
            String sign = RetrofitManager.sign("/userApi/logout", userInfo.token);
            LoginServiceAPI loginServiceAPI = getRetrofit().create(LoginServiceAPI.class);
            // The outcome is only logged; no listener hears about logout success or failure.
            Call<UserBaseModel> logoutRes = loginServiceAPI.logout(userInfo.uid, sign);
            logoutRes.enqueue(new Callback<UserBaseModel>() {
                @Override
                public void onResponse(Call<UserBaseModel> call, Response<UserBaseModel> response) {
                    LogUtils.logNetData(response);
                    if (response == null || response.body() == null) {
                        LogUtils.d("UfotoLogin", "logout error");
                    } else {
                        if (response.body().code == 200) {
                            LogUtils.d("UfotoLogin", "logout server success");
                        } else {
                            if (StringUtils.isEmpty(response.body().message)) {
                                LogUtils.d("UfotoLogin", "logout server fail : message is null");
                            }
                            LogUtils.d("UfotoLogin", "logout server fail : " + response.body().message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel> call, Throwable t) {
                    LogUtils.d("UfotoLogin", "logout server fail : " + t.getMessage());
                }
            });
            LogUtils.d("UfotoLogin", "logout server start");
        }
    }

    /**
     * Writes an empty string instead of removing the key; getLocalUserInfo treats empty as absent,
     * so both give null.
     */
    public static void removeUserInfo(Context context) {
        String sp_name_user = "sp_name_user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name_user, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(SP_KEY_USER_INFO, "");
        editor.apply();
    }

    /**
     * Needs a stored record for the uid and token; with none it returns at once and the callback
     * is never called. The request is signed over its path and the stored token.
     */
    protected static void getUserInfoFromServer(Activity context, final GetUserInfoCallback callback) {
        UserInfo userInfo = getLocalUserInfo(context);
        if (userInfo == null) {
            return;
        } else {
            String sign = RetrofitManager.sign("/snsUserApi/index", userInfo.token);
            LoginServiceAPI loginServiceAPI = getRetrofit().create(LoginServiceAPI.class);
            Call<UserBaseModel<UserInfo>> logoutRes = loginServiceAPI.getUserInfo(userInfo.uid, sign);
            logoutRes.enqueue(new Callback<UserBaseModel<UserInfo>>() {
                @Override
                public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                    LogUtils.logNetData(response);
                    // Code 301 and the default branch both pass the server message and code to
                    // onFail; the default branch swaps an empty message for "unKnown".
                    final int INVALIDE_USER_ID = 301;
                    // A null callback only triggers a debug assertion; nothing else happens.
                    if (callback == null) {
                        DebugUtils.Assert(false);
                    } else {
                        // Missing bodies are reported with code -1, the same code used for
                        // transport failures in onFailure.
                        if (response.body() == null) {
                            callback.onFail("response is empty!", -1);
                        } else {
                            LogUtils.d("UfotoLogin", "get user info from server success : " + JsonUtils.toJsonString(response.body()));
                            switch (response.body().code) {
                                case 200:
                                    callback.onSuccess(response.body().data);
                                    break;
                                case INVALIDE_USER_ID:
                                    callback.onFail(response.body().message, response.body().code);
                                    break;
                                default:
                                    if (StringUtils.isEmpty(response.body().message)) {
                                        LogUtils.d("UfotoLogin", "logout server fail : message is null");
                                        callback.onFail("unKnown", response.body().code);
                                    } else {
                                        callback.onFail(response.body().message, response.body().code);
                                        LogUtils.d("UfotoLogin", "logout server fail : " + response.body().message);
                                    }

                                    break;
                            }

                        }
                    }

                }

                @Override
                public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                    LogUtils.d("UfotoLogin", "logout server fail : " + t.getMessage());
                    if (callback != null) {
                        callback.onFail(t.getMessage(), -1);
                    } else {
                        DebugUtils.Assert(false);
                    }
                }
            });
            LogUtils.d("UfotoLogin", "get userInfo server start");
        }
    }

    /**
     * Needs no stored record: the caller supplies the other user's uid and the token, and the
     * country parameter is not sent. Location is attached when available.
     */
    protected static void getOtherUserInfoFromServer(Context context, String otherUid, String token, String country, final GetUserInfoCallback callback) {
        // The uid and token go straight into the path, so a uid "u1" and token "t" give
        // "/snsUserApi/user/u1?token=t".
        String path = String.format("/snsUserApi/user/%s?token=%s", otherUid, token);
        // Unlike the other signed calls, the sign is derived from the full path string alone,
        // token included, via getMD5 instead of sign.
        String sign = RetrofitManager.getMD5(path);

        String longitude = null, latitude = null;
        Location location = LocationUtils.getBestLocation(context, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }

        LoginServiceAPI loginServiceAPI = getRetrofit().create(LoginServiceAPI.class);
        Call<UserBaseModel<UserInfo>> logoutRes = loginServiceAPI.getOtherUserInfo(otherUid, token, sign, longitude, latitude);
        // Response handling matches getUserInfoFromServer: 200 passes data, other codes pass the
        // message and code, and missing bodies and failures use -1.
        logoutRes.enqueue(new Callback<UserBaseModel<UserInfo>>() {
            @Override
            public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                LogUtils.logNetData(response);
                final int INVALIDE_USER_ID = 301;
                if (callback == null) {
                    DebugUtils.Assert(false);
                } else {
                    if (response.body() == null) {
                        callback.onFail("response is empty!", -1);
                    } else {
                        LogUtils.d("UfotoLogin", "get user info from server success : " + JsonUtils.toJsonString(response.body()));
                        switch (response.body().code) {
                            case 200:
                                callback.onSuccess(response.body().data);
                                break;
                            case INVALIDE_USER_ID:
                                callback.onFail(response.body().message, response.body().code);
                                break;
                            default:
                                if (StringUtils.isEmpty(response.body().message)) {
                                    LogUtils.d("UfotoLogin", "logout server fail : message is null");
                                    callback.onFail("unKnown", response.body().code);
                                } else {
                                    callback.onFail(response.body().message, response.body().code);
                                    LogUtils.d("UfotoLogin", "logout server fail : " + response.body().message);
                                }

                                break;
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                LogUtils.d("UfotoLogin", "logout server fail : " + t.getMessage());
                if (callback != null) {
                    callback.onFail(t.getMessage(), -1);
                } else {
                    DebugUtils.Assert(false);
                }
            }
        });
        LogUtils.d("UfotoLogin", "get other server start");
    }


    /**
     * Picks the beta or release base URL on every call; no Retrofit object is cached here.
     */
    private static Retrofit getRetrofit() {
        return isBeta ? getBetaRetrofit() : RetrofitManager.newInstance("https://login-api.example/");
    }

    private static Retrofit getBetaRetrofit() {
        return RetrofitManager.newInstance("http://203.0.113.10:9090/");

    }

    /**
     * 第三方登录取消
     */
    public void onLoginCancel() {
        // Only the listener is notified; the stored records are left untouched.
        if (loginCallback != null) {
            loginCallback.cancel();
        }
        LogUtils.d("UfotoLogin", "login cancel !!");
    }

    /**
     * 退出登录成功
     */
    public void onLogoutSuccess() {
        // Only logs; logout outcomes are not passed to the listener.
        Log.d("UfotoLogin", "logout third part success ");
    }

    /**
     * Parses with the fixed pattern MM/dd/yyyy and returns epoch milliseconds, interpreted in the
     * default time zone because SimpleDateFormat uses it.
     */
    public static long stringToLong(String strTime) throws ParseException {
        String dataFormat = "MM/dd/yyyy";
        Date date = stringToDate(strTime, dataFormat);
        return date == null ? 0L : date.getTime();
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe; text that cannot be
     * parsed from its start throws ParseException to the caller.
     */
    public static Date stringToDate(String strTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }

    /**
     * Keeps the user record but blanks its token; does nothing when no record is stored.
     */
    public static void removeToken(Context context) {
        UserInfo userInfo = getStoredUserInfo(context);
        if (userInfo == null) {
            return;
        }
        // An empty token is written instead of removing the record, so getLocalUserInfo still
        // returns the user while signed calls lose their token.
        userInfo.token = "";
        saveUserInfo(context, userInfo);
    }
}
