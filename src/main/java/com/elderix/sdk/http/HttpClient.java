/*
 * Sends the SDK's HTTP requests by wrapping each in a task object and handing it to the shared
 * executor, after checking whether network use is currently allowed. That check asks the AdContext
 * given at construction and treats a missing one as allowed. When network use is off, no task is
 * created and the callback's onFailure(-1) runs on the calling thread before the method returns.
 * Both callback interfaces forward onFailure to onError by default, so an implementation may
 * override either one.
 */
package com.elderix.sdk.http;

import com.elderix.sdk.layout.AdContext;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs the SDK's HTTP requests on its executor; each request reports once to its callback, and a
 * request made while the SDK's network use is switched off fails at once with -1.
 */
public class HttpClient {

    /**
     * Callback for the JSON requests; onError does nothing by default.
     */
    public interface JsonCallback {
        void onSuccess(JSONObject result);

        /** The request failed with this HTTP status (0 without an answer); handed on as onError. */
        default void onFailure(int statusCode) {
            // Overriding onFailure replaces this forwarding, so onError then runs only when the
            // override calls it.
            onError(statusCode);
        }

        default void onError(int statusCode) {
        }
    }

    /**
     * Same contract as JsonCallback, but carries the response text.
     */
    public interface StringCallback {
        void onSuccess(String result);

        default void onFailure(int statusCode) {
            onError(statusCode);
        }

        default void onError(int statusCode) {
        }
    }

    private final ExecutorService executor;
    private final AdContext settings;

    public HttpClient(ExecutorService executor, AdContext settings) {
        this.executor = executor;
        this.settings = settings;
    }

    private boolean isNetworkEnabled() {
        // A client built without settings always sends; otherwise AdContext allows the network
        // until a serving config arrives and then follows that config's enabled flag.
        return settings == null || settings.isNetworkEnabled();
    }

    /** GETs host + resource and hands on the JSON object it answers. */
    public void get(String host, String resource, JsonCallback callback) {
        get(host, resource, callback, null);
    }

    public void get(String host, String resource, JsonCallback callback, Map<String, String> headers) {
        if (!isNetworkEnabled()) {
            // Reported synchronously on the caller's thread, and nothing reaches the executor.
            callback.onFailure(-1);
            return;
        }
        // headers is null when the three-argument overload was used.
        executor.execute(new GetJsonTask(host, resource, callback, headers));
    }

    /** POSTs the JSON body and hands on the JSON object it answers. */
    public void post(String url, JSONObject body, JsonCallback callback) {
        if (!isNetworkEnabled()) {
            callback.onFailure(-1);
            return;
        }
        // This overload sends no extra headers.
        executor.execute(new PostJsonTask(url, body, callback, null));
    }

    /** GETs the url, following redirects, and hands on the text it answers. */
    public void get(String url, StringCallback callback) {
        if (!isNetworkEnabled()) {
            callback.onFailure(-1);
            return;
        }
        // The text GET has no header parameter and always passes null.
        executor.execute(new GetStringTask(url, callback, null));
    }

    /** POSTs the text body and hands on the text it answers. */
    public void post(String url, String body, StringCallback callback) {
        if (!isNetworkEnabled()) {
            callback.onFailure(-1);
            return;
        }
        executor.execute(new PostStringTask(url, body, callback, null));
    }

    /** POSTs the text body with the given headers and hands on the text it answers. */
    public void post(String url, String body, StringCallback callback, Map<String, String> headers) {
        if (!isNetworkEnabled()) {
            callback.onFailure(-1);
            return;
        }
        executor.execute(new PostStringTask(url, body, callback, headers));
    }
}
