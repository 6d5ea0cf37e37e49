package com.cydelor.challenge.server;

import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.server.response.UserInfoResponse;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @Describe:
 */
public interface UserInfoApiService {



    /*-------------userinfo begin-------------*/

    /**
     * 编辑用户信息
     *
     * @param partList
     * 编辑的资料，请求为表单请求方式
     * UserInfo    { userName(String 用户名),  gender(String 用户性别), birthTime(Long 用户出生时间), description(String 用户简介这句话)}
     *
     * @return
     **/
    @Multipart
    @POST("/snsUserApi/edit")
    Call<UserInfoResponse> editUserInfo(@Part List<MultipartBody.Part> partList);

    /*-------------userinfo end-------------*/



    /*-------------headerImage begin-------------*/

    /**
     * 上传/编辑头像
     *
     * @param partList
     * 编辑的资料，请求为表单请求方式
     * { UserInfo uInfo, ArrayList Bitmap headImgBitmapList }, 头图更新后除了以前还可以保持不变，或者更新为0-1张，为0张能够接受
     */
    @Multipart
    @POST("/snsUserApi/editHeadImage")
    Call<ResultImageList> editHeadImage(@Part List<MultipartBody.Part> partList);

    /*-------------headerImage end-------------*/



    /*-------------gallery begin-------------*/

    /**
     * 按列表返回聊天挑战的挑战图片   返回ImageListResult    ArrayList Challenge anwsImgUrlList & ArrayList Challenge questionImgUrlList /content/operation/cp_challenge
     *
     * @param targetUserId 目标用户uid
     * @param uid          用户自己的uid
     * @param sgin         计算signature用的,MD5(STRING+uid)的结果；STRING为目标用户uid+用户自己uid之和/2没有余数的部分然后字符串拼起来
     * @return
     **/
    @GET("snsUserApi/listChallengeThumb/{targetUserId}")
    Call<ResultImageList> getGalleryImgList(@Path("targetUserId") String targetUserId,
                                            @Query("uid") String uid,
                                            @Query("sign") String sgin);

    /*-------------gallery end-------------*/




    /*-------------headerImageList begin-------------*/

    /**
     * 根据用户的uid列出头像图片   返回格式为 ArrayList String
     *
     * @param targetUserId 目标用户uid
     * @param uid          用户自己的uid
     * @param sgin         计算signature用的,MD5(STRING+uid)的结果；STRING为目标用户uid+用户自己uid之和/2没有余数的部分然后字符串拼起来
     * @return
     **/
    @GET("snsUserApi/listHeadImg/{targetUserId}")
    Call<ResultImageList> getHeadImgList(@Path("targetUserId") String targetUserId,
                                         @Query("uid") String uid,
                                         @Query("sign") String sgin);

    /*-------------headerImageList end-------------*/


    /*-------------userBeLikeNum begin-------------*/

    /**
     * 列出用户被喜欢的个数  返回格式为 int* 喜欢数量（long）  返回清单
     *
     * @param uid  用户自己的uid
     * @param sgin
     * @return
     **/
    @GET("snsUserApi/beLikedNum")
    Call<ResultInfo> getUserInfoLikeNum(@Query("uid") String uid, @Query("sign") String sgin);
    /*-------------userBeLikeNum end-------------*/

}
