/*
 * Declares the two Retrofit GET calls that take absolute URLs; downloadFile streams its body
 * instead of buffering it.
 */
package com.cydelor.common.network.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BaseService {

    @GET
    Call<ResponseBody> getImage(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
