/*
 * Sends chat messages to the chat server asynchronously through Retrofit and reports each outcome
 * to the listener held by FireBaseMessagingData. Text goes straight to the send endpoint. An image
 * is first uploaded as a multipart part, then the server's returned data becomes the message body
 * and the same message object goes through sendMessage. The passed ChatMessageModel is mutated in
 * place: its type field tracks sending, success or failure. Listener callbacks fire only when
 * hasListener() is true; otherwise the type change is the only visible result.
 */
package com.cydelor.common.push.im.server;

import android.content.Context;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessage {


    public static void sendMessage(final Context context, final ChatMessageModel msg, String versionCode) {
        // Set before the call is queued, so the caller sees the sending state while the request is
        // in flight.
        msg.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
        UserAPIService service = MessageRetrofitManager.getInstance().create(UserAPIService.class);
        // The signature is built from this endpoint path plus versionCode.
        Call<UserBaseModel<String>> call = service.sendMessage(msg.fromUid, msg.toUid, msg.body, msg.msgType, RetrofitManager.sign("/chatApi/sendMsg", versionCode));
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                // Retrofit gives a null body for non-2xx HTTP responses, so these cases are
                // reported with a fixed code of 500.
                if (response == null || response.body() == null) {
                    msg.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, msg);
                    }
                    return;
                }
                // This 200 is the application code inside the response body, not the HTTP status.
                if (response.body().code == 200) {
                    msg.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onSendSuccess(msg);
                    }
                    // Local history is written only after the server accepts the message, and
                    // after the listener has been told.
                    MessageUtil.saveMessageHistory(context, msg.fromUid, msg.toUid, msg);
                } else {
                    msg.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        // Passes on the server's own code, unlike the null-body and
                        // network-failure paths, which use 500.
                        FireBaseMessagingData.onError(response.body().code, msg);
                    }
                }

            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                // Network or conversion failure; no response exists, so 500 is reported.
                msg.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, msg);
                }
            }
        });
    }

    /**
     * file is a filesystem path; its name becomes the filename of the "image" form part.
     */
    public static void sendImage(final Context context, final ChatMessageModel msg, final String versionCode, String file) {
        File bigPhotoFile = new File(file);
        RequestBody photoRequestBodyBigFile = RequestBody.create(MediaType.parse("multipart/form-data"), bigPhotoFile);
        MultipartBody.Part bigPart = MultipartBody.Part.createFormData("image", bigPhotoFile.getName(), photoRequestBodyBigFile);
        UserAPIService service = MessageRetrofitManager.getInstance().create(UserAPIService.class);
        Call<UserBaseModel<String>> call = service.uploadChatImg(bigPart, msg.fromUid, RetrofitManager.sign("/chatApi/uploadChatImg", versionCode));
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, msg);
                    }
                    return;
                }
                if (response.body().code == 200) {
                    // The server's data replaces the message body, so the sent chat message
                    // carries the upload result.
                    msg.body = response.body().data;
                    // Chains into the text send, which sets the sending state and makes the final
                    // success or error report.
                    sendMessage(context, msg, versionCode);
                } else {
                    if (FireBaseMessagingData.hasListener()) {
                        // Any non-200 upload code is reported as 500, and msg.type is not changed
                        // on this path.
                        FireBaseMessagingData.onError(500, msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("network", t.getMessage());
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, msg);
                }
            }
        });

    }
}
