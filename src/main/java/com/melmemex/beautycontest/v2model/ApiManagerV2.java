/*
 * Wraps the contest server's HTTP API behind one shared instance: a Retrofit service built from
 * IService turns each public method's arguments into a request, enqueues it, and hands the parsed
 * ImplResponse type to the caller's Callback. Requests on the owner-only endpoints (myPhotos,
 * uploadPhoto, delPhoto) carry a sign value, the MD5 of the endpoint path joined with the user's
 * token, and several requests add the device language. setUseBetaHost replaces the Retrofit
 * instance and the service together, so methods called afterwards talk to the chosen host. Nothing
 * is cached; each call issues a new request.
 */
package com.melmemex.beautycontest.v2model;

import android.graphics.Bitmap;

import com.cam001.util.BitmapUtil;
import com.melmemex.beautycontest.v2model.resp.ImplResponse;
import com.melmemex.util.HttpUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class ApiManagerV2 {

    /**
     * Integer codes sent to the server. The values repeat across groups, for example ADDLIKE and
     * REPORTSEXY are both 1, so getValue alone does not tell which constant was used.
     */
    public enum TYPE {
        ADDLIKE(1), ADDUNLIKE(2), REPORTSEXY(1), REPORTVIOLENCE(2),

        GENDERNONE(0), GENDERMAN(1), GENDERFEMAL(2);

        int value = 0;

        private TYPE(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String HOST = "https://api.contest.example/";
    private static final String BETA = "http://203.0.113.10:9090/";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares one service.
     */
    private static final ApiManagerV2 ourInstance = new ApiManagerV2();

    private Retrofit mRetrofitInstance = null;
    private IService mIService = null;

    public static ApiManagerV2 getInstance() {
        return ourInstance;
    }

    /**
     * Starts on the production HOST. Only the connect timeout is set, to 30 seconds; the other
     * OkHttp timeouts keep their defaults.
     */
    private ApiManagerV2() {
        mRetrofitInstance = new Retrofit.Builder()
                .baseUrl(HOST) // 设置服务器路径
                .addConverterFactory(GsonConverterFactory.create()) // 添加转化库，默认是Gson
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        mIService = mRetrofitInstance.create(IService.class);
    }

    /**
     * 可以设置是的正式库还是测试库
     **/
    public void setUseBetaHost(boolean isBeta) {
        // A built Retrofit keeps its base URL fixed, so the whole client is rebuilt. Requests
        // already enqueued stay on the old host, and only later calls use the new one.
        mRetrofitInstance = new Retrofit.Builder()
                .baseUrl(isBeta ? BETA : HOST) // 设置服务器路径
                .addConverterFactory(GsonConverterFactory.create()) // 添加转化库，默认是Gson
                .client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        mIService = mRetrofitInstance.create(IService.class);

    }

    /**
     * 获取当前活动的模板
     **/
    public void getCampaignInformation(Callback<ImplResponse.CampaignResponse> callback) {
        // Sent as the language query parameter, for example "en" under an English default locale.
        String language = Locale.getDefault().getLanguage();
        Call<ImplResponse.CampaignResponse> call = mIService.getCampaignInfo(language);

        // enqueue sends the request asynchronously; on Android, Retrofit delivers onResponse or
        // onFailure on the main thread.
        call.enqueue(callback);
    }

    /**
     * 获取对应活动的当前排行榜作品
     */
    public void getRankListWork(int acId, int start, int pageSize, Callback<ImplResponse.RankListResponse> callBack) {
        // start is sent under the query name page, not as an offset.
        Call<ImplResponse.RankListResponse> rankListResponseCall = mIService.getRankList(acId, start, pageSize);
        rankListResponseCall.enqueue(callBack);
    }

    /**
     * 获取用户已经发布的作品
     */
    public void
    getPersonalWorkList(int start, int pageSize, String uid, String token, Callback<ImplResponse.PersonalWorkResponse> callBack) {
        // The token itself is not sent, only uid and this hash. For token "abc" the hashed string
        // is "/photoApi/myPhotos?token=abc".
        String sign = HttpUtil.getMD5(String.format("/photoApi/myPhotos?token=%s", token));
        String lang = Locale.getDefault().getLanguage();
        Call<ImplResponse.PersonalWorkResponse> getPersonalWorkResponseCall = mIService.getPersonalWorkList(start, pageSize, uid, sign, lang);
        getPersonalWorkResponseCall.enqueue(callBack);
    }

    /**
     * 获取投票人的自拍作品列表
     */
    public void getPersonalWorkList(int start, int pageSize, String uid, Callback<ImplResponse.PersonalWorkResponse> callBack) {

        // Unlike the overload above, this calls otherPhotos with no sign, so no token is needed.
        String lang = Locale.getDefault().getLanguage();
        Call<ImplResponse.PersonalWorkResponse> getPersonalWorkResponseCall = mIService.getPersonalWorkList(start, pageSize, uid, lang);
        getPersonalWorkResponseCall.enqueue(callBack);
    }

    /**
     * 投票选出所赞作品
     */
    public void getVoteWorkList(int acId, int n, int page, Callback<ImplResponse.VoteWorkResponse> callBack) {
        // acId, n and page pass through unchanged as query parameters of the same names.
        Call<ImplResponse.VoteWorkResponse> voteWorkRespCall = mIService.getVoteWorkList(acId, n, page);
        voteWorkRespCall.enqueue(callBack);
    }

    /**
     * 上传作品
     */
    public void uploadWork(int acId, String uid, String token, String filePath, double latitude, double longitude, Callback<ImplResponse.StringResponse> callBack) {
        // 1024 and 1024 are the bounds handed to BitmapUtil. A null result ends the upload with
        // onFailure given a null Call and no request made, so the callback must accept a null
        // Call.
        Bitmap bmp = BitmapUtil.getScaledBitmap(filePath, 1024, 1024);
        if (bmp == null) {
            callBack.onFailure(null, new Throwable("error decodeBmp!"));
            return;
        }
        // Compressed as JPEG at quality 75. The bitmap is recycled right after, so it must not be
        // used once the bytes exist.
        byte[] bytes = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG, 75);
        BitmapUtil.recycleBitmap(bmp);
        // Hashes the upload path with the token, for example "/photoApi/uploadPhoto?token=abc";
        // only the hash and uid go to the server.
        String sign = HttpUtil.getMD5(String.format("/photoApi/uploadPhoto?token=%s", token));
        HttpParameterBuilder httpParameterBuilder = HttpParameterBuilder.newBuilder();

        // Parts are added in this order. The doubles are converted with String.valueOf, so a
        // latitude of 31.5 is sent as "31.5", and the image part, named image, carries the
        // compressed bytes rather than the original file.
        List<MultipartBody.Part> multipartBodyParts = httpParameterBuilder.reset().
                addParameter("acId", String.valueOf(acId))
                .addParameter("latitude", String.valueOf(latitude))
                .addParameter("longitude", String.valueOf(longitude))
                .addImage("image", filePath, bytes)
                .addParameter("uid", String.valueOf(uid))
                .addParameter("sign", sign).bulider();
        Call<ImplResponse.StringResponse> call = mIService.uploadWork(multipartBodyParts);
        call.enqueue(callBack);
    }

    /**
     * The argument order differs from the service call: opr is sent as the type query parameter,
     * and pid goes last.
     */
    public void addLike(int acId, int pid, int opr, Callback<ImplResponse.StringResponse> callBack) {
        Call<ImplResponse.StringResponse> call = mIService.addLike(acId, opr, pid);
        call.enqueue(callBack);
    }

    /* 删除自己已经发布的作品 */
    public void deleteWork(int pid, int acId, String uid, String token, Callback<ImplResponse.StringResponse> callback) {
        // The same signing scheme as the other owner requests, hashing "/photoApi/delPhoto?token="
        // plus the token.
        String sign = HttpUtil.getMD5(String.format("/photoApi/delPhoto?token=%s", token));
        Call<ImplResponse.StringResponse> call = mIService.deleteWork(pid, acId, uid, sign);
        call.enqueue(callback);
    }

    /* 举报违规作品 */
    public void reportInvalid(int reportType, int pid, String detail, Callback<ImplResponse.StringResponse> callback) {
        // A POST whose values all travel in the query string with no body; Retrofit URL-encodes
        // detail.
        Call<ImplResponse.StringResponse> call = mIService.reportInvalid(reportType, pid, detail);
        call.enqueue(callback);
    }

    /**
     * Asks for the count of works for this uid in activity acId; no sign is sent.
     */
    public void getUserPhotoCount(String uid, int acId, Callback<ImplResponse.IntegerResponse> callback) {
        Call<ImplResponse.IntegerResponse> call = mIService.getUserPhotoCount(uid, acId);
        call.enqueue(callback);
    }

    interface IService {
        /* 获取当前活动模板 */
        @GET("activityApi/activityInfo")
        Call<ImplResponse.CampaignResponse> getCampaignInfo(@Query("language") String language);

        /* 获取指定活动的模板 */
        @GET("activityApi/activityInfo")
        Call<ImplResponse.CampaignResponse> getCampaignInfo(@Query("language") String language, @Query("acId") int acId);

        /* 获取当前活动排行榜作品 */
        @GET("activityApi/activityPhotos")
        Call<ImplResponse.RankListResponse> getRankList(@Query("acId") int acId, @Query("page") int start, @Query("pageSize") int pageSize);

        /* 获取用户所有已经发表作品 */
        @GET("photoApi/myPhotos")
        Call<ImplResponse.PersonalWorkResponse> getPersonalWorkList(@Query("page") int start, @Query("pageSize") int pageSize, @Query("uid") String uid, @Query("sign") String sign, @Query("language") String lang);

        /* 获取用户所有已经发表作品(供投票使用) */
        @GET("photoApi/otherPhotos")
        Call<ImplResponse.PersonalWorkResponse> getPersonalWorkList(@Query("page") int start, @Query("pageSize") int pageSize, @Query("uid") String uid, @Query("language") String lang);

        /* 获取活动内需要投票选出的自拍列表 */
        @GET("activityApi/randPhotos")
        Call<ImplResponse.VoteWorkResponse> getVoteWorkList(@Query("acId") int acId, @Query("n") int n, @Query("page") int page);

        /* 上传作品 */
        @Multipart
        @POST("photoApi/uploadPhoto")
        Call<ImplResponse.StringResponse> uploadWork(@Part List<MultipartBody.Part> bodyPartList);

        /* 为作品点赞，取消点赞 */
        @GET("photoApi/clickLike")
        Call<ImplResponse.StringResponse> addLike(@Query("acId") int acId, @Query("type") int type, @Query("pid") int pid);

        /* 删除自己已经发布的作品 */
        @GET("photoApi/delPhoto")
        Call<ImplResponse.StringResponse> deleteWork(@Query("pid") int pid, @Query("acId") int acId, @Query("uid") String uid, @Query("sign") String sign);

        /* 举报违规作品 */
        @POST("photoReportApi/postData")
        Call<ImplResponse.StringResponse> reportInvalid(@Query("type") int reportType, @Query("pid") int pid, @Query("detail") String detail);

        /* 接口获取用户所有发表作品总数量； */
        @GET("photoApi/userPhotoCount")
        Call<ImplResponse.IntegerResponse> getUserPhotoCount(@Query("uid") String uid, @Query("acId") int acId);

    }
}
