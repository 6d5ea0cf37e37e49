/*
 * Talks to the points server and caches points data on the device. Network calls go through a
 * Retrofit service built in setUseBetaHost, which picks the normal or the beta base address. Each
 * request method then signs its parameters, builds a Call and enqueues it, so results arrive
 * asynchronously on the caller's Callback. Local storage uses one SharedPreferences file for three
 * things: per-user points info, a per-user count for each calendar day, and one point list shared
 * by all users.
 */
package com.melmemex.point;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.point.presenter.PointResourceInfo;
import com.melmemex.point.presenter.PointUserInfo;
import com.melmemex.point.resp.PointImplResponse;
import com.melmemex.util.EncryptUtil;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;

import java.security.DigestException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class PointManager {
    private static final String TAG = "PointManager";
    private static final String HOST = "http://api.example/";
    private static final String BETA = "http://203.0.113.10/";
    private static String mHost = HOST;

    private static final String INTEGRALAPI = "integralApi";
    private static final String LISTGOODS = "listGoods";
    private static final String TYPE = "type";

    private static PointManager mInstance = null;
    private Retrofit mRetrofitInstance = null;
    /**
     * Null until setUseBetaHost runs; every request method dereferences it, so that call must come
     * first.
     */
    private IPService mIService = null;

    private PointManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static PointManager getInstance() {
        if (mInstance == null) {
            mInstance = new PointManager();
        }
        return mInstance;
    }

    /**
     * Rebuilds the Retrofit client and service on every call, so switching host replaces both; the
     * OkHttp client allows 30 seconds to connect.
     */
    public void setUseBetaHost(boolean useBeta) {
        mRetrofitInstance = new Retrofit.Builder()
                .baseUrl(useBeta ? BETA : HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30 , TimeUnit.SECONDS).build())
                .build();
        mIService = mRetrofitInstance.create(IPService.class);
        mHost = useBeta ? BETA : HOST;
    }

    public void getPointList(Callback<PointImplResponse.PointWorkListResponse> listener) {
        // Sends no token or signature; the type query is always 1 here.
        Call<PointImplResponse.PointWorkListResponse> call = mIService.getPointWorkList(1);
        call.enqueue(listener);
    }

    public void getPersonalPointInfo(String uid, String  token, Callback<PointImplResponse.PersonalPointInfoResponse> listener){
        // The signature is the MD5 of the request path with the token as its query string. Only
        // uid and this sign are passed, so the token itself is not sent in this request.
        String url = String.format("/integralApi/integralAdstatus?token=%s", token);
        String sign = EncryptUtil.MD5(url);
        Log.e("devlog", "sign:" +sign);
        Call<PointImplResponse.PersonalPointInfoResponse> call = mIService.getPeraonalPointWork(uid, sign);
        call.enqueue(listener);
    }

    public void ConsumPointWork(String uid, String  token, int shopId, Callback<PointImplResponse.ConsumPointResponse> listener) {
        String url = String.format("/integralApi/consumeIntegral?token=%s", token);
        String sign = EncryptUtil.MD5(url);
        // Same signing scheme as getPersonalPointInfo but over the consumeIntegral path; type is
        // fixed at 1 and shopId selects the item.
        Call<PointImplResponse.ConsumPointResponse> call = mIService.ConsumPointWork(uid, sign, 1, shopId);
        call.enqueue(listener);
    }

    public void MakePointInvaild(String id, String uid, String token, Callback<PointImplResponse.ConsumPointResponse> listener) {
        String  signURL = "";
        // The signature covers orderId, token, type 1 and uid through EncryptUtil.SHA1. The token
        // goes only into the signature, and the sign travels as a header of the POST.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", id);
        map.put("token", token);
        map.put("type", 1);
        map.put("uid", uid);
        try {
            signURL = EncryptUtil.SHA1(map);
        } catch (DigestException e) {
            e.printStackTrace();
        }
        Call<PointImplResponse.ConsumPointResponse> call = mIService.makePointInvalid(signURL , 1, id, uid);
        call.enqueue(listener);
    }

    public PointUserInfo getPointUserInfo(Context context, UserInfo user) {
        PointUserInfo info = null;
        // Returns null when the user is null, has an empty uid, or has nothing stored; otherwise
        // it parses the JSON that savePointUserInfo wrote under a uid-specific key.
        if(user != null && !TextUtils.isEmpty(user.uid)) {
            SharedPreferences sp = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
            String json = sp.getString("sp_key_point_user_" + user.uid, "");
            if (StringUtils.isEmpty(json)) {
                LogUtils.d("UserLogin", "user info in SharedPreferences is null");
            } else {
                info = JsonUtils.parseObject(json, PointUserInfo.class);
            }
        }
        return info;
    }

    public void savePointUserInfo(Context context, PointUserInfo pointUserInfo, UserInfo info) {
        // Without a uid nothing is written, so a later getPointUserInfo returns null; apply writes
        // in the background.
        if(info != null && !TextUtils.isEmpty(info.uid)) {
            SharedPreferences sp = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sp_key_point_user_" + info.uid, JsonUtils.toJsonString(pointUserInfo));
            editor.apply();
        }
    }

    public int getMakePointTimes(Context context, UserInfo info)  {
        int makePointTimes = 0;
        if(info != null && !TextUtils.isEmpty(info.uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
            Date data = new Date();
            // The key embeds today's local date, so a new day has no entry yet and the count reads
            // as 0. For uid 7, the key is the prefix, the date, an underscore and 7.
            String nowData = new SimpleDateFormat("yyyy-MM-dd").format(data);
            Log.e("devlog", "data:" +nowData);
            makePointTimes = sharedPreferences.getInt("sp_key_point_user_" + nowData + "_" + info.uid, 0);
        }
        return makePointTimes;
    }

    public void setMakePointTimes(Context context, int times, UserInfo info)  {
        if(info != null && !TextUtils.isEmpty(info.uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
            Date data = new Date();
            // The date must be formatted exactly as in getMakePointTimes, or the write and the
            // read fall under different keys.
            String nowData = new SimpleDateFormat("yyyy-MM-dd").format(data);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("sp_key_point_user_" + nowData + "_" + info.uid, times);
            editor.apply();
        }
    }

    public void savePointList(Context context, List<PointResourceInfo> pointUserCardList) {
        SharedPreferences sp = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under one key with no uid, so every user on the device shares this list and each
        // save replaces it.
        editor.putString("sp_key_point_list", JsonUtils.listToJsonString(pointUserCardList));
        editor.apply();
    }

    public List<PointResourceInfo> getSavedPointList(Context context) {
        List<PointResourceInfo> infoList = null;
        SharedPreferences sp = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        String json = sp.getString("sp_key_point_list", "");
        // Returns null rather than an empty list when nothing has been saved.
        if( !TextUtils.isEmpty(json)) {
            infoList = JsonUtils.parseList(json, PointResourceInfo.class);
        }
        return infoList;
    }

    /**
     * Paths are relative to the base address chosen in setUseBetaHost.
     */
    interface IPService {
        @GET(INTEGRALAPI + "/" + LISTGOODS)
        Call<PointImplResponse.PointWorkListResponse> getPointWorkList(@Query(TYPE)int type);

        @GET(INTEGRALAPI + "/" + "integralAdstatus")
        Call<PointImplResponse.PersonalPointInfoResponse> getPeraonalPointWork(@Query("uid") String uid, @Query("sign")String sign);

        @GET(INTEGRALAPI + "/" + "consumeIntegral")
        Call<PointImplResponse.ConsumPointResponse> ConsumPointWork(@Query("uid") String uid, @Query("sign")String sign, @Query(TYPE)int type, @Query("shopId") int shopId);

        /**
         * The only POST, and the only call that puts its sign in a header rather than the query.
         */
        @POST(INTEGRALAPI + "/" + "makeIntegral")
        Call<PointImplResponse.ConsumPointResponse> makePointInvalid(@Header("sign") String sign,
                                                                     @Query("type") int type,
                                                                     @Query("orderId")String orderId,
                                                                     @Query("uid") String uid);
    }
}
