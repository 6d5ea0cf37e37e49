/*
 * Issues GET requests through AndroidNetworking for ad units and placement data, and hands results
 * to the SdkRemoteListener given at construction. The two fireAdUnitUrl overloads only log the
 * outcome. getChildPlacementData and getParentPlacementData send each reply to a preload or a
 * placement callback, chosen by isPreload, and send failures to onFailure. Child replies arrive as
 * text and are parsed into a VAST object unless preloading; parent replies are deserialized by the
 * library into the entities Response type. Every request carries the caller's User-Agent header,
 * and all callbacks run asynchronously after the method has returned, so callers get no return
 * value.
 */
package com.elvivia.tva.sdk;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.reflect.TypeToken;
import com.elvivia.tva.interfaces.SdkRemoteListener;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;

import okhttp3.Response;

/**
 * This class is used to fetch data for Child Placement and
 * Parent Placement
 */

public class SdkDataService {

    public static final String TAG = SdkDataService.class.getSimpleName();
    /**
     * May be null; every callback that reports a result checks it first, and with no listener set
     * the result is dropped.
     */
    private final SdkRemoteListener sdkRemoteListener;

    public SdkDataService(SdkRemoteListener sdkRemoteListener) {
        this.sdkRemoteListener = sdkRemoteListener;
    }

    /**
     * Fire-and-forget GET of an ad unit URL: nothing is returned or reported to the listener, and
     * both success and failure end in log lines only. The request is queued at HIGH priority,
     * below the IMMEDIATE priority used for placement data.
     */
    public void fireAdUnitUrl(String adUnitUrl, String userAgent) {

        ANRequest request;
        request = AndroidNetworking
                .get(adUnitUrl)
                .setTag("SdkDataService")
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build();
        // Logs timing and byte counts once the request finishes; isFromCache reports whether the
        // reply was served from the library's cache instead of the network.
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        request.getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                ElviviaLog.d(TAG, response.toString());
            }

            @Override
            public void onError(ANError anError) {
                // A nonzero error code is treated as an error status from the server, so the code
                // and the body are logged as well; otherwise only the detail text is logged.
                if (anError.getErrorCode() != 0) {
                    // received error from server
                    ElviviaLog.d(TAG, "onError errorCode : " + anError.getErrorCode());
                    ElviviaLog.d(TAG, "onError errorBody : " + anError.getErrorBody());
                    ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                } else {
                    ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * Same flow as the two-argument overload, but preParameters is appended as the render query
     * parameter, so the request URL gains render=<preParameters> in its query string.
     */
    public void fireAdUnitUrl(String adUnitUrl, String preParameters, String userAgent) {

        ANRequest request;
        request = AndroidNetworking
                .get(adUnitUrl)
                .setTag("SdkDataService")
                .addQueryParameter("render", preParameters)
                .addHeaders("User-Agent", userAgent)
                .setPriority(Priority.HIGH).build();
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        request.getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                ElviviaLog.d(TAG, response.toString());
            }

            @Override
            public void onError(ANError anError) {
                if (anError.getErrorCode() != 0) {
                    // received error from server
                    ElviviaLog.d(TAG, "onError errorCode : " + anError.getErrorCode());
                    ElviviaLog.d(TAG, "onError errorBody : " + anError.getErrorBody());
                    ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                } else {
                    ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * Fetches child placement data at IMMEDIATE priority. With isPreload true, the raw body goes
     * unparsed to onChildPreloadResponse. Otherwise the body is parsed with VASTParser and the
     * resulting VAST object is passed to onChildPlacementResponse.
     */
    public void getChildPlacementData(String adUrl, Boolean isPreload, String userAgent) {

        ElviviaLog.d(TAG, "vast url: " + adUrl);
        ANRequest request = AndroidNetworking.get(adUrl)
                .setTag("SdkDataService")
                .addHeaders("User-Agent", userAgent)
                .setPriority(Priority.IMMEDIATE)
                .build();
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        request.getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // Any exception, whether from parsing or from the listener's own handler, is
                // caught and reported through onFailure with the exception message, so a malformed
                // VAST body surfaces as a failure instead of escaping the callback.
                try {
                    if (sdkRemoteListener != null) {
                        if (isPreload) {
                            sdkRemoteListener.onChildPreloadResponse(response);
                        } else {
                            VAST vast = VASTParser.createVastFromString(response);
                            sdkRemoteListener.onChildPlacementResponse(vast);
                        }
                        // The body is logged only after the listener call has returned without
                        // throwing.
                        ElviviaLog.d(TAG, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sdkRemoteListener != null)
                        sdkRemoteListener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onError(ANError anError) {
                try {
                    if (sdkRemoteListener != null) {
                        // onFailure runs before the logging, so the listener hears of the failure
                        // even if a later step throws. Because all of this sits inside the null
                        // check, nothing is logged when no listener is set, and any exception here
                        // is swallowed.
                        sdkRemoteListener.onFailure(anError.getErrorDetail());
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
     * Fetches parent placement data, sends requestParams as a single query parameter of the same
     * name, and asks the library to deserialize the body into the entities Response type. Unlike
     * the child path, the parsed object goes straight to onParentPreloadResponse or
     * onParentPlacementResponse with no further parsing.
     */
    public void getParentPlacementData(String url, String requestParams, boolean isPreload, String userAgent) {

        ANRequest request = AndroidNetworking
                .get(url)
                .setTag("SdkDataService")
                .addHeaders("User-Agent", userAgent)
                .addQueryParameter("requestParams", requestParams)
                .setPriority(Priority.IMMEDIATE)
                .build();
        request.setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
            ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
            ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
            ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
            ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
        });

        // The anonymous TypeToken subclass keeps the generic type available at runtime so the
        // parser knows its target. The entities Response is written out in full because
        // okhttp3.Response is imported under the same simple name.
        request.getAsParsed(new TypeToken<com.elvivia.tva.entities.Response>() {
                },
                new ParsedRequestListener<com.elvivia.tva.entities.Response>() {
                    @Override
                    public void onResponse(com.elvivia.tva.entities.Response response) {
                        // An exception thrown by the listener is only printed here; it is not
                        // forwarded to onFailure as it is on the child path.
                        try {
                            if (sdkRemoteListener != null) {
                                if (isPreload) {
                                    sdkRemoteListener.onParentPreloadResponse(response);
                                } else {
                                    sdkRemoteListener.onParentPlacementResponse(response);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            // Checks for a null error before any access. As on the child path,
                            // onFailure and the logging happen only when a listener is set, and
                            // any exception is swallowed.
                            if (anError != null)
                                if (sdkRemoteListener != null) {
                                    sdkRemoteListener.onFailure(anError.getErrorDetail());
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
