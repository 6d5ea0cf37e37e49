/*
 * Builds one multipart request from a FeedbackInfo and enqueues it on the shared Retrofit service.
 * The request holds text fields for the user's words, the device details and the app versions,
 * followed by one file part per attached picture. The call returns at once, and the response
 * arrives later on a callback that only logs it, so callers never learn whether the report was
 * sent.
 */
package com.evvemex.facecam.setting.feedback.server;

import android.content.Context;
import android.util.Log;

import com.evvemex.facecam.setting.feedback.FeedbackInfo;
import com.cydelor.service.retrofit.HttpParameterBuilder;
import com.cydelor.service.retrofit.ResultBean;
import com.cydelor.service.retrofit.RetrofitServiceInstance;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a feedback report (the user's email and description, the attached pictures and the
 * device's details) to the feedback endpoint as one multipart form. The result is only logged.
 */
public class FeedbackServer {
    private static final String TAG = "FeedbackServer";

    /**
     * Nothing is checked here; the info's values go to the builder exactly as they are.
     */
    public static void upload(Context context, FeedbackInfo info) {
        HttpParameterBuilder builder = HttpParameterBuilder.newBuilder()
                .addParameter("email", info.getEmail())
                .addParameter("description", info.getDescription())
                .addParameter("brand", info.mBrand)
                .addParameter("model", info.mModel)
                .addParameter("release", info.mRelease)
                .addParameter("memory", info.mMemory)
                .addParameter("phoneInfo", info.getPhoneInfo())
                .addParameter("language", info.mLang)
                .addParameter("country", info.mCountry)
                .addParameter("version", FeedbackInfo.getAppVersion(context))
                .addParameter("updateFrom", info.getUpdateFromVersion(context));
        List<String> images = info.getImagePathList();
        // A null list means no pictures are attached, but the text fields are still sent.
        if (images != null) {
            // one field each ("image1", "image2", ...), so that no picture replaces another
            for (int i = 0; i < images.size(); i++) {
                builder.addFile("image" + (i + 1), new File(images.get(i)));
            }
        }
        // Every parameter and file must be added before this line, because the parts list is taken
        // only once, here.
        List<MultipartBody.Part> parts = builder.bulider();
        // enqueue runs the request off the calling thread, so upload may be called from the UI.
        RetrofitServiceInstance.getInstance().feedback(parts).enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // Any HTTP code lands here, error codes such as 500 included; only a network or
                // conversion failure reaches onFailure.
                Log.i(TAG, "feedback sent: " + response.code());
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                Log.e(TAG, "feedback not sent", t);
            }
        });
    }
}
