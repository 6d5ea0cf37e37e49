/*
 * Declares the HTTP endpoints of the social feature for Retrofit: like, super-like and cancel;
 * buying more of those actions; recommendations; friend and chat lists; pinning; reporting; and
 * the like statistics. Each method only builds a Call, and the caller runs it. Most replies are
 * wrapped in UserBaseModel, whose code NeedLoginCallback sorts into success, token expired or
 * error. Almost every call carries the user's uid and a sign computed by the caller. Int constants
 * declared next to a method give the values for its type argument.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.login.server.UserBaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Describe:网络请求接口
 */
public interface ChallengeAPIService {


    /**
     * 支付取消超赞、喜欢、反喜欢次数
     *
     * @param packageName
     * @param productId
     * @param token
     * 谷歌支付验证token,server用token去查询是否真的交易成功
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/snsActApi/buyCancel")
    Call<UserBaseModel<Boolean>> buyCancel(@Query("packageName") String packageName,
                                           @Query("productId") String productId,
                                           @Query("token") String token,
                                           @Query("uid") String uid,
                                           @Query("sign") String sgin);

    /**
     * 支付购买喜欢次数
     *
     * @param packageName
     * @param productId
     * @param token
     * 谷歌支付验证token,server用token去查询是否真的交易成功
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/snsActApi/buyLike")
    Call<UserBaseModel<Boolean>> buyLike(@Query("packageName") String packageName,
                                         @Query("productId") String productId,
                                         @Query("token") String token,
                                         @Query("uid") String uid,
                                         @Query("sign") String sgin);

    /**
     * 支付购买超赞次数
     *
     * @param packageName
     * @param productId
     * @param token
     * 谷歌支付验证token,server用token去查询是否真的交易成功
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/snsActApi/buySuperLike")
    Call<UserBaseModel<Boolean>> buySuperLike(@Query("packageName") String packageName,
                                              @Query("productId") String productId,
                                              @Query("token") String token,
                                              @Query("uid") String uid,
                                              @Query("sign") String sgin);

    /*
     * 1,取消喜欢
     * 2,取消不喜欢
     * 3,取消超赞
     */
    int CANCEL_TYPE_LIKE = 1;
    /**
     * cancel() takes CANCEL_TYPE_LIKE (1), CANCEL_TYPE_DISLIKE (2) or CANCEL_TYPE_SUPERLIKE (3) as
     * its type query parameter. The interface sends any int unchecked, so range checking falls to
     * the server.
     */
    int CANCEL_TYPE_DISLIKE = 2;
    /**
     * buyCancel() buys more uses of cancel() and answers with a Boolean, while cancel() itself
     * answers with a LikeResult.
     */
    int CANCEL_TYPE_SUPERLIKE = 3;


    /**
     * 取消喜欢，不喜欢，超级喜欢次数
     *
     * @param type
     * @return
     */
    @GET("/snsActApi/cancel")
    Call<UserBaseModel<LikeResult>> cancel(@Query("type") int type,
                                           @Query("fUid") String fUid,
                                           @Query("uid") String uid,
                                           @Query("sign") String sgin);
    /**
     * 1,置顶
     * 0,取消置顶
     */
    int TOPPER_TYPE_TOP = 1;
    /**
     * topper() sends 1 to pin the chat with fUid and 0 to unpin it. Unlike the other type
     * constants these start at 0, so an int left at its default means cancel.
     */
    int TOPPER_TYPE_CANCEL = 0;


    /**
     * @param type
     * @param fUid
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/chatApi/topper")
    Call<UserBaseModel<String>> topper(@Query("type") int type,
                                       @Query("fUid") String fUid,
                                       @Query("uid") String uid,
                                       @Query("sign") String sgin);

    /**
     * 获取聊天列表
     *
     * @param toUid
     * @param page
     * @param pageSize
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/chatApi/listChatMsg")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageList(@Query("toUid") String toUid,
                                                               @Query("page") int page,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("uid") String uid,
                                                               @Query("sign") String sgin);


    /**
     * Sent as the form field type of report(). report() is the only POST with form-encoded fields
     * here, so these values and the free-text details travel in the request body, not the URL.
     */
    int REPORT_TYPE_ILLEGAL = 0;
    int REPORT_TYPE_BAD = 1;
    int REPORT_TYPE_OTHER = 2;

    /**
     * 举报
     *
     * @param reportType 举报类型
     * @param reportUid  举报人uid
     * @param details    举报理由
     * @param uid        用户自己的uid
     * @param sgin
     * @return
     */
    @FormUrlEncoded
    @POST("/userApi/report")
    Call<UserBaseModel<String>> report(@Field("type") int reportType,
                                       @Field("reportUid") String reportUid,
                                       @Field("detail") String details,
                                       @Field("uid") String uid,
                                       @Field("sign") String sgin);

    /**
     * 发起聊天
     *
     * @param fUid
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/chatApi/inform")
    Call<UserBaseModel<String>> startChat(@Query("fUid") String fUid,
                                          @Query("uid") String uid,
                                          @Query("sign") String sgin);

    /**
     * 举报头像
     *
     * @param uid
     * @param url
     * @param sign
     * @return
     */
    @GET("/snsUserApi/sueHeadImg")
    Call<ResultInfo> sueHeadImg(@Query("uid") String uid,
                                @Query("url") String url,
                                @Query("sign") String sign);

    /**
     * 获取推荐配对
     *
     * @param uid
     * @param page
     * @param pageSize
     * @param longitude
     * @param latitude
     * @param sign
     * @return
     */
    @GET("/snsActApi/recommend")
    Call<UserBaseModel<List<MatchUser>>> getRecommend(@Query("uid") String uid,
                                                      @Query("page") int page,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("longitude") String longitude,
                                                      @Query("latitude") String latitude,
                                                      @Query("sign") String sign);

    /**
     * 朋友列表　的type
     * 0, get all friends
     * 1, only get isNew seted to true friend
     * 2, get new friends and chatted friends
     */
    int FRIEND_LIST_TYPE_ALL = 0;
    /**
     * FRIEND_LIST_TYPE_IS_NEW asks only for friends whose isNew flag is set.
     * FRIEND_LIST_TYPE_CHAT_LIST (2) widens that to new friends plus those already chatted with,
     * so a chat list can get both from one call.
     */
    int FRIEND_LIST_TYPE_IS_NEW = 1;
    int FRIEND_LIST_TYPE_CHAT_LIST = 2;


    /**
     * % fType { 0 返回所有朋友, 1 返回新朋友, 2 新朋友和聊天过的朋友}
     *
     * @param fType
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/chatApi/friendList")
    Call<UserBaseModel<List<MatchUser>>> getFriendList(@Query("fType") int fType, @Query("uid") String uid, @Query("sign") String sgin);

    /**
     * 解除配对
     *
     * @param fUid
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/chatApi/cancelMatch")
    Call<UserBaseModel<String>> cancelMatch(@Query("fUid") String fUid, @Query("uid") String uid, @Query("sign") String sgin);


    // 添加喜欢(消配对)
    int LIKE_TYPE_LIKE = 1;
    // 反赞
    int LIKE_TYPE_UNLIKE = 2;

    /**
     * 添加喜欢(消配对)
     *
     * @param type
     * @param fUid
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/snsActApi/like")
    Call<UserBaseModel<LikeResult>> like(@Query("type") int type, @Query("fUid") String fUid, @Query("uid") String uid, @Query("sign") String sgin);

    /**
     * 添加超级喜欢
     *
     * @param type
     * @param fUid
     * @param uid
     * @param sgin
     * @return
     */
    @GET("/snsActApi/superLike")
    Call<UserBaseModel<LikeResult>> superLike(@Query("type") int type, @Query("fUid") String fUid, @Query("uid") String uid, @Query("sign") String sgin);


    /**
     * These are values of UserBaseModel.code, and 1001 to 1004 are service-specific codes.
     * NeedLoginCallback treats none of them specially, so they reach onError with only the
     * message, and a caller that must tell them apart cannot do it through that hook.
     */
    int RESPONSE_CODE_OUT_OF_USE = 1001;
    int RESPONSE_CODE_HAS_LIKED = 1002;
    int RESPONSE_CODE_INCOMPLETE_INFO = 1003;
    int RESPONSE_CODE_ILLEGAL_PIC = 1004;
    /**
     * RESPONSE_CODE_SUCCESS and RESPONSE_CODE_TOKEN_INVALID repeat private constants in
     * NeedLoginCallback, which also treats code 0 as success. The two copies must be changed
     * together.
     */
    int RESPONSE_CODE_SUCCESS = 200;
    /**
     * NeedLoginCallback passes code 401 to onError like any other unrecognised code.
     */
    int RESPONSE_CODE_NOT_FRIENDS = 401;
    int RESPONSE_CODE_TOKEN_INVALID = 301;


    /**
     * initData fetches the like statistics as ChallengeInitResult. It needs only the uid and sign,
     * with no target user.
     */
    @GET("/snsActApi/likeStat")
    Call<UserBaseModel<ChallengeInitResult>> initData(@Query("uid") String uid, @Query("sign") String sgin);

}
