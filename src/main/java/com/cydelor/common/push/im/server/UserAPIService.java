/*
 * Declares the chat endpoints for Retrofit, each returning a UserBaseModel<String> whose code and
 * data SendMessage reads. Callers pass a sign built from the same path as the endpoint.
 */
package com.cydelor.common.push.im.server;

import com.cydelor.login.server.UserBaseModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserAPIService {

    // 推送消息
    @FormUrlEncoded
    @POST("/chatApi/sendMsg")
    Call<UserBaseModel<String>> sendMessage(
            @Field("uid") String uid,
            @Field("toUid") String toUid,
            @Field("msg") String body,
            @Field("msgType") int type,
            @Field("sign") String signInfo
    );

    // 上传图片
    @Multipart
    @POST("/chatApi/uploadChatImg")
    Call<UserBaseModel<String>> uploadChatImg(
            @Part MultipartBody.Part part,
            @Query("uid") String uid,
            @Query("sign") String signInfo

    );

    //刷新Token
    @GET("/chatApi/refreshChatToken")
    Call<UserBaseModel<String>> refreshToken(
            @Query("uid") String uid,
            @Query("token") String fireBaseToken,
            @Query("sign") String signInfo
    );

}
