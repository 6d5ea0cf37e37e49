/*
 * Declares the Retrofit endpoints for login, logout and user profiles. Each method returns a Call
 * whose body is the UserBaseModel envelope, typed with LoginResultModel for login and with
 * UserInfo for the two profile reads. A request is sent only when the caller executes or enqueues
 * the Call.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoginServiceAPI {

    int VERSION_CODE_CHALLEGE = 2;

    /**
     * FormUrlEncoded is required for the Field parameters, which are sent as form fields in the
     * POST body under the names shown; birthTime travels as a String, while type, gender, version
     * and appFlag go as integers.
     */
    @FormUrlEncoded
    @POST("/userApi/postData")
    Call<UserBaseModel<LoginResultModel>> login(@Field("type") int type,
                                                    @Field("uuid") String uuid,
                                                    @Field("userName") String userName,
                                                    @Field("realName") String realName,
                                                    @Field("email") String email,
                                                    @Field("phone") String phone,
                                                    @Field("gender") int gender,
                                                    @Field("headImg") String headImg,
                                                    @Field("longitude") String longitude,
                                                    @Field("latitude") String latitude,
                                                    @Field("birthTime") String birth,
                                                    @Field("location") String location,
                                                    @Field("version") int version,
                                                    @Field("hometown") String hometown,
                                                    @Field("likes") String likes,
                                                    @Field("token") String token,
                                                    @Field("appFlag") int appFlag
    );

    /**
     * Uses the raw UserBaseModel type, so only code and message are meaningful to callers and data
     * is not bound to a model class.
     */
    @GET("/userApi/logout")
    Call<UserBaseModel> logout(@Query("uid") String uid, @Query("sign") String sign);


    /**
     * 获取当前用户的个人信息
     * @param uid 用户ID
     */
    @GET("/snsUserApi/index")
    Call<UserBaseModel<UserInfo>> getUserInfo(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * 获取其他用户的个人信息
     * @param targetUid 目标用户ID
     * @param uid 用户ID
     */
    @GET("/snsUserApi/user/{targetUserId}")
    Call<UserBaseModel<UserInfo>> getOtherUserInfo(@Path("targetUserId") String targetUid, @Query("uid") String uid, @Query("sign") String sign, @Query("longitude") String lon, @Query("latitude") String lat);

}
