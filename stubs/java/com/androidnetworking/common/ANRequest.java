/*
 * Small working replacement for Fast Android Networking (not the real library): GET requests are
 * handed on to OkHttp and their results delivered on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;
    private AnalyticsListener analyticsListener;

    private ANRequest(Request request) {
        this.request = request;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    /** Hands the raw response to the listener, whatever its status. */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        execute(new Result<Response>() {
            @Override
            public Response convert(Response response) {
                return response;
            }

            @Override
            public void onResponse(Response response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        }, false);
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Result<String>() {
            @Override
            public String convert(Response response) throws IOException {
                return response.body().string();
            }

            @Override
            public void onResponse(String body) {
                listener.onResponse(body);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        }, true);
    }

    /** Parses the JSON body with Gson into the token's type. */
    public <T> void getAsParsed(final TypeToken<T> typeToken, final ParsedRequestListener<T> listener) {
        execute(new Result<T>() {
            @Override
            public T convert(Response response) throws IOException {
                return new Gson().fromJson(response.body().string(), typeToken.getType());
            }

            @Override
            public void onResponse(T parsed) {
                listener.onResponse(parsed);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        }, true);
    }

    /** A listener of any kind: convert runs on OkHttp's thread, the others on the main thread. */
    private interface Result<T> {
        T convert(Response response) throws IOException;

        void onResponse(T value);

        void onError(ANError error);
    }

    private <T> void execute(final Result<T> result, final boolean successOnly) {
        final long start = System.currentTimeMillis();
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new ANError(e, "connectionError"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (analyticsListener != null) {
                    final long taken = System.currentTimeMillis() - start;
                    final long received = response.body() == null ? 0 : response.body().contentLength();
                    final boolean fromCache = response.cacheResponse() != null && response.networkResponse() == null;
                    MAIN.post(() -> analyticsListener.onReceived(taken, 0, received, fromCache));
                }
                if (successOnly && !response.isSuccessful()) {
                    String body = response.body() == null ? null : response.body().string();
                    fail(new ANError(response.code(), body));
                    return;
                }
                final T value;
                try {
                    value = result.convert(response);
                } catch (IOException e) {
                    fail(new ANError(e, "connectionError"));
                    return;
                } catch (RuntimeException e) {
                    fail(new ANError(e, "parseError"));
                    return;
                }
                MAIN.post(() -> result.onResponse(value));
            }

            private void fail(final ANError error) {
                MAIN.post(() -> result.onError(error));
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> queryParameters = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            if (value != null) {
                headers.put(key, value);
            }
            return this;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is kept but never read here: requests go straight to OkHttp's queue,
         * whereas the library orders its own executor by priority.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
            return new ANRequest(builder.build());
        }
    }
}
