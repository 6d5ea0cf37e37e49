/*
 * Lazily builds one Retrofit client for the production host with Gson conversion and returns its
 * RetrofitService proxy. The only call posts a multipart list, such as one from
 * HttpParameterBuilder, to "feedback".
 */
package com.cydelor.service.retrofit;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class RetrofitServiceInstance {
	private final static String HOST = "http://app.vendor.example/";
	private static RetrofitService retrofitService;

	public static RetrofitService getInstance() {
		// The null check runs under the class lock, so concurrent first calls create a single
		// service; the inner lock is on the same monitor and re-enters without blocking.
		synchronized (RetrofitServiceInstance.class) {
			if (retrofitService == null) {
				synchronized (RetrofitServiceInstance.class) {
					Retrofit retrofit = new Retrofit.Builder()
							.baseUrl(HOST)
							.addConverterFactory(GsonConverterFactory.create())
							.build();

					retrofitService = retrofit.create(RetrofitService.class);
				}
			}
		}

		return retrofitService;
	}

	public interface RetrofitService {
		@Multipart
		@POST("feedback")
		Call<ResultBean> feedback(@Part List<MultipartBody.Part> parts);
	}
}
