/*
 * Fires tracking GET requests for ad events and only logs their outcome; nothing is returned to
 * callers or passed to any listener. Both fireUrl overloads build a request tagged AdViewActivity
 * at HIGH priority with the caller's User-Agent header, attach the same analytics logger and send
 * it asynchronously. The overloads differ only in an extra viewing-time query parameter. The class
 * holds no state besides its log tag, so one instance can serve any number of calls.
 */
package com.elvivia.tva.sdk;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.elvivia.tva.utils.ElviviaLog;

import okhttp3.Response;

/**
 * This class is a triggering module to track various events
 */

public class UrlTrackingService {

    public static final String TAG = UrlTrackingService.class.getSimpleName();

    /**
     * Sends a plain GET to url. A response is logged as its summary string and a failure as its
     * error fields; a null response or a null error is skipped without logging.
     */
    public void fireUrl(String url, String userAgent) {

        ANRequest request;
        request = AndroidNetworking.get(url)
                .setTag("AdViewActivity")
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build();
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        request.getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response != null) {
                    ElviviaLog.d(TAG, response.toString());
                }
            }

            @Override
            public void onError(ANError anError) {
                try {
                    if (anError != null) {
                        // A nonzero code is treated as a server error, so the code and the body
                        // are logged; otherwise only the detail is. Any exception raised while
                        // logging is swallowed.
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            ElviviaLog.d(TAG, "onError errorCode : " + anError.getErrorCode());
                            ElviviaLog.d(TAG, "onError errorBody : " + anError.getErrorBody());
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same as the two-argument overload, plus timeSpentViewing set to videoTime as decimal text;
     * for example, 15 becomes timeSpentViewing=15 in the query string. videoTime is sent as given,
     * with no unit conversion.
     */
    public void fireUrl(String url, int videoTime, String userAgent) {

        ANRequest request;
        request = AndroidNetworking.get(url)
                .setTag("AdViewActivity")
                .addQueryParameter("timeSpentViewing", String.valueOf(videoTime))
                .addHeaders("User-Agent", userAgent)
                .setPriority(Priority.HIGH)
                .build();
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        request.getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response != null) {
                    ElviviaLog.d(TAG, response.toString());
                }
            }

            @Override
            public void onError(ANError anError) {
                try {
                    if (anError != null) {
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            ElviviaLog.d(TAG, "onError errorCode : " + anError.getErrorCode());
                            ElviviaLog.d(TAG, "onError errorBody : " + anError.getErrorBody());
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
