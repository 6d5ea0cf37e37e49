/*
 * Attaches per-URL progress listeners to HTTP responses. Callers register a listener under a URL
 * string with addListener, and removeListener drops it. intercept wraps each response body in a
 * ProgressResponseBody that carries the listener found under that response's request URL. One
 * shared instance serves every client that adds it.
 */
package com.cydelor.common.network.download;

import android.support.v4.util.ArrayMap;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    private volatile static ProgressInterceptor _instance;

    /**
     * Keyed by the exact URL string. Every access locks this map, because downloads start and
     * finish on different threads.
     */
    private ArrayMap<String, DownloadProgressListener> mListenerArray = new ArrayMap<>();

    public static ProgressInterceptor getInstance() {
        if (_instance == null) {
            synchronized (ProgressInterceptor.class) {
                _instance = new ProgressInterceptor();
            }
        }
        return _instance;
    }

    public void addListener(String url, DownloadProgressListener listener) {
        synchronized (mListenerArray) {
            mListenerArray.put(url, listener);
        }
    }

    public void removeListener(String url) {
        synchronized (mListenerArray) {
            mListenerArray.remove(url);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // Read and get happen under the lock that guards put and remove.
        synchronized (mListenerArray) {
            // With no listeners the response is returned as is. Otherwise every response is
            // wrapped, and the listener passed is null when its URL has no entry.
            if (!mListenerArray.isEmpty()) {
                String url = "";
                if (originalResponse.request() != null && originalResponse.request().url() != null) {
                    url = originalResponse.request().url().toString();
                }
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), mListenerArray.get(url), url))
                        .build();

            }
        }
        return originalResponse;
    }

}
